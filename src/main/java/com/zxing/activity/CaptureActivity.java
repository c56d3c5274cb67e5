/*
 * Runs the scan screen: once the preview surface exists, it opens the camera, starts a
 * DecodeThread and asks for one preview frame at a time. A decode_failed message reaching
 * CaptureHandler requests the next frame, and decode_succeeded returns the text and finishes.
 * onPause undoes the setup so that onResume can start again. hasSurface persists between the two
 * because the surface has its own lifecycle.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import barcode.DecodeThread;

import com.google.zxing.Result;

import java.io.IOException;

import scanner.R;

/**
 * 扫码界面：摄像头预览帧交给 DecodeThread 解码，成功后以 "result" 返回扫描内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CameraManager cameraManager;
	private DecodeThread decodeThread;
	private Handler handler;
	private Rect cropRect;
	private SurfaceView scanPreview;
	private View scanContainer;
	private View scanCropView;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
		scanContainer = findViewById(R.id.capture_container);
		scanCropView = findViewById(R.id.capture_crop_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager on each resume, since onPause closed the previous one.
		cameraManager = new CameraManager();
		// A surface that survived the pause will not call surfaceCreated again, so the camera is
		// started here directly.
		if (hasSurface) {
			initCamera(scanPreview.getHolder());
		} else {
			scanPreview.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// decodeThread is set only after initCamera succeeds, so stopping the preview and the
		// thread is skipped when the camera never opened.
		if (decodeThread != null) {
			cameraManager.stopPreview();
			// Asks the decode thread to quit through its own handler, then waits at most 500 ms;
			// an interrupted wait just carries on.
			Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
			try {
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				// continue
			}
			decodeThread = null;
		}
		if (handler != null) {
			// Results already queued for the old handler are dropped so that they cannot act after
			// the pause.
			handler.removeMessages(R.id.decode_succeeded);
			handler.removeMessages(R.id.decode_failed);
			handler = null;
		}
		// Runs even when the preview never started.
		cameraManager.closeDriver();
		// While the surface still exists the callback stays registered, so surfaceDestroyed can
		// still clear hasSurface.
		if (!hasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Stops a second setup when hasSurface is already true.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// A running decode thread means the camera is already set up.
		if (decodeThread != null) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
			return;
		}
		// initCrop needs the preview size, so it must come after openDriver has read the
		// parameters.
		initCrop();
		handler = new CaptureHandler();
		decodeThread = new DecodeThread(this, DecodeThread.FORMATS_ALL);
		decodeThread.start();
		// The preview starts only after the decode thread exists, because requestFrame sends
		// frames to that thread's handler.
		cameraManager.startPreview();
		requestFrame();
	}

	final void requestFrame() {
		if (decodeThread != null) {
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * 扫描框在预览中的位置换算到旋转后的预览帧上；取不到时用整帧
	 */
	private void initCrop() {
		Camera.Size size = cameraManager.getPreviewSize();
		// 预览帧旋转90度后宽高互换
		int frameWidth = size.height;
		int frameHeight = size.width;
		cropRect = new Rect(0, 0, frameWidth, frameHeight);
		if (scanContainer == null || scanCropView == null
				|| scanContainer.getWidth() == 0 || scanContainer.getHeight() == 0) {
			return;
		}
		int[] containerLocation = new int[2];
		int[] cropLocation = new int[2];
		scanContainer.getLocationInWindow(containerLocation);
		scanCropView.getLocationInWindow(cropLocation);
		// Offsets are scaled from container pixels to frame pixels: a crop 100 px right in a 720
		// px wide container maps to 100*480/720 = 66 in a 480 wide frame, with integer division
		// truncating.
		int left = (cropLocation[0] - containerLocation[0]) * frameWidth / scanContainer.getWidth();
		int top = (cropLocation[1] - containerLocation[1]) * frameHeight / scanContainer.getHeight();
		int width = scanCropView.getWidth() * frameWidth / scanContainer.getWidth();
		int height = scanCropView.getHeight() * frameHeight / scanContainer.getHeight();
		Rect rect = new Rect(left, top, left + width, top + height);
		// intersect clips the rect to the frame; a rect that is empty or lies outside the frame
		// leaves the whole frame in use.
		if (width > 0 && height > 0 && rect.intersect(cropRect)) {
			cropRect = rect;
		}
	}

	private void handleDecode(Result rawResult) {
		Intent data = new Intent();
		data.putExtra("result", rawResult.getText());
		setResult(RESULT_OK, data);
		finish();
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public Handler getHandler() {
		return handler;
	}

	public Rect getCropRect() {
		return cropRect;
	}

	/**
	 * Created in initCamera on the UI thread, so its messages are handled there.
	 */
	class CaptureHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode_succeeded) {
				handleDecode((Result) message.obj);
			} else if (message.what == R.id.decode_failed) {
				// 本帧未识别，继续取下一帧
				requestFrame();
			}
		}
	}

}
