/*
 * Fills list rows with MainTheme entries through CommonAdapter's per-row convert callback, showing
 * a title, content text and an icon.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.MainTheme;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

public class MainThemeAdapter extends CommonAdapter<MainTheme> {

    public MainThemeAdapter(Context context, int layoutId, List<MainTheme> datas) {
        super(context, layoutId, datas);
    }

    protected void convert(ViewHolder holder, MainTheme mainTheme, int position) {
        holder.setText(R.id.tvSimple_title, mainTheme.getTitle());
        holder.setText(R.id.tvSimple_content, mainTheme.getContent());
        // getImage goes to setImageResource rather than setImageView, so the value is used as a
        // drawable resource id, not a picture address.
        holder.setImageResource(R.id.ivSimple_icon, mainTheme.getImage());
    }
}
