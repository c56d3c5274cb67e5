/*
 * Shows a dialog without a title bar, sized from the given width, that holds a touch signature pad
 * with clear, confirm and cancel buttons. The inner view keeps an offscreen bitmap with a red
 * rectangle drawn on it. Touch points are clamped into that rectangle and gathered into a path,
 * which is painted onto the bitmap when each stroke ends. Confirming repaints the rectangle white
 * and hands a copy of the bitmap to the callback. The view reads the dialog's width and window
 * layout params when it is built, so it can only be created after onCreate has set them.
 */
package signature;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.com.fentatra.webpaypluginapi.R;
import cn.com.fentatra.webpayplugin.listener.ResultCallback;

public class SignatureDialog extends Dialog {
    Context context;
    ResultCallback listener;
    SignatureView signatureView;

    WindowManager.LayoutParams layoutParams;

    static final int BLACK = Color.BLACK;
    static final int WHITE = Color.WHITE;
    private int width;
    private int height;

    public SignatureDialog(Context context, int width, int height, ResultCallback listener) {
        super(context);
        this.context = context;
        // Only 80 percent of the given width is kept, and onCreate derives the height from it. For
        // example, 1000 gives a dialog 800 wide and 960 tall.
        this.width = (int) (width * 0.80);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.dialog_paint);
        height = (int) (width * 1.20);
        layoutParams = getWindow().getAttributes();
        layoutParams.height = height;
        layoutParams.width = width;
        // The attributes must be applied before SignatureView is built, because initPaints sizes
        // its bitmap from layoutParams. An 800 by 960 window gives an 800 by 768 bitmap.
        getWindow().setAttributes(layoutParams);
        signatureView = new SignatureView(this.context);
        FrameLayout signaturePad = (FrameLayout) findViewById(R.id.tablet_view);
        signaturePad.addView(signatureView);
        signatureView.requestFocus();
        ((Button) findViewById(R.id.tablet_clear)).setOnClickListener(
                new ClearListener(this));

        ((Button) findViewById(R.id.tablet_ok)).setOnClickListener(
                new ConfirmListener(this));
        ((Button) findViewById(R.id.tablet_cancel)).setOnClickListener(
                new CancelListener(this));
    }

    /**
     * These box edges are used both to draw the guide lines and to clamp touch points. initPaints
     * sets them, and boxRightY, bottomRightX and bottomRightY repeat boxTop, boxRight and
     * boxBottom.
     */
    private float boxBottom;
    private float bottomRightX;
    private float bottomRightY;
    private float bottomLeftX;
    private float boxTop;
    private float boxRight;
    private float boxRightY;
    private float boxLeft;
    int gap;

    class SignatureView extends View {

        private Bitmap bitmap;
        private Canvas canvas;
        private Path path;
        private float lastX;
        private float lastY;

        private int bitmapWidth;
        private int bitmapHeight;
        private Paint linePaint;
        private Paint guidePaint;
        private PathEffect dashEffect;
        private Paint strokePaint;

        private static final int RED = Color.RED;
        private static final int DEFAULT_STROKE_WIDTH = 1;

        /**
         * Returns null while the path is empty, that is, when nothing has been drawn since
         * creation or the last clear. Otherwise it redraws the box lines in white at width 2 to
         * cover the red box and returns an unscaled copy of the bitmap. The paints stay white
         * until clear restores them to red.
         */
        public Bitmap getSignature() {
            Bitmap bitmap = null;
            if (!path.isEmpty()) {
                linePaint.setColor(WHITE);
                linePaint.setStrokeWidth(2);
                guidePaint.setColor(WHITE);
                guidePaint.setStrokeWidth(2);
                drawGuides();
                Matrix matrix = new Matrix();
                matrix.postScale(1, 1);
                bitmap = Bitmap.createBitmap(this.bitmap, 0, 0,
                        this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        }

        public SignatureView(Context c) {
            super(c);
            initPaints();
        }

        private void initPaints() {
            boxLeft = 10;
            boxTop = 10;
            // With width 800, the box runs from (10,10) to (760,750), which fits inside the 800 by
            // 768 bitmap.
            boxRight = width - 40;
            boxRightY = boxTop;
            bottomLeftX = 10;
            boxBottom = (width - 80 + 30);
            bottomRightX = boxRight;
            bottomRightY = boxBottom;
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);

            strokePaint.setStrokeWidth(5);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(BLACK);

            path = new Path();
            bitmap = Bitmap.createBitmap(layoutParams.width, (int) (layoutParams.height * 0.8), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            canvas.drawColor(WHITE);

            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
            linePaint.setColor(RED);

            guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            guidePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setColor(RED);
            guidePaint.setPathEffect(dashEffect);
            drawGuides();
        }

        /**
         * Draws the top, left, right and bottom edges of the box with linePaint, so the current
         * color of linePaint decides whether the box shows red or is hidden in white.
         */
        private void drawGuides() {
            canvas.drawLine(boxLeft, boxTop, boxRight, boxRightY, linePaint);
            canvas.drawLine(boxLeft, boxTop, bottomLeftX, boxBottom, linePaint);
            canvas.drawLine(boxRight, boxRightY, bottomRightX, bottomRightY, linePaint);
            canvas.drawLine(bottomRightX, bottomRightY, bottomLeftX, boxBottom, linePaint);
        }

        /**
         * Does nothing before a canvas exists. Otherwise it fills the bitmap white, restores the
         * red lines at width 1, redraws the box and empties the path, so getSignature returns null
         * again.
         */
        public void clear() {
            if (canvas != null) {
                strokePaint.setColor(WHITE);
                canvas.drawPaint(strokePaint);
                strokePaint.setColor(BLACK);
                canvas.drawColor(WHITE);
                invalidate();

                linePaint.setColor(RED);
                linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
                guidePaint.setColor(RED);
                guidePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
                drawGuides();
                path.reset();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bitmap holds the strokes already committed, and the live path is drawn over it
            // so that a stroke shows before ACTION_UP.
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawPath(path, strokePaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The bitmap only grows and never shrinks, with the old content copied to the
            // top-left. For example, an 800 by 768 bitmap in a view 800 by 900 is replaced by an
            // 800 by 900 bitmap.
            bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
            bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
            //判断传入的大小
            if (bitmapWidth >= w && bitmapHeight >= h)
                return;

            if (bitmapWidth < w)
                bitmapWidth = w;

            if (bitmapHeight < h)
                bitmapHeight = h;

            Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (bitmap != null) {
                newCanvas.drawBitmap(bitmap, 0, 0, null);
            }
            bitmap = newBitmap;
            canvas = newCanvas;

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Points are clamped to the box edges. With the box above, a touch at (900, 5) becomes
            // (760, 10).
            float eventX = event.getX();
            float eventY = event.getY();

            if (eventX < boxLeft)
                eventX = boxLeft;
            else if (eventX > boxRight)
                eventX = boxRight;

            if (eventY < boxTop)
                eventY = boxTop;
            else if (eventY > boxBottom)
                eventY = boxBottom;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = eventX;
                    lastY = eventY;
                    path.moveTo(lastX, lastY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The previous point serves as the control point and the current point as the
                    // end, so each move adds a curve segment that ends at the new touch.
                    path.quadTo(lastX, lastY, eventX, eventY);
                    lastX = eventX;
                    lastY = eventY;
                    break;

                case MotionEvent.ACTION_UP:
                    // The path is not reset here, so it keeps every stroke since the last clear,
                    // and each ACTION_UP redraws all of those strokes onto the bitmap.
                    canvas.drawPath(path, strokePaint);
                    break;

                default:
                    break;
            }
            invalidate();
            // Returning true claims the gesture so that the view keeps receiving the move and up
            // events for it.
            return true;
        }
    }
}
