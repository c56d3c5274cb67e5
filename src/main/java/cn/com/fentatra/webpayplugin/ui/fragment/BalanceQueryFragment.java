/*
 * Shows the balance query screen, and each press of its button starts a new Bluetooth print flow
 * for the host activity.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.printflow.BluetoothPrintFlow;
import cn.com.fentatra.webpaypluginapi.R;

/**
 * 余额查询界面：刷卡输密后由机具显示余额
 */
public class BalanceQueryFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root size attributes are not resolved
		// against the container.
		View contentView = inflater.inflate(R.layout.fragment_balancequery, null);
		Button queryButton = (Button) contentView.findViewById(R.id.btn_balancequery);
		queryButton.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		new BluetoothPrintFlow(getActivity()).startPrint();
	}

}
