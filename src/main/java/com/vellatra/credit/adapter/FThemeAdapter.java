package com.vellatra.credit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.credit.R;
import com.vellatra.credit.model.FTheme;

import java.util.List;

/**
 * 描述 ：优惠主题Adapter (网格)
 */
public class FThemeAdapter extends BaseAdapter {

    private Context context;
    private List<FTheme> list;

    public FThemeAdapter(Context context, List<FTheme> list) {
        this.context = context;
        this.list = list;
    }

    public List<FTheme> getList() {
        return list;
    }

    public void setList(List<FTheme> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_f_theme_list, parent, false);
        }
        FTheme fTheme = list.get(position);
        Glide.with(context).load(fTheme.getPic()).into((ImageView) convertView.findViewById(R.id.ivSimpleFTheme_pic));
        ((TextView) convertView.findViewById(R.id.tvSimpleFTheme_name)).setText(fTheme.getName());
        return convertView;
    }
}
