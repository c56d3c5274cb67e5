/*
 * Out-of-paper prompt handler for RevokeTask. Confirming starts ReprintAction with the same
 * PayResult; cancelling goes straight to showSuccess with type 4. The owner's amount is divided by
 * 100 and shown with two decimals, e.g. "980" becomes "9.80".
 */
package app.payment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;

class RevokeRetryHandler extends ConfirmDialog.ConfirmListenerAdapter {

    final RevokeTask owner;
    private final PayResult result;

    RevokeRetryHandler(RevokeTask owner, PayResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onSubmitClick(DialogInterface contentView) {
        DecimalFormat df = new DecimalFormat("###0.00");
        owner.new ReprintAction(owner.activity, df.format(Double.valueOf(owner.amount) / 100), owner.orderInfo.getOrderNo()).execute(result);
    }

    @Override
    public void onCancelClick() {
        DecimalFormat df = new DecimalFormat("###0.00");
        owner.showSuccess(df.format(Double.valueOf(owner.amount) / 100), owner.orderInfo.getOrderNo(), 4);
    }
}
