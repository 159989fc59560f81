/*
 * A RecyclerView holder that looks up child views by id once and caches them. It offers chainable
 * setters for text, colors and images, and image URLs load through Glide with the context given at
 * creation.
 */
package com.vellatra.credit.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 通用 ViewHolder：按 id 缓存子View，提供常用设置方法
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * This cache is keyed by view id. An id that is not found is stored as null, so findViewById
     * runs again on the next lookup.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the view. RecyclerView attaches it itself.
        return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView tv = getView(viewId);
        tv.setTextColor(textColor);
        return this;
    }

    public ViewHolder setTextAndColor(int viewId, String text, int textColor, int unused) {
        TextView tv = getView(viewId);
        tv.setText(text);
        tv.setTextColor(textColor);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    /** 网络图片，淡入 */
    public ViewHolder setImageView(int viewId, String url) {
        Glide.with(mContext).load(url).crossFade().into((ImageView) getView(viewId));
        return this;
    }

    /** 网络图片，完整显示（银行标志） */
    public ViewHolder setImageView2(int viewId, String url) {
        Glide.with(mContext).load(url).fitCenter().into((ImageView) getView(viewId));
        return this;
    }

    /** 网络图片，居中裁剪填满 */
    public ViewHolder setImageViewB(int viewId, String url) {
        Glide.with(mContext).load(url).centerCrop().into((ImageView) getView(viewId));
        return this;
    }
}
