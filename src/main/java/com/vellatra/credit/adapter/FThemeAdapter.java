/*
 * Fills one grid cell per theme through PlainListAdapter with the fixed simple_f_theme_list
 * layout, loading the picture with Glide and setting the name.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.credit.R;
import com.vellatra.credit.model.FTheme;

import java.util.List;

/**
 * 描述 ：优惠主题Adapter (网格)
 */
public class FThemeAdapter extends PlainListAdapter<FTheme> {

    public FThemeAdapter(Context context, List<FTheme> list) {
        super(context, list, R.layout.simple_f_theme_list);
    }

    @Override
    protected void bind(View view, FTheme fTheme) {
        // Only the picture and name are bound; the theme's id is not shown.
        Glide.with(context).load(fTheme.getPic()).into((ImageView) view.findViewById(R.id.ivSimpleFTheme_pic));
        ((TextView) view.findViewById(R.id.tvSimpleFTheme_name)).setText(fTheme.getName());
    }
}
