/*
 * Zooms and pans a picture with three matrices. baseMatrix fits the drawable into the view,
 * suppMatrix adds the user's zoom and pan, and drawMatrix, their product, is what gets drawn.
 * Pinch and double tap change suppMatrix, then update pulls the picture back into the view. A new
 * drawable or size rebuilds the fit and drops any zoom.
 */
package com.tallario.video.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and lets the user zoom it (pinch, double tap
 * between 1x and 2x, up to 3x) and pan it while zoomed. At 1x, or when a pan reaches the
 * picture's side edge, the touch is left to a parent pager so swiping to the next page works.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Scratch array for getScale, reused so reading the zoom allocates nothing.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set on super because only the MATRIX scale type lets setImageMatrix place the picture.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so zoom stays between 1 and 3: at zoom 2.5 a step of 1.5 becomes
                // 3/2.5 = 1.2; at zoom 1.2 a step of 0.5 becomes 1/1.2, back to 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // During a pinch, or at about 1x (0.01 slack for float error), the drag is no pan
                // and the parent may take it.
                if (scaleDetector.isInProgress() || getScale() <= 1.01f) {
                    allowParentIntercept(true);
                    return false;
                }
                // getDisplayRect reuses one RectF, so the left edge is copied out before the pan
                // overwrites it.
                RectF before = getDisplayRect();
                float left = before.left;
                suppMatrix.postTranslate(-dx, -dy);
                update();
                // A sideways pan that no longer moves the picture hands the gesture to the pager.
                allowParentIntercept(Math.abs(dx) > Math.abs(dy) && Math.abs(getDisplayRect().left - left) < 0.5f);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, 1/scale returns to 1x (2.5 gives 0.4); at 1x it doubles about the
                // tap point.
                float factor = getScale() > 1.01f ? 1f / getScale() : DOUBLE_TAP_SCALE;
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                update();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap window passes, so a double tap never also
                // clicks.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with interception allowed only at about 1x; when zoomed, the
            // view keeps the touch until onScroll releases it.
            allowParentIntercept(getScale() <= 1.01f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Current zoom relative to the fitted picture. */
    public float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix only gets uniform scales and translations, so its x scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void allowParentIntercept(boolean allow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void resetMatrix() {
        if (baseMatrix == null) {
            return; // called by ImageView's constructor before the fields exist
        }
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, no size yet or no intrinsic size, baseMatrix stays identity.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // A 1000x500 picture in a 500x800 view scales by 0.5 to 500x250 and sits 275 px down.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        update();
    }

    /** Keeps the picture centred when smaller than the view and edge to edge when larger. */
    private void update() {
        if (getDrawable() != null) {
            RectF r = getDisplayRect();
            float dx = 0, dy = 0;
            // On each axis, a picture smaller than the view is centred, and a larger one is pulled
            // in so no gap shows at an edge; at view width 500, an 800-wide picture at left 40
            // gets dx -40.
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            // The correction goes into suppMatrix, so later gestures start from the clamped place.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        } else {
            drawMatrix.reset();
        }
        setImageMatrix(drawMatrix);
    }
}
