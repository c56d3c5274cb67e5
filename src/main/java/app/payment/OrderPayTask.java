/*
 * Pays for an existing order through the device in the background and routes the outcome to
 * dialogs. Construct it with a context and the order, then execute; onPreExecute shows a blocking
 * progress dialog that showResult dismisses first. payOrder turns the order's print data, order
 * number and total price into a device request. showResult then picks an error dialog, the
 * out-of-paper prompt handled by OrderPayRetryHandler, or showSuccess.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;
import cn.com.fentatra.webpaypluginapi.R;

import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;

public class OrderPayTask extends AsyncTask<String, Integer, PayResult> {

    private ProgressDialog progressDialog;
    Context context;
    /**
     * Package-private so OrderPayRetryHandler can read the total price and order number for its
     * amount text.
     */
    OrderDataSupport orderDataSupport;

    public OrderPayTask(Context context, OrderDataSupport orderDataSupport) {
        super();
        this.context = context;
        this.orderDataSupport = orderDataSupport;
    }

    @Override
    protected PayResult doInBackground(String... params) {
        return payOrder(params);
    }

    @Override
    protected void onPostExecute(PayResult payResult) {
        showResult(payResult);
    }

    protected PayResult payOrder(String... params) {// 执行bt付款
        PayRequestBuilder requestBuilder = new PayRequestBuilder(context);
        PayInfo payInfo = new PayInfo();
        payInfo.setPrintData(orderDataSupport.getPrintData());
        payInfo.setOrderNo(orderDataSupport.getHKOrderNo());
        // The "#" pattern drops the fraction with half-even rounding, so a total of "1999.5" is
        // sent as "2000" and "12.5" as "12".
        DecimalFormat df = new DecimalFormat("#");
        return requestBuilder.payByDevice(payInfo, df.format(Double.valueOf(orderDataSupport.getGoodsData().getTotalPrice())));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", "正在进行支付，请稍候 …", true, false);
    }

    protected void showResult(PayResult payResult) {
        progressDialog.dismiss();
        // A null result shows an empty message; a failed one shows the shared connection's last
        // error rather than anything from payResult.
        if (payResult != null) {
            if (payResult.isSuccess()) {
                // Paper ran out after payment: the user chooses between reprinting and skipping
                // the receipt.
                if (payResult.isNoPaper()) {
                    new ConfirmDialog(context).setListener(new OrderPayRetryHandler(this, payResult)).showMessageRes(R.string.noPaper);
                } else if (!payResult.isHasTip()) {
                    new ConfirmDialog(context).showMessage(WebpayPluginApplication.posConnection.getError());
                } else {
                    DecimalFormat df = new DecimalFormat("###0.00");
                    showSuccess(df.format(Double.valueOf(orderDataSupport.getGoodsData().getTotalPrice()) / 100), orderDataSupport.getHKOrderNo(), "");
                }
            } else {
                new ConfirmDialog(context).showMessage(WebpayPluginApplication.posConnection.getError());
            }
        } else {
            new ConfirmDialog(context).showMessage("");
        }
    }

    /**
     * Empty here; the success branch, the skip-reprint choice and a finished reprint all end in
     * this one method, so overriding it is where completion is handled.
     */
    protected void showSuccess(String amount, String orderNo, String provider) {
    }

    /**
     * Inner so onTicketPrinted can call the outer showSuccess; OrderPayRetryHandler creates it
     * with owner.new.
     */
    class OrderPayReprintAction extends PrintTicketTask {

        public OrderPayReprintAction(Context context, String amount, String orderNo) {
            super(context, amount, orderNo);
        }

        @Override
        protected void onTicketPrinted(String amount, String orderNo) {
            showSuccess(amount, orderNo, "");
        }
    }
}
