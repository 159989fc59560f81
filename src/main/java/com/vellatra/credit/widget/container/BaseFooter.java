package com.vellatra.credit.widget.container;

import android.view.View;
import android.widget.TextView;

import com.vellatra.credit.widget.SpringView;

/**
 * SpringView 底部基类：文字随拖动状态变化
 */
public abstract class BaseFooter implements SpringView.DragHander {
    protected TextView tvState;

    protected TextView makeText(android.content.Context context) {
        tvState = new TextView(context);
        tvState.setTextColor(0xff999999);
        tvState.setTextSize(14);
        tvState.setText("上拉加载更多");
        return tvState;
    }

    @Override
    public int getDragLimitHeight(View rootView) {
        return rootView.getMeasuredHeight();
    }

    @Override
    public void onLimitDes(View rootView, boolean beyond) {
        if (tvState != null) tvState.setText(beyond ? "释放加载" : "上拉加载更多");
    }

    @Override
    public void onStartAnim() {
        if (tvState != null) tvState.setText("正在加载");
    }

    @Override
    public void onFinishAnim() {
        if (tvState != null) tvState.setText("上拉加载更多");
    }
}
