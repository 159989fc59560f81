/*
 * Fills each row of a list of MyFavorable items through CommonAdapter, which inflates the given
 * layout and calls convert once per row with that row's item.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.MyFavorable;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：我的优惠列表Adapter
 */

public class FavorableAdapter extends CommonAdapter<MyFavorable> {

    public FavorableAdapter(Context context, int layoutId, List<MyFavorable> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Writes the item's picture, title and mark into the icon, title and content views of the
     * reused holder.
     */
    protected void convert(ViewHolder holder, MyFavorable myFavorable, int position) {

        holder.setImageView(R.id.ivSimple_icon, myFavorable.getPic());
        holder.setText(R.id.tvSimple_title, myFavorable.getTitle());
        holder.setText(R.id.tvSimple_content, myFavorable.getMark());

    }
}
