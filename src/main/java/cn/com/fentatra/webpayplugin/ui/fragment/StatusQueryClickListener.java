package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class StatusQueryClickListener implements DialogInterface.OnClickListener {
    final OrderInformationFragment fragment;

    StatusQueryClickListener(OrderInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button starts a new ZfbScanSearchTask; orderData must be non-null because its order number
        // is the argument.
        fragment.new ZfbScanSearchTask().execute(fragment.orderData.getHKOrderNo());
    }
}
