/*
 * Shows a scan result screen. When the launching intent carries extras, it sizes the image view
 * from the "width" and "height" extras with fixed dip margins, shows the "result" text, and
 * decodes an optional encoded image byte array into the image view. Without extras, the layout is
 * left as inflated.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import scanner.R;

/**
 * 显示扫描结果界面
 */
public class ResultActivity extends Activity {

	private ImageView resultImage;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_result);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		resultImage = (ImageView) findViewById(R.id.result_image);
		resultText = (TextView) findViewById(R.id.result_text);

		if (extras != null) {
			int width = extras.getInt("width");
			int height = extras.getInt("height");
			// Width and height are used as raw pixel sizes; a missing key yields 0 from getInt.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			// Converts dip to pixels for the current screen, e.g. 30 dip at density 2.0 gives 60
			// px; the cast truncates any fraction.
			params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
			params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
			params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
			resultImage.setLayoutParams(params);
			String text = extras.getString("result");
			resultText.setText(text);
			byte[] bitmapByte = extras.getByteArray("barcode_bitmap");
			Bitmap bitmap = null;
			if (bitmapByte != null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, null);
				// Replaces the decoded bitmap with a mutable RGB_565 copy.
				bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
			}
			// When no image bytes were sent, bitmap stays null, which clears the image view.
			resultImage.setImageBitmap(bitmap);
		}

	}

}
