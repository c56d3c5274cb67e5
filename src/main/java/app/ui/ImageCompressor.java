/*
 * Shrinks bitmaps by decoding with a sample size and by lowering JPEG quality until the encoded
 * data is at most 30 KB. loadScaledBitmap reads a file's bounds, samples it and passes the result
 * to compressToSize. scaleDownBitmap first re-encodes at quality 50 when the full-quality JPEG
 * passes 1 MB, then samples and compresses the same way. Each returns a bitmap decoded from the
 * final JPEG bytes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageCompressor {

	/**
	 * 逐步降低JPEG质量，把bitmap压缩到30KB以下
	 */
	public Bitmap compressToSize(Bitmap bitmap) {
		// 定义ByteArrayOutputStream 作为output stream
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, os);

		int quality = 100;
		// Sizes are counted in whole KB, so 31,743 bytes counts as 30 and ends the loop. The first
		// pass repeats quality 100, and after the quality-0 pass the loop stops however large the
		// data is.
		while (os.toByteArray().length / 1024 > 30 && quality >= 0) {
			os.reset();
			bitmap.compress(CompressFormat.JPEG, quality, os);

			quality -= 10;
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null,
				null);
	}

	/**
	 * 按采样率从文件加载图片，再压缩到指定大小以下
	 */
	public Bitmap loadScaledBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;

		int w = options.outWidth;
		int h = options.outHeight;

		int sampleSize = 1;
		// For 2000x1000, 2000/480 gives 4. A square image, a landscape one up to 480 wide, or a
		// portrait one up to 800 tall keeps 1.
		if (w > h && w > 480) {
			sampleSize = (int) (((float) options.outWidth) / 480.0f);
		} else if (w < h && h > 800) {
			sampleSize = (int) (((float) options.outHeight) / 800.0f);
		}

		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

		return this.compressToSize(
				BitmapFactory.decodeFile(imagePath, options));
	}

	/**
	 * 压缩一个太大的bitmap
	 */
	public Bitmap scaleDownBitmap(Bitmap cameraBitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		cameraBitmap.compress(CompressFormat.JPEG, 100, os);

		// 如果上述压缩小于1M，那么这时只压缩尺寸，不进行图片压缩
		if (os.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩
			os.reset();// 清空输出流
			cameraBitmap.compress(CompressFormat.JPEG, 50, os);// 以质量50重新压缩，把压缩后的数据存放到os中
		}

		ByteArrayInputStream is = new ByteArrayInputStream(
				os.toByteArray());

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		options.inJustDecodeBounds = false;

		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		if (w > h && w > 480) {
			sampleSize = (int) (((float) options.outWidth) / 480.0f);
		} else if (w < h && h > 800) {
			sampleSize = (int) (((float) options.outHeight) / 800.0f);
		}
		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

		return this
				.compressToSize(BitmapFactory.decodeStream(new ByteArrayInputStream(
						os.toByteArray()), null, options));
	}

}
