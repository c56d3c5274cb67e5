/*
 * Reprint task that forwards its completion to the original PrintTicketTask's onTicketPrinted, so
 * that task's override still runs after any number of retries.
 */
package app.payment;

import android.content.Context;

class PrintRetryTask extends PrintTicketTask {
    final PrintRetryListener retryListener;

    PrintRetryTask(PrintRetryListener retryListener, Context context, String amount, String orderNo) {
        super(context, amount, orderNo);
        this.retryListener = retryListener;

    }

    @Override
    protected void onTicketPrinted(String amount, String orderNo) {
        retryListener.printTask.onTicketPrinted(amount, orderNo);
    }
}
