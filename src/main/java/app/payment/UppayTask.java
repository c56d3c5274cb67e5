/*
 * Requests a payment order from the server in the background, then hands its transaction number to
 * the payment plugin on the UI thread. execute needs five string arguments, passed unchanged to
 * createUppayOrder. On a successful reply showResult starts the plugin; if that returns
 * RESULT_INSTALL or RESULT_CANCELED, it asks the user to install the plugin, with DismissListener
 * and InstallClickListener as buttons. Otherwise a dialog with the server's message and
 * CancelListener appears.
 */
package app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.com.fentatra.webpayplugin.bean.UppayBean;

import app.btsettings.UserPrefs;
import app.http.PayRequestBuilder;
import app.uppay.UppayPlugin;

public class UppayTask extends AsyncTask<String, Object, UppayBean> {

    private ProgressDialog progressDialog = null;
    private String channel = "";
    /**
     * Package-private so InstallClickListener can start the installation from this activity.
     */
    Activity activity;
    private static final int RESULT_INSTALL = 2;
    private static final int RESULT_CANCELED = -1;

    public UppayTask(Activity activity) {
        this.activity = activity;
        UserPrefs userPrefs = new UserPrefs(activity);
        String serverUrl = userPrefs.getUrl();
        if (serverUrl != null && serverUrl.startsWith("http://client.paygate.example:80/cgi-bin/entrans")) {
            channel = "";
        }
    }

    @Override
    protected UppayBean doInBackground(String... aparam) {
        return requestUppay(aparam);
    }

    @Override
    protected void onPostExecute(UppayBean uppayBean) {
        showResult(uppayBean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "", "正在努力的获取数据中,请稍候...", true);
    }

    protected UppayBean requestUppay(String... aparam) {
        PayRequestBuilder requestBuilder = new PayRequestBuilder(activity);
        // Reads aparam[0] through aparam[4], so fewer than five arguments throws inside
        // doInBackground.
        return requestBuilder.createUppayOrder(aparam[0], aparam[1], aparam[2], aparam[3], aparam[4]);
    }

    protected void showResult(UppayBean uppayBean) {
        super.onPostExecute(uppayBean);
        // Dismisses the progress dialog only if it is still on screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (uppayBean != null && uppayBean.isSuccess()) {
            int result = UppayPlugin.startPay(activity, null, null, uppayBean.getTn(), channel);
            // Either return code leads to the install prompt; any other code shows nothing further
            // here.
            if (result == RESULT_INSTALL || result == RESULT_CANCELED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
                builder.setNegativeButton("", new DismissListener(this));
                builder.setPositiveButton("", new InstallClickListener(this));
                builder.create().show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            // Uses the server's response message only when a reply exists and its message is
            // non-empty; otherwise the default text.
            builder.setMessage(uppayBean != null && !"".equals(uppayBean.getRespMsg()) ? uppayBean.getRespMsg() : "");
            builder.setNegativeButton("", new CancelListener(this));
            builder.create().show();
        }
    }
}
