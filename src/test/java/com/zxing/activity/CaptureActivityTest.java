package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import cn.com.fentatra.webpayplugin.ui.JobHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.camera.CameraStandIn;

/**
 * J22: camera preview frames go through DecodeThread/DecodeHandler; a frame without a code asks for
 * the next frame, a frame with the customer's code ends with RESULT_OK and extra "result".
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void previewFramesDecodeToResult() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		CameraStandIn.showSurfaces(activity.getWindow().getDecorView());
		Camera camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
		CameraManager manager = activity.getCameraManager();
		assertNotNull(camera);
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = manager.getPreviewSize();

		// a blank frame: decode fails and the next frame is requested
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 0xFF);
		shadowOf(camera).invokePreviewCallback(blank);
		assertEquals(null, ReflectionHelpers.getField(manager, "previewHandler"));
		JobHost.settle(500, 10, () -> ReflectionHelpers.getField(manager, "previewHandler") != null);
		assertNotNull(ReflectionHelpers.getField(manager, "previewHandler"));
		assertFalse(activity.isFinishing());

		String code = "134567890123456789";
		CameraStandIn.deliverFrame(camera, code);
		JobHost.settle(500, 10, () -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(code, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
