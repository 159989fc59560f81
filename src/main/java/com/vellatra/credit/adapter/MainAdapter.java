/*
 * Fills list rows with BankClassify entries through CommonAdapter, which inflates the given layout
 * and calls convert for each row with its item.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

public class MainAdapter extends CommonAdapter<BankClassify> {

    public MainAdapter(Context context, int layoutId, List<BankClassify> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Puts the entry's name, mark and picture into the title, content and icon views of the reused
     * holder.
     */
    protected void convert(ViewHolder holder, BankClassify bankClassify, int position) {
        holder.setText(R.id.tvSimple_title, bankClassify.getName());
        holder.setText(R.id.tvSimple_content, bankClassify.getMark());
        holder.setImageView(R.id.ivSimple_icon, bankClassify.getPic());
    }
}
