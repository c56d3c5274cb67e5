/*
 * Looks up an order on the server in the background and, on success, opens the sale screen for it.
 * execute needs the order identifier as its first argument. queryOrder first points the shared POS
 * connection at the server URL and merchant number saved in UserPrefs, then queries. showResult
 * dismisses the progress dialog and either shows a toast and SaleFragment or an alert with the
 * connection's last error.
 */
package app.payment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;

import app.btsettings.UserPrefs;
import app.ui.DialogUtils;
import app.ui.FragmentUtils;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

public class OrderQueryTask extends AsyncTask<String, Object, PayResult> {

    private ProgressDialog progressDialog;
    private FragmentActivity activity;
    private UserPrefs config;

    public OrderQueryTask(FragmentActivity activity) {
        super();
        this.activity = activity;
        config = new UserPrefs(activity);
    }

    @Override
    protected PayResult doInBackground(String... params) {
        return queryOrder(params);
    }

    @Override
    protected void onPostExecute(PayResult payResult) {
        showResult(payResult);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // show() makes the dialog cancelable and the next line turns that off, so it stays up
        // until showResult.
        progressDialog = ProgressDialog.show(activity, "", "数据加载中，请稍后 …", true, true);
        progressDialog.setCancelable(false);
    }

    protected PayResult queryOrder(String... params) {
        // URL and merchant number are reapplied before every query, so values newly saved in
        // preferences take effect on the next run.
        WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(config.getUrl());
        WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(config.getHkMerchNo());
        return WebpayPluginApplication.posConnection.getOrderDataSupport(new PayResult(), params[0], config.getHkMerchNo(), "0");
    }

    protected void showResult(PayResult payResult) {
        super.onPostExecute(payResult);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Needs both success and non-null order data; otherwise the alert shows the connection's
        // error text.
        if (payResult.isSuccess() && payResult.getOrderDataSupport() != null) {
            Toast.makeText(activity, "请上传支付成功的签购单", Toast.LENGTH_SHORT).show();
            FragmentUtils.replaceFragment(activity.getSupportFragmentManager(), SaleFragment.newInstance(payResult.getOrderDataSupport()), true);
        } else {
            DialogUtils.showAlert(activity, "", WebpayPluginApplication.posConnection.getError());
        }
    }
}
