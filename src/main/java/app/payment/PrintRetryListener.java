/*
 * Answers the no-paper dialog from PrintTicketTask. Confirming reprints the same PayResult in a
 * PrintRetryTask built from the original task's context, amount and order number. Cancelling ends
 * the flow as if the ticket had printed, by calling onTicketPrinted directly.
 */
package app.payment;

import android.content.DialogInterface;

import app.dialog.ConfirmDialog;

import com.elralix.webpay.bluetooth.datalink.bean.PayResult;

class PrintRetryListener extends ConfirmDialog.ConfirmListenerAdapter {
    private final PayResult payResult;
    final PrintTicketTask printTask;

    PrintRetryListener(PrintTicketTask printTask, PayResult payResult) {
        this.printTask = printTask;
        this.payResult = payResult;
    }

    @Override
    public void onSubmitClick(DialogInterface dialog) {
        PrintRetryTask retryTask = new PrintRetryTask(this, printTask.context, this.printTask.amount,
                this.printTask.orderNo);
        retryTask.execute(new PayResult[]{this.payResult});
    }

    @Override
    public void onCancelClick() {
        printTask.onTicketPrinted(this.printTask.amount, this.printTask.orderNo);
    }
}
