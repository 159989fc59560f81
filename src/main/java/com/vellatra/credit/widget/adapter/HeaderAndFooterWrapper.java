/*
 * Wraps an adapter so added header views come before its items and footer views after them.
 * Positions run headers, then inner items, then footers. View types add a header or footer index
 * to a base value, and onCreateViewHolder reads that index back to pick the stored view. Inner
 * positions are shifted by the header count before they reach the inner adapter.
 */
package com.vellatra.credit.widget.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 给适配器加头部与底部View；网格布局中头尾占满一行
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Example: with 2 headers and 5 inner items, position 8 is footer index 1 and gets type
     * 200001. Inner view types must stay below 100000, or they would be read as header types.
     */
    private static final int TYPE_HEADER = 100000, TYPE_FOOTER = 200000;
    private final List<View> mHeaders = new ArrayList<>(), mFooters = new ArrayList<>();
    private final RecyclerView.Adapter mInner;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInner = adapter;
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
    }

    public void addFootView(View view) {
        mFooters.add(view);
    }

    private boolean isInner(int position) {
        return position >= mHeaders.size() && position < mHeaders.size() + mInner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) return TYPE_HEADER + position;
        if (!isInner(position)) return TYPE_FOOTER + position - mHeaders.size() - mInner.getItemCount();
        return mInner.getItemViewType(position - mHeaders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer check comes first because footer types are also at least TYPE_HEADER.
        if (viewType >= TYPE_FOOTER) return new RecyclerView.ViewHolder(mFooters.get(viewType - TYPE_FOOTER)) {
        };
        if (viewType >= TYPE_HEADER) return new RecyclerView.ViewHolder(mHeaders.get(viewType - TYPE_HEADER)) {
        };
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap fixed views, so only inner positions are bound.
        if (isInner(position)) mInner.onBindViewHolder(holder, position - mHeaders.size());
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mInner.getItemCount() + mFooters.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Under a GridLayoutManager each header and footer spans all columns while
                    // inner items take one. This lookup replaces any lookup set earlier.
                    return isInner(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }
}
