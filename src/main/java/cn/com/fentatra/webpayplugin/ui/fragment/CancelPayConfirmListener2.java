/*
 * Same chain as CancelPayConfirmListener, but it uses the "2" listeners. Here "yes" leads to the
 * hotline notice and "no" returns to the fragment's pay-confirm dialog instead of the pay-failed
 * one.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

import app.ui.DialogUtils;

class CancelPayConfirmListener2 implements DialogInterface.OnClickListener {
    final OrderInformationFragment fragment;

    CancelPayConfirmListener2(OrderInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DialogUtils.showConfirm(fragment.context, "提示", "请问是否取消支付?", "是", new ContactHotlineListener2(this), "否", new CancelPayNoListener2(this));
    }
}
