/*
 * Turns DownloadThread's three message codes into UI on this handler's looper. Progress moves the
 * bar, done swaps the bar for a non-cancellable install-or-exit prompt, and error shows an
 * exit-only dialog kept in alertDialog so onDestroy can dismiss it.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

	final UpdateVesrion owner;

	UpdateHandler(UpdateVesrion owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UpdateVesrion.MSG_DOWNLOAD_PROGRESS:
			int progress = owner.downloadedBytes;
			// Percentage from the shared counters, e.g. 51200 of 204800 bytes gives 25; the long
			// multiply keeps large files from overflowing int.
			progress = (int) (owner.downloadedBytes * 100L / owner.contentLength);
			owner.progressDialog.setProgress(progress);
			break;
		case UpdateVesrion.MSG_DOWNLOAD_DONE:
			owner.progressDialog.dismiss();
			new AlertDialog.Builder(owner).setCancelable(false).setTitle("安装").setMessage("是否覆盖安装金掌柜API")
					.setPositiveButton("安装", new UpdateInstallListener(this))
					.setNegativeButton("退出", new UpdateCancelDialogListener(this)).show();
			break;
		case UpdateVesrion.MSG_DOWNLOAD_ERROR:
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			owner.alertDialog = new AlertDialog.Builder(owner).setCancelable(false).setTitle("客户端更新错误")
					.setMessage("造成您的不便,我们深感抱歉,如需帮助,请您联系我们,谢谢 !")
					.setPositiveButton("退出", new UpdateErrorExitListener(this)).show();
			break;
		}
	};

}
