/*
 * Draws a full gray ring and over it a blue arc from the top, sweeping clockwise by percent of 360
 * degrees; setPercent stores the value and redraws.
 */
package com.vellatra.credit.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：灰色底环上画出百分比对应的彩色弧
 */
public class ColorfulRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float stroke;
    private float percent = 10;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 6 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Subtracting the stroke keeps the whole stroke inside the padded square: at 100x100 with
        // a 12 px stroke (6 dp at density 2), r is 44 and the oval spans 6 to 94.
        float r = (Math.min(w, h) - stroke) / 2, cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(0xffe5e5e5);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xff00aaef);
        // 25 percent sweeps 90 degrees, from -90 (top) to 0.
        canvas.drawArc(oval, -90, 360 * percent / 100, false, paint);
    }
}
