/*
 * Runs a sale on the POS connection off the UI thread and routes the outcome to a dialog, a
 * receipt-print retry, the sale screen or the success screen. executePayment sends the PayInfo,
 * the amount as a whole number and the pay type. showPayResult then branches on the success,
 * print, paper and tip flags. PaymentRetryListener reads the package-private amount, payInfo and
 * activity fields, and SuccessPrintTask calls back into showSuccess, so both act on this same task
 * instance.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.ui.FragmentUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SuccessFragment;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaymentTask extends AsyncTask {
    /**
     * Holds the amount as numeric text; it is parsed for the request and, divided by 100, for
     * display.
     */
    String amount;
    PayInfo payInfo;
    FragmentActivity activity;
    private String payType;

    public PaymentTask(FragmentActivity activity, PayInfo payInfo, String amount, String payType) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.amount = amount;
        this.payType = payType;
    }

    private ProgressDialog progressDialog;

    protected PayResult executePayment(String ... args) {
        DecimalFormat df = new DecimalFormat("#");
        // The pattern # rounds to a whole number using half-even rounding, so "1234.5" is sent as
        // 1234. The cast in doInBackground requires execute to receive a String[].
        return WebpayPluginApplication.posConnection.bianliduoNew(this.payInfo, df.format
                (Double.valueOf(this.amount)), payType);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and not cancelable, so it stays up until showPayResult
        // dismisses it.
        progressDialog = ProgressDialog.show(activity, "", "正在进行支付，请稍候 …", true, false);
    }

    protected void showPayResult(PayResult payResult) {
        progressDialog.dismiss();
        if (payResult != null) {
            if (payResult.isSuccess()) {
                // On a printable success with no paper, the user chooses reprint or skip through
                // PaymentRetryListener. Otherwise success is shown only when isHasTip holds; if
                // not, the connection error is shown.
                if (payResult.isCanPrint()) {
                    if (payResult.isNoPaper()) {
                        new ConfirmDialog(activity).
                                setListener(new PaymentRetryListener(this, payResult)).
                                showMessageRes(R.string.noPaper);
                    } else {
                        if (!payResult.isHasTip()) {
                            new ConfirmDialog(activity).
                                    showMessage(WebpayPluginApplication.posConnection.getError());
                        } else {
                            DecimalFormat df = new DecimalFormat("###0.00");
                            String bankAmount = df.format(Double.valueOf(this.amount) / 100);
                            showSuccess(bankAmount, this.payInfo.getOrderNo(), 1);
                        }
                    }
                } else {
                    // On a success that is not printable and has order data, its HK order number
                    // is saved to UserPrefs as the failed order and the sale screen opens with
                    // that data. Without order data, the connection error is shown.
                    if (payResult.getOrderDataSupport() != null) {
                        UserPrefs prefs = new UserPrefs(activity);
                        prefs.setOrdernoFail(payResult.getOrderDataSupport().getHKOrderNo()).save();
                        Fragment saleFragment = SaleFragment.newInstance(payResult.
                                getOrderDataSupport());
                        FragmentUtils.replaceFragment(activity.getSupportFragmentManager(),
                                saleFragment, true);
                    } else {
                        new ConfirmDialog(activity).
                                showMessage(WebpayPluginApplication.posConnection.getError());
                    }
                }
            } else {
                new ConfirmDialog(activity).showMessage(WebpayPluginApplication.
                        posConnection.getError());
            }
        } else {
            // A null result bypasses getError() and shows a fixed message.
            new ConfirmDialog(activity).showMessage("");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return executePayment((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showPayResult((PayResult) o);
    }

    /**
     * The class is inner so that onTicketPrinted can reach this task's showSuccess after a
     * reprint.
     */
    class SuccessPrintTask extends PrintTicketTask {
        public SuccessPrintTask(Context context, String amount, String orderNo) {
            super(context, amount, orderNo);
        }

        @Override
        protected void onTicketPrinted(String amount, String orderNo) {
            PaymentTask.this.showSuccess(amount, orderNo, 1);
        }
    }

    /**
     * Builds the SuccessBean and replaces the current fragment with a SuccessFragment; i is passed
     * through unchanged to newInstance.
     */
    void showSuccess(String amount, String orderNo, int i) {
        SuccessBean successBean = new SuccessBean();
        successBean.setStr_amount(amount);
        successBean.setStr_order(orderNo);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String date = sdf.format(new Date());
        // The time string is the yyyy-MM-dd date, a space, then the current time formatted with
        // the pattern assigned here.
        pattern = "";
        sdf = new SimpleDateFormat(pattern);
        date += " " + sdf.format(new Date());
        successBean.setStr_time(date);
        successBean.setOutOrderNo(this.payInfo.getOutOrderNo());
        Fragment saleFragment = SuccessFragment.newInstance
                (successBean, i);
        FragmentUtils.replaceFragment(activity.getSupportFragmentManager(), saleFragment,
                true, true);
    }

}
