/*
 * Turns integer message codes into UI for MainActivity. Codes 1, 3, 4, 5 and 6 reveal the content
 * view and replace the current fragment, while 0 and 2 open a confirm dialog whose callbacks retry
 * or finish the activity. The fragments are built from activity fields read at handling time, so a
 * sender must set orderDataSupport, orderNo, decodedData or orderTime before posting the matching
 * code. Unlisted codes are ignored.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import app.dialog.ConfirmDialog;
import app.ui.FragmentUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.ui.fragment.BackoutFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.BalanceQueryFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.BianliduoFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.OrderInformationFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.POSPrintFragment;
import cn.com.fentatra.webpaypluginapi.R;


class MainHandler extends Handler {

	final MainActivity activity;

	MainHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages arriving once the activity is finishing are dropped, so no dialog or fragment
		// transaction targets a closing activity.
		if (activity.isFinishing()) {
			return;
		}
		FragmentManager fm = null;
		switch (msg.what) {
		// 重新加载订单
		case 0:
			// Code 0 prompts to reload the order; RetryCallback picks the query task from
			// payAuthority.
			ConfirmDialog confirmDialog = new ConfirmDialog(activity.context);
			confirmDialog.setShowCancel(true);
			confirmDialog
					.setListener(new RetryCallback(this))
					.showMessageRes(R.string.load_again);
			break;
		case 1:
			activity.showContent();
			// 默认显示订单详情
			fm = activity.getSupportFragmentManager();
			FragmentUtils.replaceFragment(fm, OrderInformationFragment.newInstance(activity.orderDataSupport, activity.payAuthority));
			break;
		// 设备连接
		case 2:
			// Code 2 puts the POS connection's current error text at the start of the prompt.
			ConfirmDialog confirmDialog2 = new ConfirmDialog(activity.context);
			confirmDialog2.setShowCancel(true);
			confirmDialog2
					.setListener(new ReloadCallback(this))
					.showMessage(WebpayPluginApplication.posConnection.getError() + "\n"+ "是否重新加载？");
			break;
		case 3:
			activity.showContent();
			fm = activity.getSupportFragmentManager();
			FragmentUtils.replaceFragment(fm, new BalanceQueryFragment());
			break;
		case 4:
			activity.showContent();
			fm = activity.getSupportFragmentManager();
			FragmentUtils.replaceFragment(fm, POSPrintFragment.newInstance(activity.orderNo, ""));// 打印
			break;
		case 5:
			activity.showContent();
			fm = activity.getSupportFragmentManager();
			FragmentUtils.replaceFragment(fm, BianliduoFragment.newInstance(activity.decodedData, activity.orderTime));
			break;
		case 6:
			activity.showContent();
			// Code 6 requires an OrderData in msg.obj; any other type throws ClassCastException.
			OrderData orderBean = (OrderData) msg.obj;
			FragmentUtils.replaceFragment(activity.getSupportFragmentManager(), BackoutFragment.newInstance(orderBean));
			break;
		}
	}

}
