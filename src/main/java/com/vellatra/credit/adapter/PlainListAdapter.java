/*
 * Base for ListView and GridView adapters. It holds the list and a layout id, inflates a row only
 * when no recycled view is offered, and passes each row and its item to the subclass's bind. Item
 * ids are the positions themselves.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 描述 ：ListView / GridView 共用的列表Adapter, 子类只绑定一行
 */
public abstract class PlainListAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> list;
    private final int layoutId;

    /**
     * The constructor is package-private, so only adapters in this package can extend the class.
     */
    PlainListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Swaps the reference only; the view redraws only after notifyDataSetChanged is called.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row layout params that
            // suit the parent while leaving the list to attach it.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // bind also runs on reused views, so a subclass has to set every view it touches or old
        // values show through.
        bind(convertView, list.get(position));
        return convertView;
    }

    protected abstract void bind(View view, T t);
}
