/*
 * Lists credit cards that can be applied for in a RecyclerView and, on tap, opens WebActivity with
 * the card's urlStr as the "url" extra. The isAll flag decides on each bind whether the card's
 * mark text is shown.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellatra.credit.R;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：马上办卡 信用卡列表Adapter, 点击打开办卡页面
 */
public class BankClassifyAdapter extends CommonAdapter<BankClassify> {

    /**
     * When true, convert hides the mark with GONE so its space collapses; the default false shows
     * it.
     */
    private boolean isAll;

    public BankClassifyAdapter(Context context, int layoutId, List<BankClassify> datas) {
        super(context, layoutId, datas);
        setOnItemClickListener(new OnItemClickListener<BankClassify>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, BankClassify bankClassify, int position) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", bankClassify.getUrlStr());
                mContext.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, BankClassify bankClassify, int position) {
                return false;
            }
        });
    }

    /**
     * Rows that are already bound keep their old visibility until they are bound again.
     */
    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    @Override
    protected void convert(ViewHolder holder, BankClassify bankClassify, int position) {
        holder.setImageView(R.id.ivSimpleBankClassify_pic, bankClassify.getPic());
        holder.setText(R.id.tvSimpleBankClassify_name, bankClassify.getName());
        holder.setText(R.id.tvSimpleBankClassify_mark, bankClassify.getMark());
        // Visibility is set in both branches on every bind, because a recycled holder keeps
        // whatever the previous item left on it.
        holder.getView(R.id.tvSimpleBankClassify_mark).setVisibility(isAll ? View.GONE : View.VISIBLE);
    }
}
