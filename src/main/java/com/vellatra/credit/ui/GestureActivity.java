/*
 * Base activity that feeds every touch to a fling detector and routes horizontal swipes to two
 * subclass hooks. The detector is created in onCreate, so subclasses must call super.onCreate
 * before gestures can register.
 */
package com.vellatra.credit.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势页面基类: 向右滑动 doFinish(), 向左滑动 doRight()
 */
public abstract class GestureActivity extends AppCompatActivity {
    private GestureDetector detector;

    protected abstract void doFinish();

    protected abstract void doRight();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event may be null for a fling, and then no direction can be worked out.
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only swipes that are more horizontal than vertical and that travel at least 100
                // px count; e.g., dx 150 with dy 40 passes, while dx 90, or dx 150 with dy 200, is
                // ignored.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < 100) return false;
                // Velocity and net travel must point the same way; if they disagree, the fling is
                // still reported as handled but neither hook runs.
                if (velocityX > 0 && dx > 0) doFinish();
                else if (velocityX < 0 && dx < 0) doRight();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the view tree, but its result is ignored, so child
        // views still get every touch.
        if (detector != null) detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
