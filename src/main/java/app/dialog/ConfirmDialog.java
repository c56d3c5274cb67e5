/*
 * Shows a message with a submit button and an optional cancel button from R.layout.dialog_display.
 * Call the chainable setListener and setShowCancel before the first show, because onCreate reads
 * showCancel only once, when the view is built. Clicking either button dismisses the dialog and
 * then notifies the listener if one is set. The submit callback receives this dialog as its
 * DialogInterface.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.fentatra.webpaypluginapi.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private String message;

	private Button submitButton;

	private Button cancelButton;

	private TextView messageView;

	private ConfirmListener listener;

	/**
	 * Read only in onCreate, so changing it after the dialog was first shown leaves the cancel
	 * button's visibility as it was.
	 */
	private boolean showCancel = false;

	private Context context;



	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ConfirmDialog setListener(ConfirmListener listener) {
		this.listener = listener;
		return this;
	}

	public ConfirmDialog(Context context, boolean cancelable,
						 OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public ConfirmDialog(Context context) {
		this(context, R.style.dialog_display_Theme);
	}

	public ConfirmDialog setShowCancel(boolean b) {
		this.showCancel = b;
		return this;
	}

	/**
	 * Resolves the string resource through the context that each constructor stores.
	 */
	public void showMessageRes(int i ){
		showMessage(context.getString(i));
	}

	/**
	 * 保存要显示的内容并显示对话框，内容在onCreate中设置到界面上，界面已创建时直接更新。
	 */
	public void showMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_display);
		messageView = (TextView) findViewById(R.id.tv_content);
		// 提交按钮
		submitButton = (Button) findViewById(R.id.submit_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		if (showCancel) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		
		setTitle("提示");
		// Null when show() was called without showMessage, in which case the layout's own text
		// stays.
		if (message != null) {
			messageView.setText(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			this.dismiss();
			if (listener != null) {
				listener.onSubmitClick(this);
			}
			break;
		case R.id.cancel_button:
			this.dismiss();
			if (listener != null) {
				listener.onCancelClick();
			}
			break;
		default:
			break;
		}
		this.dismiss();
	}



	public interface ConfirmListener {
		void onSubmitClick(DialogInterface dialog);
		void onCancelClick();

	}

	/**
	 * Both callbacks are empty, so a caller overrides only the one it needs.
	 */
	public static class ConfirmListenerAdapter implements ConfirmListener {

		@Override
		public void onSubmitClick(DialogInterface dialog) {
		}

		@Override
		public void onCancelClick() {
		}

	}

}
