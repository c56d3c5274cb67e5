/*
 * Renders views into bitmaps and writes bitmaps to JPEG files. captureWindow takes the decor
 * view's drawing cache and cuts off the status bar, while captureLayout draws a LinearLayout into
 * a bitmap sized from its children. Both save methods create missing directories and the file,
 * then write at JPEG quality 30; the scaled one first shrinks the image to at most 600 pixels
 * tall. compressAndSample and compressToSizeLimit repeat ImageCompressor's sampling and quality
 * loop with a 100 KB limit.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtils {

	/**
	 * 利用绘图缓存截取窗口内容（去掉状态栏）
	 */
	public static Bitmap captureWindow(Window window) {
		View view = window.getDecorView();

		int width = view.getWidth();
		int height = view.getHeight();
		System.out.println(width);
		System.out.println(height);

		Bitmap.createBitmap(width, height, Config.ARGB_8888);
		view.setDrawingCacheEnabled(true);
		Bitmap b2 = view.getDrawingCache();

		// 获得状态栏高度
		Rect frame = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible display frame starts below the status bar, so its top serves as the bar's
		// height.
		int statusBarHeight = frame.top;

		b2 = Bitmap.createBitmap(b2, 0, statusBarHeight, width, height - statusBarHeight);
		view.setDrawingCacheEnabled(false);
		return b2;
	}

	/**
	 * 把LinearLayout的内容绘制成图片，高度为内边距与各子元素高度及外边距之和
	 */
	public static Bitmap captureLayout(LinearLayout layout) {
		// Example: padding of 10 and 10, with children 100 and 50 tall that each have margins of 5
		// and 5, gives 20 + 150 + 20 = 190.
		int height = 0;
		height += (layout.getPaddingTop() + layout.getPaddingBottom());
		for (int i = 0; i < layout.getChildCount(); i++) {
			height += layout.getChildAt(i).getHeight();
			// Each child's params must be LinearLayout.LayoutParams, otherwise this cast throws.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
					.getChildAt(i).getLayoutParams();
			height += (params.topMargin + params.bottomMargin);
		}
		System.out.println(height);
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), height, Config.ARGB_8888);
		// 利用bitmap生成画布
		Canvas canvas = new Canvas(bitmap);
		// 把view中的内容绘制到画布上
		layout.draw(canvas);
		return bitmap;
	}

	/**
	 * 有压缩：高度超过600时先等比缩放再保存
	 */
	public static boolean saveBitmapScaled(String filePath, Bitmap bitmap) {
		boolean result = false;
		try {
			FileOutputStream fos;
			// A path without "/" gives -1 here, so substring throws and the catch returns false.
			int index = filePath.lastIndexOf("/");
			File file = new File(filePath.substring(0, index));
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(filePath);
			float scaleAmount = 1f;
			// A 1000x1200 bitmap gets 600/1200 = 0.5 and is written as 500x600; a height of 600 or
			// less keeps scale 1.
			if (bitmap.getHeight() > 600) {
				scaleAmount = 600f / (bitmap.getHeight());
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleAmount, scaleAmount);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
			bitmap.compress(CompressFormat.JPEG, 30, fos);
			fos.flush();
			fos.close();
			// Only reached when every step succeeded; any exception leaves the result false.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same directory and file setup as saveBitmapScaled but writes the bitmap at its own
	 * size.
	 */
	public static boolean saveBitmap(String filePath, Bitmap bitmap) {
		boolean result = false;
		try {
			FileOutputStream fos;
			int index = filePath.lastIndexOf("/");
			File file = new File(filePath.substring(0, index));
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(filePath);
			bitmap.compress(CompressFormat.JPEG, 30, fos);
			fos.flush();
			fos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Bitmap compressAndSample(Bitmap cameraBitmap) {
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
		// This pass only fills outWidth and outHeight and consumes is, so the real decode below
		// reads a new stream over the same bytes.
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

		return compressToSizeLimit(
				BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, options));
	}

	/**
	 * 逐步降低JPEG质量，把bitmap压缩到100KB以下
	 */
	private static Bitmap compressToSizeLimit(Bitmap bitmap) {
		// 定义ByteArrayOutputStream 作为output stream
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, os);

		int quality = 100;
		// Stops once the data is at most 100 KB, counted in whole KB, or once quality drops below
		// 0 after the quality-0 pass.
		while (os.toByteArray().length / 1024 > 100 && quality >= 0) {
			os.reset();
			bitmap.compress(CompressFormat.JPEG, quality, os);

			quality -= 10;
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null,
				null);
	}
}
