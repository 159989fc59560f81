/*
 * Holds three state texts, indexed idle, past the limit and running, and switches one TextView
 * between them from the drag callbacks; subclasses build their views through makeText or
 * plainView.
 */
package com.vellatra.credit.widget.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellatra.credit.widget.SpringView;

/**
 * SpringView 头部基类：文字随拖动状态变化（空闲、超过界限、进行中）
 */
public abstract class BaseHeader implements SpringView.DragHander {
    protected TextView tvState;
    private final String[] texts;

    protected BaseHeader() {
        this("下拉刷新", "释放刷新", "正在刷新");
    }

    /**
     * Callers must pass at least three texts in idle, beyond, running order, since the callbacks
     * index 0 to 2.
     */
    BaseHeader(String... texts) {
        this.texts = texts;
    }

    protected TextView makeText(Context context) {
        // Each call replaces tvState, so only the most recently made text follows the state.
        tvState = new TextView(context);
        tvState.setTextColor(0xff999999);
        tvState.setTextSize(14);
        tvState.setText(texts[0]);
        return tvState;
    }

    /** 只有一行居中文字的视图 */
    protected View plainView(Context context) {
        TextView tv = makeText(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    @Override
    public int getDragLimitHeight(View rootView) {
        // The limit is the header's own measured height: dragging farther than its full height
        // counts as beyond.
        return rootView.getMeasuredHeight();
    }

    @Override
    public void onLimitDes(View rootView, boolean beyond) {
        // Null until makeText has run, as when a subclass shows no text.
        if (tvState != null) tvState.setText(beyond ? texts[1] : texts[0]);
    }

    @Override
    public void onStartAnim() {
        if (tvState != null) tvState.setText(texts[2]);
    }

    @Override
    public void onFinishAnim() {
        if (tvState != null) tvState.setText(texts[0]);
    }
}
