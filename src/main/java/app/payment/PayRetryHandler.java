/*
 * Out-of-paper prompt handler for PayTask. Confirming starts PayReprintAction with the same
 * PayResult; cancelling goes straight to showSuccess with type 1. The owner's amount is divided by
 * 100 and shown with two decimals, e.g. "1500" becomes "15.00".
 */
package app.payment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;

class PayRetryHandler extends ConfirmDialog.ConfirmListenerAdapter {

    final PayTask owner;
    private final PayResult result;

    PayRetryHandler(PayTask owner, PayResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onSubmitClick(DialogInterface contentView) {
        DecimalFormat df = new DecimalFormat("###0.00");
        owner.new PayReprintAction(owner.activity, df.format(Double.valueOf(owner.amount) / 100), owner.payInfo.getOrderNo()).execute(result);
    }

    @Override
    public void onCancelClick() {
        DecimalFormat df = new DecimalFormat("###0.00");
        owner.showSuccess(df.format(Double.valueOf(owner.amount) / 100), owner.payInfo.getOrderNo(), 1);
    }
}
