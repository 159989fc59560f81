package com.vellatra.credit.widget.container;

import android.view.View;
import android.widget.TextView;

import com.vellatra.credit.widget.SpringView;

/**
 * SpringView 头部基类：文字随拖动状态变化
 */
public abstract class BaseHeader implements SpringView.DragHander {
    protected TextView tvState;

    protected TextView makeText(android.content.Context context) {
        tvState = new TextView(context);
        tvState.setTextColor(0xff999999);
        tvState.setTextSize(14);
        tvState.setText("下拉刷新");
        return tvState;
    }

    @Override
    public int getDragLimitHeight(View rootView) {
        return rootView.getMeasuredHeight();
    }

    @Override
    public void onLimitDes(View rootView, boolean beyond) {
        if (tvState != null) tvState.setText(beyond ? "释放刷新" : "下拉刷新");
    }

    @Override
    public void onStartAnim() {
        if (tvState != null) tvState.setText("正在刷新");
    }

    @Override
    public void onFinishAnim() {
        if (tvState != null) tvState.setText("下拉刷新");
    }
}
