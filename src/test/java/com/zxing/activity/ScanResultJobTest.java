/*
 * Launches ResultActivity with decoded text, a PNG of a captured image and a target width and
 * height. It checks that the text view shows the decoded text. It also checks that the image view
 * is sized by the width and height extras and shows the decoded bitmap at the bitmap's own size.
 * Native graphics mode means the PNG is really encoded and decoded, so pixels can be read back.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** J21: the scan result screen shows the decoded text and the captured image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanResultJobTest {

	@Test
	public void showsDecodedTextAndImage() {
		// A solid red 40x20 bitmap: after the PNG round trip, its size and the colour of any pixel
		// identify it.
		Bitmap captured = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		captured.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		captured.compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		intent.putExtra("result", "130012345678901234");
		intent.putExtra("barcode_bitmap", png.toByteArray());
		// These extras set the image view's layout size, not the bitmap's, which stays 40x20 as
		// asserted below.
		intent.putExtra("width", 300);
		intent.putExtra("height", 200);
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

		assertEquals("130012345678901234",
				((TextView) activity.findViewById(scanner.R.id.result_text)).getText().toString());
		ImageView image = (ImageView) activity.findViewById(scanner.R.id.result_image);
		assertEquals(300, image.getLayoutParams().width);
		assertEquals(200, image.getLayoutParams().height);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertNotNull(shown);
		assertEquals(40, shown.getWidth());
		assertEquals(20, shown.getHeight());
		// Pixel (5,5) lies inside the 40x20 image, and PNG is lossless, so the exact red must
		// survive.
		assertEquals(Color.RED, shown.getPixel(5, 5));
	}
}
