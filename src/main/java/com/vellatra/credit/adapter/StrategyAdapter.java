/*
 * Fills rows of Strategy entries through CommonAdapter, showing each entry's title and picture.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Strategy;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

public class StrategyAdapter extends CommonAdapter<Strategy> {

    public StrategyAdapter(Context context, int layoutId, List<Strategy> datas) {
        super(context, layoutId, datas);
    }

    protected void convert(ViewHolder holder, Strategy strategy, int position) {
        holder.setText(R.id.tvSimple_content, strategy.getTitle());
        // The picture goes through setImageViewB rather than setImageView, so it uses that holder
        // method's loading behavior.
        holder.setImageViewB(R.id.ivSimple_icon, strategy.getPic());
    }

}
