/*
 * Subclass of ImageUploadTask whose success hook clears the saved failed order number in
 * UserPrefs, then passes the formatted amount, order number and page count to the owning
 * SaleFragment.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.support.v4.app.Fragment;

import app.btsettings.UserPrefs;
import app.payment.ImageUploadTask;

/**
 * 签购单上传，成功后清除待上传订单并显示交易成功界面
 */
class UploadTask extends ImageUploadTask {
	final SaleFragment owner;

	UploadTask(SaleFragment owner, Fragment fragment, String directory, String fileName) {
		super(fragment, directory, fileName);
		this.owner = owner;
	}

	@Override
	protected void onUploadSuccess() {
		new UserPrefs(owner.getActivity()).setOrdernoFail("").save();
		// The CUP amount string is read as hundredths, so "1234" becomes 12.34 before the owner's
		// amountFormat formats it.
		String amount = owner.amountFormat.format(Double.valueOf(owner.orderData.getCUPData().GetCUPAmount()) / 100.00);
		owner.showSuccess(amount, owner.orderData.getHKOrderNo(), owner.getPageCount());
	}
}
