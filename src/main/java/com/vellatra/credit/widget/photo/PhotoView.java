/*
 * Behaves as a plain ImageView until enable switches it to matrix scaling and gestures. Each size
 * change or new drawable resets to fit, centering the whole image at scale 1; pinch, double tap
 * and drag then post changes on top of that matrix, with scale tracking zoom relative to the
 * fitted size, kept between 1 and 4.
 */
package com.vellatra.credit.widget.photo;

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
 * 可缩放的图片：enable() 后支持双指缩放、拖动与双击放大/还原
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private boolean enabled;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /** 图片当前显示区域 */
    public static class Info {
        public final RectF imgRect;

        Info(RectF imgRect) {
            this.imgRect = imgRect;
        }
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        enabled = true;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the new total zoom to 1..4 and applies only the step needed: at scale 3.5
                // a factor of 1.5 would give 5.25, so f becomes 4 / 3.5, about 1.14.
                float f = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= f;
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging moves the image only when zoomed in; at fit size it stays centered.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggle: any zoom above 1 returns to fit, otherwise zooms to 2 around the tap
                // point.
                if (scale > 1f) {
                    fit();
                } else {
                    scale = 2f;
                    matrix.postScale(2f, 2f, e.getX(), e.getY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        fit();
    }

    public Info getInfo() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            // Maps the drawable bounds through the current matrix to image coordinates in the
            // view; with no drawable the rect stays empty.
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
        }
        return new Info(rect);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Guarded by enabled, which is still false while the ImageView constructor may set a
        // drawable before this class's fields exist.
        if (enabled) fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (enabled) fit();
    }

    /** 居中完整显示 */
    private void fit() {
        scale = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        // Before layout, or for a drawable with no intrinsic width, the matrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event so both detectors keep receiving the whole gesture.
        return true;
    }
}
