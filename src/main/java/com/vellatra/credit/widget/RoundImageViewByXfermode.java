/*
 * An ImageView whose drawing is clipped to a rounded rectangle with a 6 dp corner radius.
 */
package com.vellatra.credit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：内容绘制到图层后用 Xfermode 保留圆角矩形内的部分
 */
public class RoundImageViewByXfermode extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final RectF rect = new RectF();

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The image is drawn into an offscreen layer first. The DST_IN round rect then keeps only
        // the layer pixels inside it, and restoring the layer composites the result onto the view.
        int save = canvas.saveLayer(rect, null);
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restoreToCount(save);
    }
}
