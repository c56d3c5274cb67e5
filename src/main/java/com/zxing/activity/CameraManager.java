/*
 * Owns one Camera and its parameters, and every method except getPreviewSize is synchronized on
 * this object. Calls go openDriver, startPreview, then requestPreviewFrame once for each frame
 * wanted; stopPreview then closeDriver shut it down. Each request registers a one-shot callback,
 * so a request delivers at most one frame, to the handler and message stored when the request was
 * made.
 */
package com.zxing.activity;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理：打开摄像头，预览，按帧取图交给解码线程
 */
public class CameraManager {

	private Camera camera;
	private Camera.Parameters parameters;
	private boolean previewing;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The handler is cleared before sending, so a stray callback after one delivery sends
			// nothing until the next request.
			Handler handler = previewHandler;
			previewHandler = null;
			Camera.Size size = getPreviewSize();
			if (handler != null && size != null) {
				// arg1 and arg2 carry the camera's preview width and height before any rotation.
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera, and that case
			// becomes an IOException here.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("摄像头不可用");
			}
			// Parameters are read only at first open; later calls reuse them.
			parameters = camera.getParameters();
		}
		camera.setPreviewDisplay(holder);
		// 竖屏预览
		camera.setDisplayOrientation(90);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			// Clearing the field lets a later openDriver open the camera again, while the
			// parameters are kept.
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览图，以 message 发给 handler（obj 为 YUV 数据）
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 每次返回新的对象（解码线程会交换它的宽高）
	 */
	public Camera.Size getPreviewSize() {
		Camera.Parameters p = parameters;
		return p == null ? null : p.getPreviewSize();
	}

}
