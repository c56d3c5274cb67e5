/*
 * Builds decode hints from a format-type flag, and when started runs a looper that owns a
 * DecodeHandler created with those hints. Other threads get that handler through getHandler, which
 * blocks on a latch until run has created it. The hints are built only in the constructor, so the
 * set of formats stays the same for the life of the thread.
 */
package barcode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public class DecodeThread extends Thread {

    /**
     * DecodeHandler stores the JPEG thumbnail bytes under this key in the success message's
     * bundle.
     */
    public static final String BARCODE_BITMAP_KEY = "barcode_bitmap";
    public static final int FORMATS_1D = 0x100;
    public static final int FORMATS_2D = 0x200;
    /**
     * FORMATS_ALL equals FORMATS_1D combined with FORMATS_2D, but the constructor compares with
     * ==. Only these three exact values add formats, and any other value leaves just AZTEC and
     * PDF_417.
     */
    public static final int FORMATS_ALL = 0x300;

    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReady;

    public DecodeThread(CaptureActivity activity,
                        int decodeBarcodeType) {

        this.activity = activity;
        handlerReady = new CountDownLatch(1);

        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        Collection<BarcodeFormat> decodingFormats = new ArrayList<BarcodeFormat>();
        // AZTEC and PDF_417 are added whatever the requested type.
        decodingFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
        decodingFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));


        if (decodeBarcodeType == FORMATS_1D) {
            decodingFormats.addAll(DecodeFormats.oneDFormats());
        } else if (decodeBarcodeType == FORMATS_2D) {
            decodingFormats.addAll(DecodeFormats.twoDFormats());
        } else if (decodeBarcodeType == FORMATS_ALL) {
            decodingFormats.addAll(DecodeFormats.oneDFormats());
            decodingFormats.addAll(DecodeFormats.twoDFormats());
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodingFormats);
    }

    /**
     * Blocks until run has counted the latch down. If the wait is interrupted, this returns the
     * current field, which may still be null, and does not restore the interrupt flag.
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // Looper.prepare must come before the handler is created so that the handler binds to this
        // thread's looper. countDown follows the assignment so that waiting callers see the
        // handler. loop then blocks until the handler quits it.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerReady.countDown();
        Looper.loop();
    }

}
