/*
 * Queries the IP limit for an address on a background task, retrying on failure, and turns the
 * answer into the application's enabled flag. queryIpLimit starts a new IpLimitQueryTask, which
 * calls PayRequestBuilder.queryIpLimit until isSuccessful holds. Back on the UI thread, the task
 * either logs the server message or updates WebpayPluginApplication.getInstance().enabled.
 */
package app.payment;

import android.os.AsyncTask;

import app.http.PayRequestBuilder;
import app.ui.LogUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.IPLimitBean;

public class IpLimitChecker {
    private PayRequestBuilder client;

    public IpLimitChecker() {
        client = new PayRequestBuilder(WebpayPluginApplication.getInstance());
    }

    private class IpLimitQueryTask extends AsyncTask {
        private String ipAddress;

        public IpLimitQueryTask(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        protected IPLimitBean queryLimit(Void ... args) {
            LogUtils.logDebug(IpLimitChecker.class, "" + ipAddress);
            // This is the first call; the loop adds at most three more, so up to four requests go
            // out before the last response is returned.
            IPLimitBean ipLimitBean = client.queryIpLimit(ipAddress);
            // retry up to three more times until a successful response
            for (int i = 0; i < 3; i++) {
                if (!isSuccessful(ipLimitBean)) {
                    ipLimitBean = client.queryIpLimit(ipAddress);
                } else {
                    break;
                }
            }
            return ipLimitBean;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryLimit((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLimitResult((IPLimitBean)o);
        }

        private boolean isSuccessful(IPLimitBean ipLimitBean) {
            return ipLimitBean != null && ipLimitBean.getRetCode().equals("");
        }

        protected void handleLimitResult(IPLimitBean ipLimitBean) {
            super.onPostExecute(ipLimitBean);

            // On failure the enabled flag keeps its previous value.
            if (!isSuccessful(ipLimitBean)) {
                if (ipLimitBean != null) {
                    String message = ipLimitBean.getRetMessage();
                    if (message != null)
                        LogUtils.logError(IpLimitChecker.class, message);
                }
            } else {
                // An isLimit of "0" disables the flag and any other value enables it. A null value
                // also enables it, because "0".equals accepts null.
                if ("0".equals(ipLimitBean.getIsLimit())) {
                    WebpayPluginApplication.getInstance().enabled = false;
                } else {
                    WebpayPluginApplication.getInstance().enabled = true;
                }
            }
        }
    }

    public void queryIpLimit(String ipAddress) {
        IpLimitQueryTask queryTask = new IpLimitQueryTask(ipAddress);
        // The Void[] matches the cast in doInBackground. Each query needs a new task because an
        // AsyncTask runs only once.
        queryTask.execute(new Void[0]);
    }

}
