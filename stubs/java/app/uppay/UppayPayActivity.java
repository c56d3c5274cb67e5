/*
 * Stand-in for the UnionPay payment plugin's own pay screen: shows the transaction number (tn)
 * and lets the user choose the outcome; finishes with the extra "pay_result" = success / fail /
 * cancel (back key = cancel). Declared in the manifest as app.uppay.UppayPayActivity.
 */
package app.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UppayPayActivity extends Activity {

	static final String EXTRA_TN = "tn";
	static final String EXTRA_MODE = "mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tnView = new TextView(this);
		tnView.setText("银联支付 tn: " + getIntent().getStringExtra(EXTRA_TN));
		layout.addView(tnView);
		layout.addView(button("支付成功", "success"));
		layout.addView(button("支付失败", "fail"));
		layout.addView(button("取消", "cancel"));
		setContentView(layout);
	}

	private Button button(String label, final String result) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(result);
			}
		});
		return button;
	}

	@Override
	public void onBackPressed() {
		finishWith("cancel");
	}

	private void finishWith(String result) {
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
