/*
 * Stands in for the device's camera and display around Robolectric's Camera and SurfaceView shadows:
 * the preview surfaces of a screen appear as the system would create them, and the camera that the
 * app opened delivers preview frames (NV21) that show a given text as a QR code.
 */
package stubs.camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraStandIn {

	/** Creates each preview surface below root, calling the callbacks the app added to its holder. */
	public static void showSurfaces(View root) {
		if (root instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		} else if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				showSurfaces(g.getChildAt(i));
			}
		}
	}

	/** One preview frame of the camera, showing text as a QR code, to the app's preview callback. */
	public static void deliverFrame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frameWithQr(text, size.width, size.height));
	}

	// NV21 frame: luminance plane with a QR code in the middle, chroma left at 0
	public static byte[] frameWithQr(String text, int width, int height) throws Exception {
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
