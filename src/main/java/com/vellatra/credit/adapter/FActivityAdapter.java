/*
 * Fills one ListView or GridView row per promotion through PlainListAdapter, loading the picture
 * with Glide and setting the title and mark text.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.credit.R;
import com.vellatra.credit.model.FActivity;

import java.util.List;

/**
 * 描述 ：优惠活动列表Adapter
 */
public class FActivityAdapter extends PlainListAdapter<FActivity> {

    public FActivityAdapter(Context context, List<FActivity> list) {
        super(context, list, R.layout.simple_f_activity_list);
    }

    @Override
    protected void bind(View view, FActivity fActivity) {
        // Views are looked up again on each bind because PlainListAdapter reuses convertView
        // without a holder; Glide.with uses the context given to the base class.
        Glide.with(context).load(fActivity.getPic()).into((ImageView) view.findViewById(R.id.ivSimpleFActivity_pic));
        ((TextView) view.findViewById(R.id.tvSimpleFActivity_title)).setText(fActivity.getTitle());
        ((TextView) view.findViewById(R.id.tvSimpleFActivity_mark)).setText(fActivity.getMark());
    }
}
