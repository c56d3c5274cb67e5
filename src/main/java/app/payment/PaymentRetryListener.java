/*
 * Handles the no-paper dialog raised by PaymentTask. Confirming reprints the receipt from the same
 * PayResult through a SuccessPrintTask. Cancelling skips printing and shows the success screen
 * directly.
 */
package app.payment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

import java.text.DecimalFormat;

class PaymentRetryListener extends ConfirmDialog.ConfirmListenerAdapter {
    private final PayResult payResult;

    final PaymentTask paymentTask;

    PaymentRetryListener(PaymentTask paymentTask, PayResult payResult) {
        this.paymentTask = paymentTask;
        this.payResult = payResult;
    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        DecimalFormat df = new DecimalFormat("###0.00");
        // amount is parsed as a number and divided by 100, so "1234" gives 12.34; a non-numeric
        // amount throws NumberFormatException.
        String bankAmount = df.format(Double.valueOf(this.paymentTask.amount) / 100);
        // SuccessPrintTask is an inner class, so it needs the PaymentTask as its enclosing
        // instance; when it finishes, it calls showSuccess.
        paymentTask.new SuccessPrintTask(this.paymentTask.activity,
                bankAmount, this.paymentTask.payInfo.getOrderNo())
                .execute(new PayResult[]{this.payResult});
    }

    @Override
    public void onCancelClick() {
        DecimalFormat df = new DecimalFormat("###0.00");
        String bankAmount = df.format(Double.valueOf(this.paymentTask.amount) / 100);
        this.paymentTask.showSuccess(bankAmount, this.paymentTask.payInfo.getOrderNo(), 1);
    }
}
