/*
 * Handles the out-of-paper prompt that OrderPayTask raises after a successful device payment.
 * Confirming runs the owner's reprint task with the same PayResult, whose completion shows the
 * success screen; cancelling skips the reprint and calls showSuccess directly. Both paths show the
 * order total divided by 100 with two decimals, so "2000" appears as "20.00".
 */
package app.payment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;

class OrderPayRetryHandler extends ConfirmDialog.ConfirmListenerAdapter {

    final OrderPayTask owner;
    private final PayResult result;

    OrderPayRetryHandler(OrderPayTask owner, PayResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onSubmitClick(DialogInterface contentView) {
        DecimalFormat df = new DecimalFormat("###0.00");
        owner.new OrderPayReprintAction(owner.context, df.format(Double.valueOf(owner.orderDataSupport.getGoodsData().getTotalPrice()) / 100), owner.orderDataSupport.getHKOrderNo()).execute(result);
    }

    @Override
    public void onCancelClick() {
        DecimalFormat df = new DecimalFormat("###0.00");
        owner.showSuccess(df.format(Double.valueOf(owner.orderDataSupport.getGoodsData().getTotalPrice()) / 100), owner.orderDataSupport.getHKOrderNo(), "");
    }
}
