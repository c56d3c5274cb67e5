/*
 * Runs on the thread that OpenOrderUrlListener starts: it reads the URL saved in UserPrefs, sets
 * it on the shared server connection, then calls printNotify for the flow's order number.
 * printNotify runs only after the connection has the saved URL.
 */
package app.printflow;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import app.btsettings.UserPrefs;

class ServerUrlUpdater implements Runnable {
    final OpenOrderUrlListener listener;

    ServerUrlUpdater(OpenOrderUrlListener openOrderUrlListener) {
        listener = openOrderUrlListener;
    }

    @Override
    public void run() {
        String url = new UserPrefs(
				listener.task.printFlow.activity)
                .getUrl();
        WebpayPluginApplication.posConnection
                .getServerConnection().setServerUrl(url);
        WebpayPluginApplication.posConnection
                .printNotify(
						listener.task.printFlow.payInfo
                                .getOrderNo(), "",
                        "00", true);
    }
}
