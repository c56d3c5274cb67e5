/*
 * Sends a transaction status request for one order on a background task, behind a non-cancelable
 * progress dialog, then reports the result. A null or failed response shows a toast. A successful
 * one calls the onPaymentSuccess hook with the amount divided by 100 and formatted to two
 * decimals.
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.http.PayRequestBuilder;
import app.ui.ToastUtil;
import cn.com.fentatra.webpayplugin.bean.BaseRequest;
import cn.com.fentatra.webpaypluginapi.R;

import java.text.DecimalFormat;

public class PaymentRequestTask extends AsyncTask {
    private String orderNo;
    private Context context;
    private Double amount = 0.0;

    public PaymentRequestTask(Context context, String orderNo, Double amount) {
        this.context = context;
        this.orderNo = orderNo;
        this.amount = amount;
    }

    private ProgressDialog progressDialog;

    protected BaseRequest requestPayment(Void ... args) {
        PayRequestBuilder client = new PayRequestBuilder(context);
        // The pattern # drops the fraction with half-even rounding, so 1234.6 is sent as 1235.
        DecimalFormat df = new DecimalFormat("#");
        return client.queryTransStatus(this.orderNo, df.format(this.amount), "01",
                "", "", "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", "支付中，请稍后 …", true, false);
    }

    protected void handlePaymentResult(BaseRequest baseRequest) {
        super.onPostExecute(baseRequest);
        progressDialog.dismiss();
        if (baseRequest == null) {
            ToastUtil.showToast(context, R.string.try_again);
        } else if (!baseRequest.isSuccess()) {
            ToastUtil.showToast(context, baseRequest.getRetMessage());
        } else {
            DecimalFormat df = new DecimalFormat("###0.00");
            // For example, an amount of 1234.0 gives 12.34 and 5.0 gives 0.05.
            String bankAmount = df.format(this.amount / 100);
            // The flag passed here is 0. The hook does nothing by default, so subclasses override
            // it to act on success.
            onPaymentSuccess(bankAmount, this.orderNo, 0);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestPayment((Void[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handlePaymentResult((BaseRequest)o);
    }

    protected void onPaymentSuccess(String amount, String orderNo, int i) {
    }
}
