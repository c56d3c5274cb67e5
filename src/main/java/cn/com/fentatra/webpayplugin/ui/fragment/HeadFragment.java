/*
 * Shows a header with a POS settings icon: a tap swaps in SettingPosFragment1 through
 * FragmentUtils, and a long press turns on logging in LogUtils, LogHelper and L.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fentatra.webpaypluginapi.R;

import app.ui.FragmentUtils;
import app.ui.LogUtils;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

public class HeadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Assigned in onCreateView, so hideIcon and showIcon only work once the view has been created.
     */
    private ImageView settingIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_head, null);
        settingIcon = (ImageView) view.findViewById(R.id.iv_setting_pos);
        settingIcon.setOnClickListener(this);
        settingIcon.setOnLongClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(), new SettingPosFragment1(), true, true);
    }

    public void hideIcon() {
        settingIcon.setVisibility(View.GONE);
    }

    public void showIcon() {
        settingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View view) {

        LogUtils.setEnabled(true);
        LogHelper.setLOG_SWITCH(true);
        L.setLog(true);
        // Returning false leaves the long press unconsumed, so Android still performs the click on
        // release and the settings screen opens as well.
        return false;
    }
}
