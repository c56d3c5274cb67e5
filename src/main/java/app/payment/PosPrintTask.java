/*
 * Asks the POS connection to confirm a print on a background task and reports the outcome in
 * dialogs. execute must receive a String[] with at least two values; these go to confirmPrint
 * together with a fixed third argument.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.dialog.ConfirmDialog;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.elralix.webpay.bluetooth.datalink.bean.POSPrintResult;

public class PosPrintTask extends AsyncTask {
    private Context context;

    public PosPrintTask(Context context) {
        this.context = context;
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", "数据加载中，请稍后 …", true, true);
        // This overrides the cancelable flag passed to show, so the user cannot dismiss the
        // dialog.
        progressDialog.setCancelable(false);
    }

    protected POSPrintResult confirmPrint(String ... args) {
        return WebpayPluginApplication.posConnection.
                confirmPrint(args[0], args[1], "0");
    }

    protected void handlePosPrintResult(POSPrintResult posPrintResult) {
        super.onPostExecute(posPrintResult);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (posPrintResult != null) {
            // The no-paper dialog does not end the method, so a second dialog, for success or for
            // the connection error, also appears.
            if(posPrintResult.isNoPaper() == true){
                new ConfirmDialog(context).showMessage("终端缺纸，请装纸后重新操作打印。");
            }
            if (posPrintResult.isSuccess()) {
                new ConfirmDialog(context).showMessage("");
            } else {
                new ConfirmDialog(context)
                        .showMessage(WebpayPluginApplication.posConnection.getError());
            }
        } else {
            // A null result falls back to the connection's last error text.
            new ConfirmDialog(context).showMessage(WebpayPluginApplication.posConnection.getError());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirmPrint((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handlePosPrintResult((POSPrintResult)o);
    }
}
