/*
 * Prints a receipt for a PayResult on the POS connection off the UI thread, then chooses what
 * follows: an error dialog, a no-paper dialog offering a retry, or the onTicketPrinted hook.
 * Subclasses override that hook to continue after printing. PrintRetryListener and PrintRetryTask
 * reuse the protected fields to reprint with the same values.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.dialog.ConfirmDialog;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

public class PrintTicketTask extends AsyncTask {

    protected String amount;
    protected String orderNo;
    protected Context context;

    public PrintTicketTask(Context context, String amount, String orderNo) {
        this.context = context;
        this.amount = amount;
        this.orderNo = orderNo;
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", "打印中，请稍后 …", true, false);
    }

    protected PayResult printTicket(PayResult ... payResults) {
        // Only the first PayResult is used, so execute must pass a PayResult[] with at least one
        // element to satisfy both the cast and the index.
        return WebpayPluginApplication.posConnection.printTicket(payResults[0]);
    }

    protected void handlePrintResult(PayResult payResult) {
        super.onPostExecute(payResult);
        progressDialog.dismiss();
        //打印小票结束
        if (payResult != null) {
            if (!payResult.isSuccess()) {
                new ConfirmDialog(context).showMessage(WebpayPluginApplication.posConnection.
                        getError());
            } else {
                if (payResult.isNoPaper()) {
                    new ConfirmDialog(context).setListener(new PrintRetryListener(this, payResult)).
                            showMessageRes(R.string.noPaper);
                } else {
                    // Printing counts as finished only when isHasTip is true; otherwise the
                    // connection error is shown and the hook is not called.
                    if (!payResult.isHasTip()) {
                        new ConfirmDialog(context).showMessage(WebpayPluginApplication.posConnection.
                                getError());
                    } else {
                        onTicketPrinted(this.amount, this.orderNo);
                    }
                }
            }
        } else {
            // A null result shows a fixed Bluetooth-link-interrupted message rather than
            // getError().
            new ConfirmDialog(context).showMessage("蓝牙链接中断");
        }
    }

    /**
     * Empty by default; subclasses decide what happens once a receipt prints.
     */
    protected void onTicketPrinted(String amount, String orderNo) {
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return printTicket((PayResult[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handlePrintResult((PayResult)o);
    }
}
