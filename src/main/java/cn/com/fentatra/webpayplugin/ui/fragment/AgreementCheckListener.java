package cn.com.fentatra.webpayplugin.ui.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

class AgreementCheckListener implements View.OnClickListener {
    private final RadioButton agreeCheckBox;
    private final String hkOrderNo;
    final OrderInformationFragment fragment;

    AgreementCheckListener(OrderInformationFragment fragment, RadioButton agreeCheckBox, String hkOrderNo) {
        this.fragment = fragment;
        this.agreeCheckBox = agreeCheckBox;
        this.hkOrderNo = hkOrderNo;
    }

    @Override
    public void onClick(View view) {
        // Only a checked agreement closes the dialog and starts SignContractTask for this order.
        // Otherwise a short toast asks the user to agree, and nothing else happens.
        if(agreeCheckBox.isChecked()){
            fragment.agreementDialog.dismiss();

            fragment.new SignContractTask(hkOrderNo).execute();
        }
        else{
            Toast.makeText(fragment.context,"请同意协议，否则无法继续操作。",Toast.LENGTH_SHORT).show();
        }
    }
}
