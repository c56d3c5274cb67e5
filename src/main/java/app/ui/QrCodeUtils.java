/*
 * Turns a string into a QR code bitmap with opaque black modules on opaque white, either at a
 * given pixel size or at 250dp, converted through DensityUtils.dpToPx for both sides.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 用于显示二维码
 * 
 */
public class QrCodeUtils {

	/**
	 * 用字符串生成250dp大小的二维码
	 */
	public static Bitmap createQrCode(Context context, String conent) {
		return createQrCode(conent, DensityUtils.dpToPx(context, 250.0F), DensityUtils.dpToPx(context, 250.0F));
	}

	/**
	 * 用字符串生成二维码，失败时返回null
	 */
	public static Bitmap createQrCode(String content, int widthPix, int heightPix) {
		try {
			Hashtable<EncodeHintType, String> hints = new Hashtable<>();
			// Makes the encoder read the content's characters as UTF-8.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix,
					heightPix, hints);
			// The array follows the requested width and height rather than the matrix's own, and
			// it is filled row by row at index y * widthPix + x.
			int[] pixels = new int[widthPix * heightPix];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * widthPix + x] = 0xff000000;
					} else {
						pixels[y * widthPix + x] = 0xffffffff;
					}

				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}


}
