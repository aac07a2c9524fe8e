/*
 * Keeps the image's placement in one Matrix, displayMatrix, and pushes it to the view after each
 * change. Touches pass through the scale detector first, then the gesture detector, which drags
 * and flings. setImageBitmapInRect fits the bitmap and sets minScale. Pinches are then clamped
 * between minScale and MAX_ZOOM times it. zoomTo and panBy animate through the shared animate
 * helper. A fling steps the matrix frame by frame until the scroller stops, then calls the
 * moveImageIntoCrop and onImageChanged hooks.
 */
package com.common.common.crop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An ImageView whose bitmap the user drags, flings and pinches. The bitmap is placed by one display
 * matrix. In crop mode it is fitted to cover the crop rectangle that computeCropRect gives, may not
 * be zoomed out past that, and is brought back into the crop after a fling. Subclasses hear of each
 * settled change through onImageChanged.
 */
public class ZoomImageView extends ImageView {
    /**
     * This limit is relative to the fitted scale: with minScale 0.5 a pinch can reach at most 4.
     */
    private static final float MAX_ZOOM = 8f;

    protected Bitmap displayedBitmap;
    protected boolean cropMode = false;

    private final Matrix displayMatrix = new Matrix();
    /**
     * Reused buffer for getValue, so each value read must be used before the next call overwrites
     * it.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    /**
     * Stays 0 until the first fit, then holds the fit or cover scale.
     */
    private float minScale = 0f;
    private boolean flinging = false;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with setImageMatrix, which every change here
        // relies on.
        setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts a running fling, so the finger catches the image.
                stopFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector reports the distance as previous minus current, so it is negated to
                // move the image with the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (displayedBitmap == null) {
                    return true;
                }
                // Clamps the target scale, then applies only the ratio to the current scale. For
                // example, with minScale 0.5 a scale of 3.8 times a factor of 1.2 gives 4.56,
                // which is cut to 4, so the factor used is 4/3.8. getScale reads MSCALE_X, which
                // equals the scale because this class only scales and translates.
                float scale = Math.max(minScale, Math.min(MAX_ZOOM * minScale, getScale() * detector.getScaleFactor()));
                float factor = scale / getScale();
                displayMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(displayMatrix);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Reports once per pinch rather than on every scale step.
                onImageChanged();
            }
        });
    }

    public Bitmap getImageBitmap() {
        return displayedBitmap;
    }

    public Matrix getImageViewMatrix() {
        return displayMatrix;
    }

    public float getValue(Matrix matrix, int index) {
        matrix.getValues(values);
        return values[index];
    }

    public float getScale() {
        return getValue(displayMatrix, Matrix.MSCALE_X);
    }

    /**
     * Shows the bitmap centred on the rectangle, or on the view when it is null: inside it, or in
     * crop mode covering it. Before the view has a size the fit waits for its layout.
     */
    public void setImageBitmapInRect(Bitmap bitmap, Rect rect) {
        displayedBitmap = bitmap;
        super.setImageBitmap(bitmap);
        // Before layout the view has no size. onLayout refits the stored bitmap once it does.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect target = rect != null ? rect : new Rect(0, 0, getWidth(), getHeight());
        float scaleX = (float) target.width() / bitmap.getWidth();
        float scaleY = (float) target.height() / bitmap.getHeight();
        // For a 1000×500 bitmap in a 300×300 target, scaleX is 0.3 and scaleY 0.6. Crop mode takes
        // 0.6, giving 600×300, which covers the target; otherwise 0.3 gives 300×150, which fits
        // inside.
        minScale = cropMode ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        displayMatrix.setScale(minScale, minScale);
        // Centres the scaled bitmap. In the crop case above x = 150 − 600/2 = −150 and y = 150 −
        // 300/2 = 0.
        displayMatrix.postTranslate(target.centerX() - bitmap.getWidth() * minScale / 2f,
                target.centerY() - bitmap.getHeight() * minScale / 2f);
        setImageMatrix(displayMatrix);
        onImageChanged();
    }

    public void postTranslate(float dx, float dy) {
        displayMatrix.postTranslate(dx, dy);
        setImageMatrix(displayMatrix);
    }

    /**
     * Zooms about the point over the duration in milliseconds, then reports the change.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY, float durationMs) {
        // Each step divides the interpolated scale by the current one, so postScale lands on an
        // absolute scale. For example, from 1 to 2 at fraction 0.5 the target is 1.5.
        final float startScale = getScale();
        animate(durationMs, new Step() {
            @Override
            public void to(float fraction) {
                float factor = (startScale + (scale - startScale) * fraction) / getScale();
                displayMatrix.postScale(factor, factor, centerX, centerY);
                setImageMatrix(displayMatrix);
            }
        }, true);
    }

    /**
     * Moves the image by the distance over the duration in milliseconds.
     */
    public void panBy(final float dx, final float dy, float durationMs) {
        // done keeps the last fraction, so each step moves only by the new part and the steps add
        // up to exactly dx and dy.
        final float[] done = {0f};
        animate(durationMs, new Step() {
            @Override
            public void to(float fraction) {
                postTranslate(dx * (fraction - done[0]), dy * (fraction - done[0]));
                done[0] = fraction;
            }
        }, false);
    }

    public boolean isFlinging() {
        return flinging;
    }

    public void stopFling() {
        flinging = false;
        scroller.forceFinished(true);
    }

    protected void fling(float velocityX, float velocityY) {
        if (displayedBitmap == null) {
            return;
        }
        // The fling starts at 0,0 with no bounds; only the change in the scroller's position is
        // applied to the matrix.
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        flinging = true;
        final int[] last = {0, 0};
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                // stopFling clears the flag, which ends the chain of frames at the next one.
                if (!flinging) {
                    return;
                }
                if (scroller.computeScrollOffset()) {
                    // Moves by the distance since the last frame, then stores the new position.
                    postTranslate(scroller.getCurrX() - last[0], scroller.getCurrY() - last[1]);
                    last[0] = scroller.getCurrX();
                    last[1] = scroller.getCurrY();
                    postOnAnimation(this);
                } else {
                    flinging = false;
                    if (cropMode) {
                        // Runs only after the fling has settled, so the image is pulled back into
                        // the crop once instead of on every frame.
                        moveImageIntoCrop(true, true, true);
                    }
                    onImageChanged();
                }
            }
        });
    }

    /**
     * Called after the image was placed, zoomed or flung.
     */
    protected void onImageChanged() {
    }

    /**
     * The rectangle the image is fitted to on layout; null for the whole view.
     */
    protected Rect computeCropRect() {
        return null;
    }

    /**
     * Brings an image that a fling left outside the crop back to it, in crop mode.
     */
    protected void moveImageIntoCrop(boolean dimen, boolean stretch, boolean animate) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits only when the layout changed. The refit starts again from the fit scale, which
        // drops any zoom or pan.
        if (changed && displayedBitmap != null) {
            setImageBitmapInRect(displayedBitmap, computeCropRect());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector is skipped during a pinch so that two fingers do not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private interface Step {
        void to(float fraction);
    }

    private void animate(float durationMs, final Step step, final boolean reportChange) {
        // A zero or negative duration jumps to the end at once.
        if (durationMs <= 0) {
            step.to(1f);
            if (reportChange) {
                onImageChanged();
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration((long) durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step.to((Float) animation.getAnimatedValue());
                // The change is reported only on the frame that reaches the end, not on each
                // frame.
                if (reportChange && animation.getAnimatedFraction() >= 1f) {
                    onImageChanged();
                }
            }
        });
        animator.start();
    }
}
