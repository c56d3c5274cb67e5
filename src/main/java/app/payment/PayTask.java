/*
 * Performs a card payment over the shared POS connection in the background and turns the PayResult
 * into the next screen or a dialog. After execute, onPreExecute shows a blocking progress dialog,
 * pay sends the order info, whole-number amount and card number, and showResult dismisses the
 * dialog and branches on the success, printable, paper and tip flags. Success ends in showSuccess,
 * which replaces the current fragment with SuccessFragment; PayRetryHandler and the inner
 * PayReprintAction reuse showSuccess after an out-of-paper prompt.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SuccessFragment;
import cn.com.fentatra.webpaypluginapi.R;

import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.ui.FragmentUtils;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayTask extends AsyncTask<String, Integer, PayResult> {


    private ProgressDialog progressDialog;
    /**
     * Package-private so PayRetryHandler can read the activity, order info and amount.
     */
    FragmentActivity activity;
    private String cardNo;
    PayInfo payInfo;
    String amount;

    public PayTask(FragmentActivity activity, PayInfo payInfo, String amount, String cardNo) {
        super();
        this.activity = activity;
        this.payInfo = payInfo;
        this.amount = amount;
        this.cardNo = cardNo;
    }

    @Override
    protected PayResult doInBackground(String... params) {
        return pay(params);
    }

    @Override
    protected void onPostExecute(PayResult payResult) {
        showResult(payResult);
    }


    protected PayResult pay(String... params) {// 执行Bt 付款
        // No fraction digits, half-even rounding: "1500" stays "1500", and "1500.5" also becomes
        // "1500".
        DecimalFormat df = new DecimalFormat("#");
        return WebpayPluginApplication.posConnection.executePay(payInfo, df.format(Double.valueOf(amount)), cardNo);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", "正在进行支付，请稍候 …", true, false);
    }

    protected void showResult(PayResult payResult) {
        progressDialog.dismiss();
        if (payResult != null) {
            if (payResult.isSuccess()) {
                // Successful and printable: the paper and tip flags choose between the retry
                // prompt, the error text and the success screen.
                if (payResult.isCanPrint()) {
                    if (payResult.isNoPaper()) {
                        new ConfirmDialog(activity).setListener(new PayRetryHandler(this, payResult)).showMessageRes(R.string.noPaper);
                    } else if (!payResult.isHasTip()) {
                        new ConfirmDialog(activity).showMessage(WebpayPluginApplication.posConnection.getError());
                    } else {
                        DecimalFormat df = new DecimalFormat("###0.00");
                        showSuccess(df.format(Double.valueOf(amount) / 100), payInfo.getOrderNo(), 1);
                    }
                } else {
                    // Successful but not printable: with order data, its order number is saved to
                    // UserPrefs and the sale screen opens; without it the connection's error is
                    // shown.
                    if (payResult.getOrderDataSupport() != null) {
                        new UserPrefs(activity).setOrdernoFail(payResult.getOrderDataSupport().getHKOrderNo()).save();
                        FragmentUtils.replaceFragment(activity.getSupportFragmentManager(), SaleFragment.newInstance(payResult.getOrderDataSupport()), true);
                    } else {
                        new ConfirmDialog(activity).showMessage(WebpayPluginApplication.posConnection.getError());
                    }
                }
            } else {
                new ConfirmDialog(activity).showMessage(WebpayPluginApplication.posConnection.getError());
            }
        } else {
            new ConfirmDialog(activity).showMessage("");
        }
    }


    void showSuccess(String amount, String orderNo, int type) {
        SuccessBean bean = new SuccessBean();
        bean.setStr_amount(amount);
        bean.setStr_order(orderNo);
        // Time text starts with today's date as yyyy-MM-dd, then a space and a second formatted
        // part.
        bean.setStr_time(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + (new SimpleDateFormat("").format(new Date())));
        bean.setOutOrderNo(payInfo.getOutOrderNo());
        // PayTask passes type 1 on every path; RevokeTask passes 4 to the same fragment.
        Fragment fragment = SuccessFragment.newInstance(bean, type);
        FragmentUtils.replaceFragment(activity.getSupportFragmentManager(), fragment, true, true);
    }

    /**
     * Inner so onTicketPrinted can reach the outer showSuccess once the reprint finishes.
     */
    class PayReprintAction extends PrintTicketTask {

        public PayReprintAction(Context context, String amount, String orderNo) {
            super(context, amount, orderNo);
        }

        @Override
        protected void onTicketPrinted(String amount, String orderNo) {
            showSuccess(amount, orderNo, 1);
        }
    }
}
