/*
 * Offers a newer build of the API app, downloads its APK over HTTP on a background thread, then
 * hands the file to the system installer or falls through to APIActivity. onCreate reads the
 * VerifyBean from the launch intent and shows the offer. UpdateStartListener starts
 * DownloadThread, which writes to external storage and posts progress, done or error codes that
 * UpdateHandler turns into dialogs. The thread and handler share downloadedBytes and
 * contentLength, and openApi forwards the same VerifyBean before finishing.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import cn.com.fentatra.webpayplugin.bean.VerifyBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateVesrion extends Activity {

	protected static final int MSG_DOWNLOAD_DONE = 0x108;
	protected static final int MSG_DOWNLOAD_PROGRESS = 0x109;
	protected static final int MSG_DOWNLOAD_ERROR = 0x110;
	private final int version = 1;
	private static final String KEY_VERIFY = "key_verify";
	private WindowManager windowManager;
	private VerifyBean verifyBean;
	AlertDialog alertDialog;
	private Handler handler;
	/**
	 * Running byte count, written on the download thread and read by UpdateHandler for the
	 * percentage.
	 */
	int downloadedBytes = 0;
	/**
	 * Entity length in bytes; it is negative when the server sends none, which the completion
	 * check accepts.
	 */
	long contentLength;
	ProgressDialog progressDialog;
	DownloadThread downloadThread;
	/**
	 * Download target at the external storage root; installApk opens the same path, and a failed
	 * download deletes it.
	 */
	private String apkPath = Environment.getExternalStorageDirectory()
			+ "/WebpayPluginAPI.apk";

	/**
	 * 启动升级界面
	 * 
	 * @param context
	 * @param verifyBean
	 */
	public static void start(Context context,VerifyBean verifyBean) {
		// The bean travels as a Serializable extra under KEY_VERIFY; with a null bean, onCreate
		// finishes straight away.
		Intent intent = new Intent(context, UpdateVesrion.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_VERIFY, verifyBean);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses dialogs still showing so their windows do not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		verifyBean = (VerifyBean) getIntent().getExtras().getSerializable(KEY_VERIFY);
		Log.v("update", "onCreate");
		windowManager = getWindowManager();
		handler = new UpdateHandler(this);
		// The offer appears only with a non-empty download URL; otherwise the activity closes
		// without opening the API screen.
		if ((verifyBean != null) && verifyBean.getDownUrl() != null&& !"".equals(verifyBean.getDownUrl())) {  
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("升级提示");
			builder.setMessage("检查到有新版本，确定是否更新！");
			builder.setPositiveButton("更新", new UpdateStartListener(this));
			builder.setNegativeButton("取消", new UpdateLaterListener(this));
			builder.show();
		} else {
			this.finish();
		}
	}

	/**
	 * 安装APK
	 */
	final void installApk() {
		Intent i = new Intent();
		// 执行动作
		i.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		i.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Request code 1 lets onActivityResult recognise the installer's return.
		startActivityForResult(i, 1);// i是跳转的Intent对象,1为请求标示
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the installer continues into the API screen; other results leave this
		// activity open.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			openApi();
		}
	}

	/**
	 * 跳转进入SDK智能刷卡器主界面
	 */
	final void openApi() {
		APIActivity.start(this,verifyBean);
		this.finish();
	}

	/**
	 * 退出更新
	 */
	final void exitUpdate() {
		this.finish();
	}

	class DownloadThread extends Thread {
		/**
		 * volatile so a cancel set from the dialog's thread is seen by the loop at its next read.
		 */
		private volatile boolean cancelled = false;

		@Override
		public void run() {
			String downloadUrl = verifyBean.getDownUrl();// 获取远程文件online地址
			HttpClient client = new DefaultHttpClient(); // 建立一个Client连接
			HttpGet get = new HttpGet(downloadUrl); // 连接到远程资源
			InputStream is = null;
			FileOutputStream fos = null;
			File file = null;
			try {
				// A non-200 status, missing or zero-length content and a short download each
				// become an IOException, all handled by the single catch below.
				HttpResponse response = client.execute(get); // 取得Http响应
				// 标准的响应码为200
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity(); // 请求内容
					contentLength = entity.getContentLength(); // 获得文件总大小
					is = entity.getContent();// 返回输入流
					if (is != null && contentLength != 0) {
						file = new File(apkPath);
						fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							if (cancelled) {
								throw new InterruptedException();
							}
							// Each buffer read of up to 1024 bytes posts one progress message, so
							// a 1 MB file sends at least 1024.
							downloadedBytes += len; // 收集接收文件的字节长度
							fos.write(buffer, 0, len);
							// 发送消息,通知更新进度
							handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
						}
						fos.flush();// 最终清空缓冲区中的数据
						if (fos != null) {
							fos.close();// 最终关闭流
						}
						// An unknown length accepts any complete stream; a known one must match
						// exactly, e.g. 204800 of 204800 bytes.
						if (contentLength < 0 || downloadedBytes == contentLength) {
							// 下载完成,发送消息,通知安装
							handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
						} else {
							throw new IOException("Incomplete download");
						}
					} else {
						throw new IOException("Empty content");
					}
				} else {
					throw new IOException("StatusCode!=200");
				}
			} catch (Exception e) {
				// A failure or cancel deletes the partial APK so no truncated file stays on
				// storage.
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
				if (file != null && file.exists()) {
					file.delete();
				}
			} finally {
				// Closes again for exceptions thrown before the in-try close; closing an already
				// closed stream has no effect.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		final void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}
}
