/*
 * Encodes text as a QR matrix requested at 380 by 380 and paints it into an ARGB_8888 bitmap. It
 * throws WriterException when encoding fails.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeEncoder {

	public Bitmap generateQrCode(String contents) throws WriterException {

		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE, 380,
				380);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int pixels[] = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only set modules are written, as opaque black; the rest keep the array default
				// 0, which is fully transparent.
				if (matrix.get(x, y))
					pixels[y * width + x] = Color.BLACK;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
