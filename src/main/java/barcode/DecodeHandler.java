/*
 * Runs on the decode thread's looper and handles decode messages that carry a camera preview frame
 * as a byte array in obj. Each frame is rotated a quarter turn, cropped to the activity's crop
 * rectangle, binarized and passed to a multi-format reader. The outcome goes back to the
 * activity's handler, either as a succeeded message with the result and a JPEG thumbnail in its
 * bundle or as a failed message. Any other message type stops handling and quits the looper, and
 * messages after that are ignored.
 */
package barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Decodes camera preview frames and reports the outcome to the capture activity's handler.
 *
 * @see CaptureActivity
 * @see DecodeThread
 */
public class DecodeHandler extends Handler {

    private final MultiFormatReader reader;
    private final CaptureActivity activity;
    /**
     * Cleared by the first message that is not a decode request, so decode messages still queued
     * behind it return at once.
     */
    private boolean running = true;

    public DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        // The hints are set once here and reused for every frame, because decodeWithState keeps
        // them across calls.
        reader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == scanner.R.id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else {
            running = false;
            Looper.myLooper().quit();
        }
    }

    /**
     * Decode a frame
     *
     * @param data   the frame data
     * @param width  uncropped frame width
     * @param height uncropped frame height
     */
    private void decodeFrame(byte[] data, int width, int height) {
        // Rotate the frame by 90 degrees
        Camera.Size size = activity.getCameraManager().getPreviewSize();
        // The rotation is sized from the camera preview size, not from the width and height
        // arguments. The loop writes only indices 0 to width*height-1 and leaves the rest of the
        // array zero. Source pixel (x, y) moves to row x, column height-1-y of a frame that is
        // height pixels wide. For a 4x2 frame, (0,0) lands at index 1 and (3,1) at index 6.
        byte[] rotateData = new byte[data.length];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++)
                rotateData[x * size.height + size.height - y - 1] = data[x + y * size.width];
        }
        // Swap width and height to match the rotated frame
        int tmp = size.width;
        // After the swap, width and height describe the rotated frame, and createSource needs that
        // to index rows correctly.
        size.width = size.height;
        size.height = tmp;

        Result rawResult = null;
        PlanarYUVLuminanceSource source = createSource(rotateData, size.width, size.height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // A ReaderException means no barcode was found in this frame, which leaves
                // rawResult null so that a failed message is sent.
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                // The reader is reset after every attempt, whether it succeeded or failed, so that
                // no state carries into the next frame.
                reader.reset();
            }
        }

        // If the activity has no handler, the outcome is dropped and no message is sent.
        Handler handler = activity.getHandler();
        if (rawResult != null) {
            if (handler != null) {
                Message message = Message.obtain(handler, scanner.R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                addThumbnail(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                Message message = Message.obtain(handler, scanner.R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }

    /**
     * Renders the cropped luminance region as grayscale ARGB pixels, compresses them to JPEG at
     * quality 50 and stores the bytes under BARCODE_BITMAP_KEY.
     */
    private static void addThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray(DecodeThread.BARCODE_BITMAP_KEY, out.toByteArray());
    }

    /**
     * The crop rectangle is read in the coordinates of the rotated frame and has to fit inside
     * width by height, or the luminance source rejects it. A null rectangle returns null, and
     * decodeFrame then skips decoding and reports failure.
     */
    public PlanarYUVLuminanceSource createSource(byte[] data, int width, int height) {
        Rect rect = activity.getCropRect();
        if (rect == null) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
