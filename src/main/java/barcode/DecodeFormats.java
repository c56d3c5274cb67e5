/*
 * Supplies the barcode formats to decode, split into linear formats and the two matrix formats, QR
 * Code and Data Matrix.
 */
package barcode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * 一维码与二维码的解码格式
 */
public final class DecodeFormats {

	private DecodeFormats() {
	}

	/**
	 * Each call builds a new EnumSet, so a caller may change the returned set without affecting
	 * other callers.
	 */
	public static Collection<BarcodeFormat> oneDFormats() {
		return EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
				BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
				BarcodeFormat.ITF, BarcodeFormat.CODABAR);
	}

	public static Collection<BarcodeFormat> twoDFormats() {
		return EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);
	}
}
