/*
 * Extends PaymentRequestTask so that a successful payment is sent to
 * OrderInformationAPIFragment3.showSuccess. It gets there through the StatusQueryDialogCallback
 * that created the task.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.Context;

import app.payment.PaymentRequestTask;

class StatusQueryTask extends PaymentRequestTask {
    final StatusQueryDialogCallback owner;

    StatusQueryTask(StatusQueryDialogCallback owner, Context context, String hkOrderNo, Double totalAmount) {
        super(context, hkOrderNo, totalAmount);
        this.owner = owner;
    }

    @Override
    protected void onPaymentSuccess(String orderNo, String paymentAmount, int paymentTransStatus) {
        owner.fragment.showSuccess(orderNo,paymentAmount,paymentTransStatus);
    }
}
