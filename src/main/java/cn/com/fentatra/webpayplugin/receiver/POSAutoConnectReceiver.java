/*
 * Broadcast receiver that reconnects to a saved POS device in the background when Bluetooth is on
 * and a device name and address are stored in UserPrefs. onReceive copies merchant number,
 * versions, user name, password and a client id from the prefs into public fields, creating and
 * saving a random client id on first use, then starts AutoConnectTask. The task configures the
 * shared server connection from prefs, asks the shared posConnection for device info and shows a
 * toast saying whether a terminal id came back. When Bluetooth is off or absent nothing runs; that
 * case is only logged.
 */
package cn.com.fentatra.webpayplugin.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;

import java.util.Random;

import app.btsettings.UserPrefs;
import app.ui.LogUtils;

public class POSAutoConnectReceiver extends BroadcastReceiver {
    /**
     * Kept from onReceive so the background task can read prefs and show toasts afterwards.
     */
    private Context context;
    private String deviceName = "";
    private String deviceAddress = "";
    public String merchantNo;
    public String hardVer;
    public String softVer;
    public String clientId;
    public String userName;
    public String password;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null && mBtAdapter.isEnabled()) {
            UserPrefs prefs = new UserPrefs(context);
            deviceName = prefs.getDeviceName();
            deviceAddress = prefs.getDeviceAddress();
            // Both the saved address and name must be non-empty, otherwise no connection is
            // attempted.
            if (!"".equals(deviceAddress) && !"".equals(deviceName)) {
                // 获取并设置环境变量
                this.merchantNo = prefs.getHkMerchNo();
                this.hardVer = prefs.getHardVer();
                this.softVer = prefs.getSoftVer(context);
                this.clientId = prefs.getClientId();
                if (clientId.equals("")) {
                    // 生成一个随机的ID参数标识这台Android手机的唯一设备
                    Random myRand = new Random();
                    StringBuilder idSb = new StringBuilder();
                    // Twelve random bytes become 24 hex characters; for example 200 cast to byte
                    // is -56, which %02X prints as C8, so each byte yields exactly two digits.
                    for (int i = 0; i < 12; i++) {
                        byte b = (byte) myRand.nextInt(255);
                        // 将每一个字节用16进制的形式表示
                        idSb.append(String.format("%02X", b));
                    }
                    this.clientId = idSb.toString();
                    // 将ID保存在偏好参数中
                    prefs.setClientId(clientId).save();
                }
                this.userName = prefs.getUserName();
                this.password = prefs.getPassword();
                // The device query blocks, so it runs in the AsyncTask background step rather than
                // inside onReceive.
                new AutoConnectTask().execute((Void) null);
            }
        } else {
            LogUtils.logDebug(POSAutoConnectReceiver.class, "手机蓝牙不可用或未开启，请检查!");
        }
    }

    /**
     * Inner class so it can read the receiver's context and deviceAddress fields.
     */
    class AutoConnectTask extends AsyncTask<Void, Void, DeviceInfoResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DeviceInfoResponse doInBackground(Void... params) {
            UserPrefs prefs = new UserPrefs(context);
            // Server URL and merchant number are refreshed from prefs on every run, before the
            // device query starts.
            WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(prefs.getUrl());
            WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(prefs.getHkMerchNo());
            return WebpayPluginApplication.posConnection.getDeviceInfo(BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(deviceAddress));
        }

        @Override
        protected void onPostExecute(DeviceInfoResponse result) {
            showConnectResult(result);
        }

        protected void showConnectResult(DeviceInfoResponse data) {
            super.onPostExecute(data);
            // Success means a non-null response with a non-empty terminal id; anything else,
            // including a null response, counts as failure.
            if (data == null || data.getTerminalId() == null || data.getTerminalId().equals("")) {
                LogUtils.logDebug(POSAutoConnectReceiver.class, "蓝牙自动连接失败");
                Toast.makeText(context, "蓝牙自动连接失败", Toast.LENGTH_SHORT).show();
            } else {
                LogUtils.logDebug(POSAutoConnectReceiver.class, "蓝牙自动连接成功");
                Toast.makeText(context, "蓝牙自动连接成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
