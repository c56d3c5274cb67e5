/*
 * Starts a POS task over Bluetooth for the payment mode chosen at construction. startPrint checks
 * the adapter, then either asks the user to bind a device or points the shared posConnection at
 * the saved device, and runs the task that matches payMode. The pay modes need a sessionId from
 * WebpayPluginApplication; when it is null, LimitQueryTask fetches a limit first, stores it there
 * and then launches PayTask or PaymentTask. OrderCheckTask covers the print mode when
 * posConnection reports 0 from canPrint. The package-visible fields activity and payInfo are read
 * by the listener classes in this package.
 */
package app.printflow;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.LimitMoney;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;

import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;
import app.payment.BalanceQueryTask;
import app.payment.OrderQueryTask;
import app.payment.PayTask;
import app.payment.PaymentTask;
import app.payment.PosPrintTask;
import app.payment.RevokeTask;
import app.ui.DialogUtils;
import app.ui.LogUtils;

public class BluetoothPrintFlow {
    /**
     * Shared with OrderCheckTask, which assigns it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    private ProgressDialog limitDialog;
    FragmentActivity activity;
    PayInfo payInfo;
    private String merchantKey;
    /**
     * One of SUBMIT_PAY, PAYMODE, CONVENIENT, MODE_BALANCE or PAYMODE_REVOKE; any other value
     * makes startPrint do nothing after it selects the device.
     */
    private int payMode;

    /**
     * A balance query needs no payment data, so payInfo and merchantKey stay null.
     */
    public BluetoothPrintFlow(FragmentActivity activity) {
        this(activity, null, null, MODE_BALANCE);

    }

    public BluetoothPrintFlow(FragmentActivity activity, PayInfo payInfo, String merchantKey) {
        this(activity, payInfo, merchantKey, PAYMODE);
    }

    public BluetoothPrintFlow(FragmentActivity activity, PayInfo payInfo, String merchantKey,
            int payMode) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.merchantKey = merchantKey;
        this.payMode = payMode;
    }

    public void startPrint() {
        BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null adapter (no Bluetooth hardware) or a disabled one ends in a message dialog, and
        // nothing else runs.
        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
            final UserPrefs userPrefs = new UserPrefs(activity);

            // The bind prompt appears only when there is neither a live connection nor a saved
            // address; otherwise the saved address is used, even when a connection already exists.
            if (!WebpayPluginApplication.posConnection.isConnected() && "".equals(userPrefs.getDeviceAddress())) {
                new ConfirmDialog(activity).setShowCancel(true)
                        .setListener(new BindConfirmCallback(this))
                        .showMessageRes(R.string.bind);
            } else {
                final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                        userPrefs.getDeviceAddress());

                // The device is set on the shared connection before the switch starts any task.
                WebpayPluginApplication.posConnection.setBluetoothDevice(device);
                switch (payMode) {
                    case PAYMODE:
                        // A null sessionId triggers the limit query, which sets sessionId and then
                        // starts the payment task itself; once it is set, later calls go straight
                        // to the task.
                        if (WebpayPluginApplication.getInstance().sessionId == null) {
                            new LimitQueryTask().execute(new Void[] { null });
                        } else {
                            new PayTask(activity, payInfo, merchantKey,
                                    WebpayPluginApplication.getInstance().sessionId).execute();
                        }
                        break;
                    case SUBMIT_PAY:
                        if (WebpayPluginApplication.getInstance().sessionId == null) {
                            new LimitQueryTask().execute(new Void[] { null });
                        } else {
                            new PaymentTask(activity, payInfo, merchantKey,
                                    WebpayPluginApplication.getInstance().sessionId)
                                    .execute();
                        }

                        break;
                    case CONVENIENT:
                        // canPrint is called once per test. A result of 1 prints directly with the
                        // order and merchant numbers, 0 checks the server for a slip first, and
                        // any other value does nothing.
                        if (WebpayPluginApplication.posConnection.canPrint() == 1) {
                            new PosPrintTask(activity).execute(new String[] {
                                    payInfo.getOrderNo(),
                                    new UserPrefs(activity).getHkMerchNo() });
                        } else if (WebpayPluginApplication.posConnection.canPrint() == 0) {
                            new OrderCheckTask().execute();
                        }
                        break;
                    case MODE_BALANCE:
                        new BalanceQueryTask(activity).execute(new String[0]);
                        break;
                    case PAYMODE_REVOKE: // 进入撤销
                        // Falls through into default, which only breaks.
                        new RevokeTask(activity, payInfo, merchantKey).execute();
                    default:
                        break;
                }

            }
        } else {
            new ConfirmDialog(activity).showMessage("手机蓝牙不可用或未开启，请检查!");
        }
    }

    /**
     * Empty hooks for subclasses; both methods do nothing here.
     */
    protected void onPayResult(String orderNo, String merchNo, String payResult) {
        // Override me
    }

    protected void onPayResultWithOrder(String orderNo, String merchNo, String resultMsg,
                                        OrderDataSupport order) {
        // Override me
    }

    private static final int SUBMIT_PAY = 11;
    private static final int PAYMODE = 10;
    private static final int MODE_BALANCE = 3;
    private static final int CONVENIENT = 0x02;
    private static final int PAYMODE_REVOKE = 21;

    /**
     * 交易先显示最大额度
     */
    private class LimitQueryTask extends AsyncTask<Void, Void, LimitMoney> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // limitDialog is assigned here so that onPostExecute dismisses the same dialog; the
            // final false makes it non-cancelable by the user.
            limitDialog = ProgressDialog
                    .show(activity, "", "", true, false);
        }

        @Override
        protected LimitMoney doInBackground(Void... params) {
            PayRequestBuilder requestBuilder = new PayRequestBuilder(activity);
            LimitMoney limitMoney = requestBuilder.queryLimitMoney();
            // Makes one query and then retries up to three times while the result is null or
            // unsuccessful, so at most four requests: count passes the test at 3, 2 and 1, and
            // stops at 0.
            int count = 3;
            while (count-- > 0 && !isLimitSuccessful(limitMoney)) {
                limitMoney = requestBuilder.queryLimitMoney();
            }
            return limitMoney;
        }

        @Override
        protected void onPostExecute(LimitMoney limitMoney) {
            super.onPostExecute(limitMoney);
            limitDialog.dismiss();
            if (!isLimitSuccessful(limitMoney)) {
                if (null != limitMoney) {
                    // When the message is null it is not logged, but the string concatenation in
                    // the alert below shows it as the text "null".
                    String message = limitMoney.getRetMessage();
                    if (message != null) {
                        LogUtils.logError(BluetoothPrintFlow.class, message);
                    }
                    DialogUtils.showAlert(activity, "", ""
                            + message);
                } else {
                    DialogUtils.showAlert(activity, "", "");
                }

            } else {
                // 请求交易接口
                WebpayPluginApplication.getInstance().sessionId = limitMoney.getLimitAmout();
                // sessionId has just been assigned the value from getLimitAmout, so the task
                // receives it: SUBMIT_PAY gets PaymentTask and PAYMODE gets PayTask.
                if (payMode == SUBMIT_PAY) {
                    new PaymentTask(activity, payInfo,
                            merchantKey, WebpayPluginApplication.getInstance().sessionId).execute();
                } else {
                    new PayTask(activity, payInfo,
                            merchantKey, WebpayPluginApplication.getInstance().sessionId).execute();
                }
            }
        }

        private boolean isLimitSuccessful(LimitMoney limitMoney) {
            // A null response counts as a failure, so callers need no separate null check.
            return null != limitMoney && limitMoney.isSuccess();
        }
    }

    class OrderCheckTask extends AsyncTask<Void, Void, String> {
        // outer flow, reached by the dialog listener
        final BluetoothPrintFlow printFlow = BluetoothPrintFlow.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", "正在检查后台是否有签购单",
                    true, false);
        }

        @Override
        protected String doInBackground(Void... params) {
            PayRequestBuilder up = new PayRequestBuilder(activity);
            // Runs off the UI thread; the string it returns picks the outcome in onPostExecute.
            return up.checkSlipExists(payInfo.getOrderNo());
        }

        @Override
        protected void onPostExecute(String set) {
            super.onPostExecute(set);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // null shows an alert, an empty string offers a confirm dialog that is given an
            // OpenOrderUrlListener, and any other value starts an order query by the order number.
            if (set == null) {
                DialogUtils.showAlert(activity, "",
                        "");
            } else if ("".equals(set)) {
                DialogUtils.showConfirm(
                        activity,
                        "",
                        "",
                        "", new OpenOrderUrlListener(
                        this), "", null);
            } else {
                new OrderQueryTask(activity).execute(payInfo
                        .getOrderNo());
            }

        }

    }

}
