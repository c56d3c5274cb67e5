/*
 * Sends an address-order query through PayRequestBuilder on a background task, retrying on
 * failure, and logs the server message when every attempt fails. startRequest creates a fresh
 * RequestRetryTask for each call. The task calls queryAddressOrder, retries while isRequestValid
 * is false, and hands the last response to handleRequestResult on the UI thread.
 */
package app.payment;

import android.os.AsyncTask;

import app.http.PayRequestBuilder;
import app.ui.LogUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.BaseRequest;

public class BaseRequestSender {
    private PayRequestBuilder client;

    public BaseRequestSender() {
        // The builder receives the application instance, not an activity context.
        client = new PayRequestBuilder(WebpayPluginApplication.getInstance());
    }

    private class RequestRetryTask extends AsyncTask {
        private String requestKey;
        private String requestValue;

        public RequestRetryTask(String requestKey, String requestValue) {
            this.requestKey = requestKey;
            this.requestValue = requestValue;
        }

        protected BaseRequest sendRequest(Void ... args) {
            LogUtils.logDebug(BaseRequestSender.class, "" + requestKey);
            // At most four calls are made, one here and up to three in the loop; the last response
            // is returned even if it is still invalid.
            BaseRequest baseRequest = client.queryAddressOrder(requestKey, requestValue);
            // retry up to three more times until a successful response
            for (int i = 0; i < 3; i++) {
                if (!isRequestValid(baseRequest)) {
                    baseRequest = client.queryAddressOrder(requestKey, requestValue);
                } else {
                    break;
                }
            }
            return baseRequest;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRequestResult((BaseRequest)o);
        }

        private boolean isRequestValid(BaseRequest baseRequest) {
            // A response counts as valid only when it is non-null and getRetCode() equals the
            // literal compared here.
            return baseRequest != null && baseRequest.getRetCode().equals("");
        }

        protected void handleRequestResult(BaseRequest baseRequest) {
            super.onPostExecute(baseRequest);

            // A valid result needs no further handling here. An invalid one has its retMessage
            // logged, but only when both the response and its message exist.
            if (!isRequestValid(baseRequest)) {
                if (baseRequest != null) {
                    String message = baseRequest.getRetMessage();
                    if (message != null) {
                        LogUtils.logError(BaseRequestSender.class, message);
                    }
                }
            }
        }

    }

    public void startRequest(String requestKey, String requestValue) {
        RequestRetryTask queryTask = new RequestRetryTask(requestKey, requestValue);
        // The Void[] matches the cast in doInBackground. An AsyncTask runs only once, so each
        // request needs a new task.
        queryTask.execute(new Void[0]);
    }

}
