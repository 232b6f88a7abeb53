/*
 * Shows a drawable that can be pinch-zoomed and dragged, with every change going through one
 * Matrix that is set as the image matrix. fitImage rebuilds that matrix as a centred fit whenever
 * the drawable or the view size changes, and sets saveScale back to 1. From then on, saveScale
 * measures zoom relative to the fitted size. The scale listener and the drag branch of
 * onTouchEvent each change the matrix and then call fixTranslation, which moves the mapped image
 * back so it is centred when smaller than the view and leaves no gap at an edge when larger. The
 * last PointF carries the previous finger position from one move event to the next.
 */
package com.caltalin.u_learn.view.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// An ImageView that zooms by pinching (from fitted size up to MAX_SCALE) and pans by dragging
public class TouchImageView extends ImageView {
    /**
     * Limits on saveScale, which is relative to the fitted size. A value of 1 is the fit itself,
     * so the image can never be shown smaller than fitted, and 4 is four times the fit.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Created in init, so it is still null if the superclass constructor reaches fitImage first.
     */
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Previous touch position, updated in place, from which each drag delta is taken.
     */
    private final PointF last = new PointF();
    /**
     * Zoom accumulated since the last fit, kept inside MIN_SCALE..MAX_SCALE by the scale listener.
     */
    private float saveScale = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // Without the MATRIX scale type, ImageView ignores the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The wanted scale is clamped first, and the factor is then recomputed from it.
                // For example, saveScale 3.5 and a detector factor of 1.5 give 5.25, which is
                // clamped to 4, so the factor becomes 4 / 3.5 ≈ 1.14. Pinching in at saveScale 1
                // with a factor of 0.8 clamps to 1 and gives a factor of 1, so nothing changes.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
                factor = newScale / saveScale;
                saveScale = newScale;
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about an off-centre focus can pull an edge inside the view or push a
                // small image off centre, so the translation is corrected straight after.
                fixTranslation();
                return true;
            }
        });
        // Before layout the view has zero size, so this only installs an identity matrix;
        // onSizeChanged fits the image once the size is known.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable drops any zoom and pan and starts again from the fitted view.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also runs on the first layout; any current zoom is lost when the size changes.
        fitImage();
    }

    // Scales the image to fit the view, centred
    private void fitImage() {
        if (matrix == null) return; // called from the ImageView constructor
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // The fitted scale becomes the new baseline, so the zoom limits count from here.
        saveScale = 1f;
        matrix.reset();
        // If there is no drawable, no laid-out size, or no intrinsic size (drawables without one
        // report -1), the identity matrix is kept.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // The smaller ratio makes the whole image fit. For example, a 1000×500 view and a
            // 2000×2000 image give min(0.5, 0.25) = 0.25, so the image is 500×500 and is shifted
            // by (1000 − 500) / 2 = 250 horizontally and 0 vertically.
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                    (float) viewHeight / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((viewWidth - scale * drawable.getIntrinsicWidth()) / 2f,
                    (viewHeight - scale * drawable.getIntrinsicHeight()) / 2f);
        }
        setImageMatrix(matrix);
    }

    // Keeps the image over the view: centred when smaller, edges not pulled inside when larger
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's own bounds through the current matrix, giving where it sits on
        // screen.
        matrix.mapRect(rect);
        matrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift for one axis. With a view size of 1000: a span of 100..600 (size 500) gets
     * (1000 − 500) / 2 − 100 = 150, which centres it at 250..750. A span of 50..2050 gets −50,
     * bringing the left edge to 0. A span of −1500..500 gets 500, bringing the right edge to 1000.
     * A span of −200..1200 already covers the view and gets 0.
     */
    private static float fixOffset(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) return (viewSize - size) / 2f - start;
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects this same event.
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch or when more than one finger is down, so the
                // scale and drag don't both move the image at once.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(current.x - last.x, current.y - last.y);
                    fixTranslation();
                }
                // Updated even when no pan happened, so the first single-finger move after a pinch
                // doesn't jump by the distance the fingers travelled.
                last.set(current);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue the drag from the finger that stays down
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With two fingers down, this picks the pointer that is not lifting: index 1 if
                // index 0 goes up, otherwise 0.
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // Returning true, including for ACTION_DOWN, keeps the view receiving the rest of the
        // gesture.
        return true;
    }
}
