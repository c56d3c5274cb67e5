package com.elralix.webpay.bluetooth.datalink.impl;

import com.elralix.webpay.bluetooth.datalink.posterminal.BluetoothConnection;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

/**
 * Timeout handler that logs the machine timeout and resets the Bluetooth connection it was built
 * with.
 */
public class SimpleTimeOutNotify implements TimeOutNotifyThread.TimeOutNotify {

    private BluetoothConnection mBluetoothConnection;


    public SimpleTimeOutNotify(BluetoothConnection mBluetoothConnection){
        this.mBluetoothConnection=mBluetoothConnection;
    }

    @Override
    public void execute() {
        // With no connection the call does nothing, not even logging.
        if (mBluetoothConnection == null)
            return;
        L.d(SimpleTimeOutNotify.class, "机具超时");
        LogHelper.getInstance().addLog("机具超时");
        // Logging happens first, so the timeout is recorded even if reset throws.
        mBluetoothConnection.reset();
    }
}
