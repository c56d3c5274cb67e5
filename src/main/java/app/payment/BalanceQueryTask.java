/*
 * Runs a balance query on the POS connection off the UI thread. A progress dialog shows while the
 * query runs; afterwards a toast reports success, or an error dialog shows
 * posConnection.getError().
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.elralix.webpay.bluetooth.datalink.bean.PayResultQuery;

public class BalanceQueryTask extends AsyncTask {
    private Context context;

    public BalanceQueryTask(Context context) {
        this.context = context;
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cancelable; showBalanceResult dismisses it.
        progressDialog = ProgressDialog.show(context, "", "", true, true);
    }

    protected PayResultQuery queryBalance(String ... args) {
        return WebpayPluginApplication.posConnection.executeQueryBalance();
    }

    protected void showBalanceResult(PayResultQuery payResultQuery) {
        progressDialog.dismiss();
        if (payResultQuery.isSuccess()) {
            Toast.makeText(context, "余额查询成功", Toast.LENGTH_SHORT).show();
        } else {
            new ConfirmDialog(context).showMessage(WebpayPluginApplication.posConnection
                    .getError());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires execute to be called with a String[]; queryBalance ignores the
        // arguments themselves.
        return queryBalance((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showBalanceResult((PayResultQuery) o);
    }
}
