/*
 * Lets the user find a Bluetooth POS terminal, pair it and ask for a connection, reporting
 * progress through dialogs. A search tap lists the bonded devices and starts discovery, and
 * bluetoothReceiver appends each newly found device and tracks discovery, adapter and bond state.
 * Tapping a row either starts bonding through reflection or, for an already bonded device, calls
 * POSConnectReceiver.sendConnectBroadcast; a bond that completes triggers the same call.
 * posActionReceiver then shows and hides the connect dialog on ACTION_START and ACTION_END
 * broadcasts, and on success it can close the screen. Both receivers are registered in
 * onActivityCreated and unregistered in onDestroy.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import adapter.DeviceListAdapter;
import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.ui.LogUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.receiver.POSConnectReceiver;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;
import com.elralix.webpay.bluetooth.datalink.util.T;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for the search and back buttons and as the item listener for the
 * device list; onCreateView wires all of them.
 */
public class SettingPosFragment1 extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Argument key read by finishIfConnected: when it is true, a successful connection leaves the
     * screen through onBackPressed.
     */
    private static final String KEY_FINISH_IF_CONNECT = "finishIfConnect";
    private Button searchButton;
    private Button backButton;

    /**
     * Visible between ACTION_START and ACTION_END broadcasts; it is built in onActivityCreated, so
     * posActionReceiver checks it for null first.
     */
    ProgressDialog connectDialog;
    private ListView deviceList;
    /**
     * Null when the phone has no Bluetooth adapter, which the search button handler reports with a
     * dialog.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Shared by the discovery receiver and ConnectDeviceTask: whichever last called
     * ProgressDialog.show owns the reference that later dismiss calls act on.
     */
    private ProgressDialog progressDialog;

    /**
     * List handed to deviceAdapter; refreshDevices rewrites it and connectDevice reads it by the
     * tapped row position.
     */
    List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    DeviceListAdapter deviceAdapter;
    Context context;
    UserPrefs settings;

    /**
     * Stores the finish-on-connect flag in the fragment arguments, so the flag survives when the
     * fragment is recreated.
     */
    public static Fragment newInstance(boolean finishIfConnect) {
        Fragment fragment = new SettingPosFragment1();
        Bundle b = new Bundle();
        b.putBoolean(KEY_FINISH_IF_CONNECT, finishIfConnect);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Inflates the layout and wires the listeners; the search button and device list ids come from
     * the Bluetooth library's R class, the back button from this module's.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_settingpos, null);
        searchButton = (Button) contentView.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search);
        backButton = (Button) contentView.findViewById(R.id.btn_back);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deviceList = (ListView) contentView.findViewById(com.elralix.webpay.bluetooth.R.id.lvDevices);

        deviceList.setOnItemClickListener(this);
        return contentView;
    }

    /**
     * Runs after the view exists, so deviceList can get its adapter here; it also hides the header
     * icon that onDestroy shows again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HeadFragment hF = (HeadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fm_head);
        hF.hideIcon();
        context = getActivity();
        settings = new UserPrefs(context);
        deviceAdapter = new DeviceListAdapter(context, devices);
        // The delete callback here only toasts the device name and logs the device.
        deviceAdapter.setListener(new DeviceListAdapter.Listener() {
            @Override
            public void onDelete(int deviceIndex) {
                BluetoothDevice device = deviceAdapter.getItem(deviceIndex);
                Toast.makeText(context, device.getName(), Toast.LENGTH_LONG).show();
                LogUtils.logDebug(getClass(), device.toString());
            }
        });
        deviceList.setAdapter(deviceAdapter);

        // A touch outside does not close it, so it stays until ACTION_END dismisses it or the back
        // key cancels it.
        connectDialog = new ProgressDialog(context);
        connectDialog.setMessage("正在努力连接蓝牙机具，请淡定……");
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // Registration comes last, after context, deviceAdapter and connectDialog exist, because
        // the receiver callbacks use all three.
        registerReceivers();
    }

    /**
     * These actions bracket a connection attempt; ACTION_RESULT is not an action but the name of
     * the boolean extra carried by ACTION_END.
     */
    public static final String ACTION_START = "cn.com.fentatra.webpayplugin.pos.action.start";
    public static final String ACTION_END = "cn.com.fentatra.webpayplugin.pos.action.end";
    public static final String ACTION_RESULT = "cn.com.fentatra.webpayplugin.pos.action.result";
    /**
     * Shows the connect dialog on ACTION_START and hides it on ACTION_END, then reports the
     * ACTION_RESULT flag. The isShowing checks make repeated or out-of-order broadcasts harmless.
     */
    private BroadcastReceiver posActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            System.out.println("action:" + action);

            if (ACTION_START.equals(action)) {
                if (connectDialog != null && !connectDialog.isShowing()) {
                    connectDialog.show();
                }
            } else if (ACTION_END.equals(action)) {
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                }
                // A missing extra counts as failure, so an ACTION_END without ACTION_RESULT shows
                // the failure message.
                if (intent.getBooleanExtra(ACTION_RESULT, false)) {
                    // SettingPosFragment1.this.context is needed because the context parameter of
                    // onReceive shadows the field.
                    new ConfirmDialog(SettingPosFragment1.this.context).showMessage("连接设备成功");
                    finishIfConnected();
                } else {
                    new ConfirmDialog(SettingPosFragment1.this.context).showMessage("机具连接失败，请重新进行配对或连接");
                }
            }

        }
    };
    /**
     * Handles the discovery, bonding and adapter on/off broadcasts registered in
     * registerReceivers; ACTION_SCAN_MODE_CHANGED is registered but matches no branch, so it is
     * only printed.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("action:" + action);

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                System.out.println("找到设备");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean exists = false;
                // Duplicates are skipped by hardware address, because discovery can report a
                // device more than once and refreshDevices already listed the bonded ones; a
                // bonded terminal found again during the scan is not added twice.
                Integer devicesCount = deviceAdapter.getCount();
                for (int i = 0; i < devicesCount; i++) {
                    BluetoothDevice d = deviceAdapter.getItem(i);
                    if (d.getAddress().equals(device.getAddress())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    deviceAdapter.add(device);
                    deviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // The start of discovery opens a non-cancelable indeterminate dialog, which the
                // discovery-finished and STATE_OFF branches dismiss.
                progressDialog = ProgressDialog.show(context, "提示", "正在搜索蓝牙机具......", true, false);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                System.out.println("搜索完成");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A count of zero here means there were no bonded devices and the scan found none,
                // so the user gets a toast.
                if (deviceAdapter.getCount() == 0) {
                    Toast.makeText(context, "未找到蓝牙设备", Toast.LENGTH_SHORT).show();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Fires for any device whose bond changes, not just listed ones; only reaching
                // BOND_BONDED acts, by asking for a connection to that address.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String devicename = device.getName();

                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    LogUtils.logDebug(SettingPosFragment1.class, "创建配对");

                } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    LogUtils.logDebug(SettingPosFragment1.class, "正在配对");

                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    LogUtils.logDebug(SettingPosFragment1.class, "配对完成:" + devicename);
                    POSConnectReceiver.sendConnectBroadcast(context, device.getAddress());

                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback for a missing extra and matches no branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Turning Bluetooth off ends the scan here too, so the search dialog is closed
                    // without waiting for ACTION_DISCOVERY_FINISHED.
                    bluetoothAdapter.cancelDiscovery();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Returns with a toast while WebpayPluginApplication.posConnecting is set, so a tap cannot start a
     * second connection.
     */
    private void connectDevice(int position) {
        if (WebpayPluginApplication.posConnecting) {
            Toast.makeText(context, "后台正在连接中", Toast.LENGTH_SHORT).show();
            return;
        }

        // The scan is stopped before bonding or connecting, because a running discovery competes
        // with those operations for the radio.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // position indexes devices directly, so it relies on the adapter showing that list in the
        // same order.
        BluetoothDevice d = devices.get(position);
        LogUtils.logDebug(SettingPosFragment1.class, d.getAddress());


        System.out.println("Address--->" + d.getAddress());
        System.out.println("Name--->" + d.getName());
        Boolean returnValue = false;
        try {
            // A device in BOND_NONE is bonded through createBond, and the connection follows later
            // from the bond-state receiver. A device in BOND_BONDING gets no action here.
            // A failed or refused createBond is told to the user.
            if (d.getBondState() == BluetoothDevice.BOND_NONE) {
                // createBond is called through reflection
                Class<BluetoothDevice> btDeviceInstance = BluetoothDevice.class;
                // getMethod looks up createBond as a public method of BluetoothDevice; any failure
                // in the lookup or in invoke lands in the catch below.
                Method createBondMethod = btDeviceInstance.getMethod("createBond");
                LogUtils.logDebug(SettingPosFragment1.class, "开始配对");
                returnValue = (Boolean) createBondMethod.invoke(d);
                // Boolean.TRUE.equals also treats a null return as failure.
                if (!Boolean.TRUE.equals(returnValue)) {
                    T.shortShow(context, "配对失败，请重试");
                }
            } else if (d.getBondState() == BluetoothDevice.BOND_BONDED){
                // An already bonded device skips pairing and goes straight to the connect request
                // that bluetoothReceiver would otherwise send once pairing finishes.
                POSConnectReceiver.sendConnectBroadcast(context, d.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            T.shortShow(context, "配对失败，请重试");
        }

    }

    /**
     * Fetches device info from the terminal in the background while a progress dialog covers the
     * screen; on success the device name and address are saved to UserPrefs.
     */
    class ConnectDeviceTask extends AsyncTask<Void, Void, DeviceInfoResponse> {
        BluetoothDevice device;

        public ConnectDeviceTask(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "提示", "正在努力连接蓝牙机具，请淡定……", true, false);
        }

        @Override
        protected DeviceInfoResponse doInBackground(Void... params) {
            // getUrl and getHkMerchNo from UserPrefs are copied into the shared server connection
            // before each getDeviceInfo call, so changed settings apply to the next attempt.
            WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(settings.getUrl());
            WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(settings.getHkMerchNo());
            return WebpayPluginApplication.posConnection.getDeviceInfo(device);
        }

        @Override
        protected void onPostExecute(DeviceInfoResponse rsp) {
            super.onPostExecute(rsp);
            progressDialog.dismiss();

            // Success needs a response whose IoResult result is 0; a null response also takes the
            // failure branch.
            if (rsp != null && rsp.getIoResult().getResult() == 0) {
                new ConfirmDialog(context).showMessage("连接设备成功");
                // The name and address are chained onto settings and written by save().
                settings.setDeviceName(device.getName())
                    .setDeviceAddress(device.getAddress())
                    .save();

                LogUtils.logDebug(SettingPosFragment1.class, rsp.toString());

            } else {
                new ConfirmDialog(context).showMessage("机具连接失败，请重新进行配对或连接");
                // getError may return null, and then the failure text shown to the user is logged
                // in its place.
                String err = WebpayPluginApplication.posConnection.getError();
                if (err == null) {
                    err = "机具连接失败，请重新进行配对或连接";
                }
                LogUtils.logDebug(SettingPosFragment1.class, err);
                // Parsed IOResult detail exists only when the terminal answered; a null rsp logs
                // only the error text.
                if (rsp != null) {
                    String errorMessage = IOResultParser.parseResult(rsp.getIoResult());
                    LogUtils.logDebug(SettingPosFragment1.class, "IOResult分析结果：" + errorMessage);
                }
            }
        }
    }

    /**
     * Each block builds its own filter, so each receiver gets only its own actions; both use the
     * activity context stored in onActivityCreated.
     */
    private void registerReceivers() {
        {
            IntentFilter filterBluetooth = new IntentFilter();
            filterBluetooth.addAction(BluetoothDevice.ACTION_FOUND);
            filterBluetooth.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filterBluetooth.addAction(android.bluetooth.BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filterBluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filterBluetooth.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filterBluetooth.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(bluetoothReceiver, filterBluetooth);
        }
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_START);
            filter.addAction(ACTION_END);
            context.registerReceiver(posActionReceiver, filter);
        }
    }

    /**
     * Must pair with registerReceivers on the same context, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private void unregisterReceivers() {
        context.unregisterReceiver(bluetoothReceiver);
        context.unregisterReceiver(posActionReceiver);
    }

    /**
     * Unregisters both receivers, then shows the header icon again that onActivityCreated hid.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        HeadFragment hF = (HeadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fm_head);
        hF.showIcon();
    }

    /**
     * Offers to switch Bluetooth on; enable() only starts the change, so a search tap made while
     * the adapter is still turning on gets a wait message.
     */
    private void showEnableBluetoothDialog() {
        new AlertDialog.Builder(context)
            .setMessage("是否打开蓝牙?")
            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bluetoothAdapter.enable();
                }
            })
            .setNegativeButton("否", null)
            .show();
    }

    /**
     * Stops any running scan, refills devices with the bonded set and starts a fresh discovery,
     * whose found devices bluetoothReceiver then appends.
     */
    private void refreshDevices() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        devices.clear();
        // Bonded devices are listed first, so they appear even if discovery finds nothing.
        Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
        devices.addAll(set);
        deviceAdapter.notifyDataSetChanged();
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Returns true only when the finish flag was set and onBackPressed returned without throwing;
     * any exception is swallowed and gives false.
     */
    final boolean finishIfConnected() {
        boolean connected = false;
        Bundle arg = getArguments();
        if (arg != null && arg.getBoolean(KEY_FINISH_IF_CONNECT, false)) {
            try {
                getActivity().onBackPressed();
                connected = true;
            } catch (Exception ee) {
                ;
            }
        }
        return connected;
    }

    /**
     * Search branches on the adapter state: ON scans, TURNING_ON asks the user to wait and OFF
     * offers to enable Bluetooth; other states such as TURNING_OFF do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.elralix.webpay.bluetooth.R.id.btn_search:
                if (bluetoothAdapter == null) {
                    new ConfirmDialog(context).showMessage("手机蓝牙不可用");
                } else {
                    switch (bluetoothAdapter.getState()) {
                        case BluetoothAdapter.STATE_ON:
                            refreshDevices();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            T.shortShow(context, "蓝牙打开中，请稍后");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            showEnableBluetoothDialog();
                            break;
                        default:
                    }
                }
                break;
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
    /**
     * Each row tap goes to connectDevice with that row's position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        connectDevice(position);
    }
}
