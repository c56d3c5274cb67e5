package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class OrderQueryClickListener implements DialogInterface.OnClickListener {
    final OrderInformationFragment fragment;

    OrderQueryClickListener(OrderInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button starts a new WxScanSearchTask; orderData must be non-null because its order
        // number is the argument.
        fragment.new WxScanSearchTask().execute(fragment.orderData.getHKOrderNo());
    }
}
