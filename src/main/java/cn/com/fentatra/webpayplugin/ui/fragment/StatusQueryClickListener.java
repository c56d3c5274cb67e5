package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.DialogInterface;

class StatusQueryClickListener implements DialogInterface.OnClickListener {
    final OrderInformationFragment fragment;

    StatusQueryClickListener(OrderInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button starts a new StatusTask; orderData must be non-null because its order number
        // is the argument.
        fragment.new StatusTask().execute(fragment.orderData.getHKOrderNo());
    }
}
