/*
 * An adapter where every view type inflates the single layout mLayoutId through
 * ViewHolder.createViewHolder. Subclasses fill each row only in convert, which the base class
 * calls on bind.
 */
package com.vellatra.credit.widget.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一条目布局的适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    protected abstract void convert(ViewHolder holder, T t, int position);
}
