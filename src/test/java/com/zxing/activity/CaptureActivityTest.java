package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J22: camera preview frames go through DecodeThread/DecodeHandler; a frame without a code asks for
 * the next frame, a frame with the customer's code ends with RESULT_OK and extra "result".
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void previewFramesDecodeToResult() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(scanner.R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		CameraManager manager = activity.getCameraManager();
		Camera camera = ReflectionHelpers.getField(manager, "camera");
		assertNotNull(camera);
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = manager.getPreviewSize();

		// a blank frame: decode fails and the next frame is requested
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 0xFF);
		shadowOf(camera).invokePreviewCallback(blank);
		assertEquals(null, ReflectionHelpers.getField(manager, "previewHandler"));
		for (int i = 0; i < 500 && ReflectionHelpers.getField(manager, "previewHandler") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(ReflectionHelpers.getField(manager, "previewHandler"));
		assertFalse(activity.isFinishing());

		String code = "134567890123456789";
		shadowOf(camera).invokePreviewCallback(frameWithQr(code, size.width, size.height));
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(code, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	// NV21 frame: luminance plane with a QR code in the middle, chroma left at 0
	private static byte[] frameWithQr(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) / 2;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 0xFF);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (matrix.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}
}
