/*
 * A single-column wheel drawn on a canvas. Rows sit itemHeight apart around the centre line, with
 * the selected row in the middle, and offset shifts them by the current drag. Dragging steps the
 * selection each time the shift passes half a row. Lifting the finger animates offset back to zero
 * and reports the selection, and setData and setDefault both reset offset.
 */
package com.vellatra.credit.widget.city;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：竖直滚动的文字列表，中间一行为选中项
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    private float offset;        // 手指拖动的偏移（像素）
    private float lastY;
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelect(int index, String text);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        itemHeight = 40 * d;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * d);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public String getSelectedText() {
        // An empty list returns an empty string, because index 0 has no entry.
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is five rows of 40 dp, which is 200 dp unless the parent's spec
        // limits it.
        int h = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, cx = getWidth() / 2f;
        paint.setColor(0xffe5e5e5);
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
        for (int i = 0; i < data.size(); i++) {
            // Example: row 3 with selected 1 and offset -10 sits two rows minus 10 px below the
            // centre.
            float y = cy + (i - selected) * itemHeight + offset;
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            boolean centre = Math.abs(y - cy) < itemHeight / 2;
            paint.setColor(centre ? 0xff333333 : 0xffaaaaaa);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // This keeps parents such as scroll views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 偏移超过半行就换选中项
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    // Example: with 40 px rows, a 50 px drag down at selected 3 moves to selected
                    // 2 and leaves offset 10.
                    offset -= itemHeight;
                }
                // At either end of the list the loops stop, so offset can grow past half a row
                // until the release pulls it back.
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snap back animates from the remaining offset to zero. The listener fires at
                // once with the updated selection, not after the animation.
                ValueAnimator back = ValueAnimator.ofFloat(offset, 0).setDuration(150);
                back.addUpdateListener(a -> {
                    offset = (float) a.getAnimatedValue();
                    invalidate();
                });
                back.start();
                if (listener != null && !data.isEmpty()) listener.onSelect(selected, data.get(selected));
                break;
        }
        return true;
    }
}
