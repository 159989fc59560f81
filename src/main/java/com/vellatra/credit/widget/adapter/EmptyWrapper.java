/*
 * Wraps another RecyclerView adapter. When an empty view is set and the inner adapter has no
 * items, it reports one item of a reserved type that shows that view. Otherwise each call passes
 * through to the inner adapter.
 */
package com.vellatra.credit.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 内部适配器没有数据时显示空布局
 */
public class EmptyWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This reserved type must not collide with any view type of the inner adapter.
     */
    private static final int TYPE_EMPTY = 300000;
    private final RecyclerView.Adapter mInner;
    private View mEmptyView;

    public EmptyWrapper(RecyclerView.Adapter adapter) {
        mInner = adapter;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    private boolean isEmpty() {
        return mEmptyView != null && mInner.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? TYPE_EMPTY : mInner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty view is wrapped directly in a holder, not inflated, so the same view instance
        // is reused each time.
        if (viewType == TYPE_EMPTY) return new RecyclerView.ViewHolder(mEmptyView) {
        };
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row has nothing to bind, so binding is skipped while the list is empty.
        if (!isEmpty()) mInner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : mInner.getItemCount();
    }
}
