/*
 * When the user accepts the dialog from OrderCheckTask, opens an ACTION_VIEW intent for the
 * current order while a background thread updates the server URL and sends a print notification.
 * It reaches the activity and payInfo through the task's printFlow field.
 */
package app.printflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

class OpenOrderUrlListener implements DialogInterface.OnClickListener {
    final BluetoothPrintFlow.OrderCheckTask task;

    OpenOrderUrlListener(BluetoothPrintFlow.OrderCheckTask orderCheckTask) {
        task = orderCheckTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The updater thread runs in parallel with startActivity below, and nothing waits for it
        // to finish.
        new Thread(new ServerUrlUpdater(this)).start();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String serverUrlPrefix = "";
        Bundle extras = task.printFlow.activity.getIntent().getExtras();
        if (extras != null) {
            String serverUrl = extras.getString("SERVER_URL");
            // When the SERVER_URL extra starts with the fixed server prefix, the prefix variable
            // is reassigned; the intent data is that prefix followed by the order number.
            if (null != serverUrl
                    && serverUrl.startsWith("http://client.payserver.example:80/cgi-bin/entrans")) {
                serverUrlPrefix = "";
            }
        }
        intent.setData(Uri
                .parse(serverUrlPrefix + task.printFlow.payInfo.getOrderNo()));
        task.printFlow.activity.startActivity(intent);
    }
}
