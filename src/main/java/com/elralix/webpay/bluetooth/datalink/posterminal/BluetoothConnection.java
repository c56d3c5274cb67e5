/*
 * Keeps one RFCOMM socket to a remote Bluetooth device, given as a MAC string or a
 * BluetoothDevice, and runs request/response exchanges over it. connect(Object) stores the target
 * and retries the socket connect with growing delays. submit reconnects through that stored target
 * when needed, then sends the request bytes in 100-byte chunks. It reads a little-endian length
 * prefix, reads exactly that many body bytes and lets the Response parse them, while a timeout
 * thread runs alongside. The socket, the connected and sign flags, and forceClose are shared with
 * a broadcast receiver that clears both flags when the target device's ACL link drops.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elralix.webpay.bluetooth.datalink.impl.SimpleTimeOutNotify;
import com.elralix.webpay.bluetooth.datalink.impl.TimeOutNotifyThread;
import com.elralix.webpay.bluetooth.datalink.posterminal.bean.IOResult;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.ResponseParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.Request;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.Response;
import com.elralix.webpay.bluetooth.datalink.util.BitConvert_LittleEndian;
import com.elralix.webpay.bluetooth.datalink.util.DugUtil;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 基于蓝牙的连接
 */
public class BluetoothConnection {
    //UUID
    private static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * 连接类型
     */
    Object bluetoothDeviceObject;
    /**
     * 本地蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * 本地蓝牙套接字
     */
    private BluetoothSocket mBluetoothSocket = null;
    /**
     * Set true only after a socket connect succeeds; cleared by disConnect and by the disconnect
     * broadcast, and submit uses it to decide whether to reconnect first.
     */
    boolean isConnected = false;
    // 签到状态
    boolean isSign = false;

    protected String error = null;// 错误
    /**
     * Volatile because reset can run on another thread while connect sleeps in its retry loop;
     * setting it makes that loop stop before its next attempt.
     */
    private volatile boolean forceClose = false;

    /**
     * 蓝牙广播接受者，蓝牙连接状态监听
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {

        // Only ACL_DISCONNECTED has an effect: the flags are cleared if the broadcast's device has
        // the stored target's address, but the socket itself is not closed here.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
                    .equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Broadcasts are ignored until connect(Object) has stored a target.
                if (bluetoothDeviceObject != null) {
                    if (bluetoothDeviceObject instanceof String) {
                        // Exact String.equals, so a MAC stored in a different letter case from the
                        // one getAddress returns will not match and the flags stay set.
                        if (bluetoothDeviceObject.equals(device.getAddress())) {
                            L.d(BluetoothConnection.class,"蓝牙断开广播");
                            isConnected = false;
                            isSign = false;
                        }
                    } else if (bluetoothDeviceObject instanceof BluetoothDevice) {
                        if (((BluetoothDevice) bluetoothDeviceObject).getAddress()
                                .equals(device.getAddress())) {
                            L.d(BluetoothConnection.class,"蓝牙断开广播");
                            isConnected = false;
                            isSign = false;
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
                    .equals(action)) {

            }
        }
    };

    private Context mContext;

    /**
     * The receiver is registered on the given context here, so disconnect broadcasts update the
     * flags for as long as that registration lasts.
     */
    public BluetoothConnection(Context context) {
        //获取本地适配器
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        this.mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        mContext.registerReceiver(connectReceiver,filter);// 注册蓝牙监听
    }

    /**
     * 得到蓝牙套接字
     *
     * @return mBluetoothSocket
     */
    public BluetoothSocket getBluetoothSocket() {
        return this.mBluetoothSocket;
    }

    /**
     * 蓝牙连接（MAC地址或设备）
     *
     * @param obj 蓝牙连接类型
     * @return 是否连接成功
     */
    public boolean connect(Object obj) {
        // Stored before any attempt, so submit can retry and the receiver can match this target
        // even when this connect fails.
        this.bluetoothDeviceObject = obj;

        // Any non-String argument is cast to BluetoothDevice, so another type fails with
        // ClassCastException.
        return obj instanceof String ? connect((String) obj) : connect((BluetoothDevice) obj);
    }

    /**
     * 蓝牙连接（MAC地址）
     *
     * @param mac mac地址
     * @return 是否连接成功
     */
    private boolean connect(String mac) {
        // Uses a fresh default adapter rather than the field; getRemoteDevice rejects a malformed
        // MAC with IllegalArgumentException.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        return connect(device);
    }

    /**
     * 蓝牙连接（设备）
     *
     * @param device BluetoothDevice
     * @return 是否连接成功
     */
    @SuppressLint("NewApi")
    private boolean connect(BluetoothDevice device) {
        UUID uuid = UUID.fromString(SPP_UUID);

        try {
            // Closes any earlier socket and clears both flags first; this also sets forceClose,
            // which is why it is reset to false before the retry loop.
            disConnect();
            // SDK 10 and later get an insecure socket, which connects without requiring pairing
            // authentication; older versions fall back to the secure call.
            if (Build.VERSION.SDK_INT >= 10) {
                System.out
                        .println("connect by createInsecureRfcommSocketToServiceRecord");
                L.d(BluetoothConnection.class,"connect by createInsecureRfcommSocketToServiceRecord ,using uuid:" + SPP_UUID.toString());

                mBluetoothSocket = device
                        .createInsecureRfcommSocketToServiceRecord(uuid);
            } else {
                System.out.println("connect by createRfcommSocketToServiceRecord");
                L.d(BluetoothConnection.class, "connect by createRfcommSocketToServiceRecord ,using uuid:" + SPP_UUID.toString());
                mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        boolean result = false;
        forceClose = false;
        int i = 0;
        // Up to ten attempts. Attempt i sleeps i seconds first, so the waits are 0, 1, …, 9 s,
        // about 45 s in all before the last try.
        while (i < 10 && !result) {
            try {
                Thread.sleep(i * 1000);
                // Checked after the sleep, so a reset during the wait skips the next connect call.
                if (forceClose) {
                    break;
                }
                L.d(BluetoothConnection.class, "mBluetoothSocket.connect");
                mBluetoothSocket.connect();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // A socket whose connect failed cannot be reused, so it is closed and a new
                    // one is created for the next attempt.
                    mBluetoothSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    mBluetoothSocket = Build.VERSION.SDK_INT >= 10
                            ? device.createInsecureRfcommSocketToServiceRecord(uuid)
                            : device.createRfcommSocketToServiceRecord(uuid);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // Without a new socket no further attempt is possible, so the loop ends.
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupted sleep does not stop the loop; the counter still advances.
                e.printStackTrace();
            }
            i++;
        }
        if (result) {
            isConnected = true;
        } else {
            // On failure the last socket is closed and forceClose is left true.
            disConnect();
        }
        return result;
    }

    /**
     * 蓝牙断开连接
     */
    private void disConnect() {
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        isConnected = false;
        isSign = false;
        forceClose = true;
    }

    /**
     * 重置蓝牙连接
     */
    public void reset() {
        // Public entry to disConnect; besides closing, it stops a connect retry loop running on
        // another thread.
        disConnect();
    }

    /**
     * 发送数据
     *
     * @param data 发送的数据
     * @return IOResult.<p>
     * 2：设备离线<br/>
     * 1：发送的数据为空<br/>
     * 0：发送成功<br/>
     */
    protected IOResult sendData(byte[] data) {
        IOResult ioresult = new IOResult();
        // 基于蓝牙协议
        if (mBluetoothSocket == null) {
            // No socket has ever been created, reported as offline.
            ioresult.setResult(2);
            return ioresult;
        }
        if (data == null || data.length <= 0) {
            ioresult.setResult(1);// 参数错误发送的数据为空
            return ioresult;
        }
        try {
            OutputStream out = mBluetoothSocket.getOutputStream();
            int start = 0;
            int len = 100;
            // Ceiling division: 250 bytes give 2 + 1 = 3 chunks and 200 bytes give exactly 2.
            int count = data.length / len + (data.length % len == 0 ? 0 : 1);
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    // The last chunk takes the remainder, e.g. 250 - 2 * 100 = 50; for 200 bytes
                    // it is 200 - 100 = 100.
                    len = data.length - (count - 1) * len;
                }
                out.write(data, start, len);
                // Flushed after every chunk so each 100-byte piece is handed to the socket before
                // the next is written.
                out.flush();
                start = start + len;
            }
            // The success path sets no result and returns the IOResult as constructed.
            return ioresult;
        } catch (IOException e) {
            e.printStackTrace();
            ioresult.setResult(2);// 写入异常
            // Closing here clears isConnected, so the next submit reconnects first.
            disConnect();
            return ioresult;
        }
    }

    /**
     * 接收数据
     *
     * @param buf 接收到的数据
     * @return IOResult
     */
    protected IOResult receiveData(byte[] buf) {
        IOResult ioresult = new IOResult();
        // 基于蓝牙协议
        if (mBluetoothSocket == null) {
            ioresult.setResult(2);
            return ioresult;
        }
        if (buf == null || buf.length <= 0) {
            ioresult.setResult(1);// 参数错误接收缓冲区为空
            return ioresult;
        }
        try {
            int readBytes = 0;
            InputStream in = mBluetoothSocket.getInputStream();
            // Reads one byte at a time and blocks until the buffer is full; it returns success
            // only with exactly buf.length bytes.
            while (readBytes < buf.length) {
                int result = in.read();
                // End of stream before the buffer is full counts as offline and tears down the
                // connection.
                if (result < 0) {
                    ioresult.setResult(2);
                    disConnect();
                    return ioresult;
                }
                buf[readBytes++] = (byte) result;
            }
            return ioresult;
        } catch (IOException e) {
            e.printStackTrace();
            ioresult.setResult(2);
            disConnect();
        }
        return ioresult;
    }

    /**
     * 重要部分。对实际需要落实的发送数据进行再一次封装。如果需要使用请谨慎执行
     *
     * @param request  请求体
     * @param response 响应体
     * @return Response
     */
    public synchronized Response submit(Request request, Response response) {
        // 刷新连接
        if (!isConnected) {
            // The connect result is not checked; a failed reconnect shows up as a send error
            // below.
            connect(bluetoothDeviceObject);
        }
        if (request == null || response == null) {
            return null;
        }
        // Null data skips the whole exchange and gets result 1 with no timer started.
        byte[] tmp = request.buildSubmitData();

        IOResult ioResult;
        // 发送数据
        if (tmp != null) {
            // Timer of 100000 ms (100 s), tagged with the message type and cancelled once the
            // exchange finishes or fails.
            TimeOutNotifyThread timeOutNotifyThread = new TimeOutNotifyThread(
                    new SimpleTimeOutNotify(this), (long) 100000, request.getMessageTypeBuff());
            new Thread(timeOutNotifyThread).start();

            ioResult = new IOResult();
            // 重发三次

            for (int i = 0; i < 3; i++) {
                // 发送数据
                L.d(BluetoothConnection.class, "消息类型--->" + request.getMessageTypeBuff());
                LogHelper.getInstance().addLog("消息类型--->" + request.getMessageTypeBuff());
                L.d(BluetoothConnection.class, "发送长度--->" + tmp.length);
                LogHelper.getInstance().addLog("发送长度--->" + tmp.length);
                DugUtil.printHexString(tmp);
                ioResult = sendData(tmp);
                // Result 0 ends the loop and result 2 returns at once; only result 1, empty data,
                // leads to another try.
                if (ioResult.getResult() == 0) {// 发送成功
                    break;
                } else if (ioResult.getResult() != 1) {
                    response.setIoResult(ioResult);
                    timeOutNotifyThread.cancel();
                    return response;
                }
            }

            // 三次重发之后
            if (ioResult.getResult() != 0) {
                response.setIoResult(ioResult);
                timeOutNotifyThread.cancel();
                return response;
            }

            // The prefix size comes from the Response, so each response type decides how many
            // length bytes precede its body.
            byte[] lenBuffer = new byte[response.getResponseMsgLengthFieldSize()];
            // 接收长度
            ioResult = receiveData(lenBuffer);
            L.d(BluetoothConnection.class, "蓝牙接收byte长度：" + lenBuffer.length);
            LogHelper.getInstance().addLog("蓝牙接收byte长度：" + lenBuffer.length);
            DugUtil.printHexString(lenBuffer);

            if (ioResult.getResult() != 0) {
                response.setIoResult(ioResult);
                timeOutNotifyThread.cancel();
                return response;
            }
            // 获取报文长度
            short len;

            try {
                // Little-endian: prefix bytes 0x2C 0x01 give 0x012C = 300 body bytes.
                len = BitConvert_LittleEndian.toShort(lenBuffer, 0);
            } catch (Exception e) {
                e.printStackTrace();
                ioResult.setResult(1);
                return response;
            }
            // The short is signed, so a prefix of 0x00 0x80 reads as -32768 and is rejected with
            // result 1; the longest accepted body is 32767 bytes.
            if (len < 0) {
                ioResult.setResult(1);
                response.setIoResult(ioResult);
                timeOutNotifyThread.cancel();
                return response;
            }
            // A zero length gives an empty buffer, which receiveData answers with result 1.
            byte[] contexttmp = new byte[len];

            // 获取响应信息
            ioResult = receiveData(contexttmp);

            // Cancelled once the body read ends, before logging and parsing.
            timeOutNotifyThread.cancel();

            L.d(BluetoothConnection.class, "蓝牙接收长度--->" + contexttmp.length);
            LogHelper.getInstance().addLog("蓝牙接收长度--->" + contexttmp.length);
            DugUtil.printHexString(contexttmp);
            // ResponseParser.parse is used only for the log text; the Response parses the bytes
            // itself below.
            L.d(BluetoothConnection.class,"ResponseParser--------->" + ResponseParser.parse(contexttmp));
            LogHelper.getInstance().addLog("ResponseParser--------->" + ResponseParser.parse(contexttmp));
            // 如果失败
            if (ioResult.getResult() != 0) {
                response.setIoResult(ioResult);
                return response;
            }
            if (!response.parse(contexttmp)) {
                // Result 5 means the bytes arrived but the Response rejected them.
                response.getIoResult().setResult(5);// 解析返回数据错误
                return response;
            }
            response.getIoResult().setResult(0);
            return response;
        } else {
            response.getIoResult().setResult(1);// 参数错误发送的数据为空
            return response;
        }
    }

    /**
     * 清除POS数据
     */
    private void clearPOSData() {
        // Reads exactly 2048 bytes and blocks until that many arrive or the stream fails.
        byte[] data = new byte[1024 * 2];
        receiveData(data);
        L.d(BluetoothConnection.class, "清除POS多余数据");
        DugUtil.printHexString(data);
    }

    /**
     * 蓝牙连接状态
     *
     * @return boolean
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 获取是否签到状态
     *
     * @return boolean
     */
    public boolean isSign() {
        return isSign;
    }

    /**
     * 设置签到状态
     *
     * @param isSign true OR false
     */
    public void setSign(boolean isSign) {
        // Lets the caller record sign-in; disConnect and the disconnect broadcast set it back to
        // false.
        this.isSign = isSign;
    }

    public String getError() {
        return error;
    }

}
