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
import com.vellatra.credit.model.FActivity;

import java.util.List;

/**
 * 描述 ：优惠活动列表Adapter
 */
public class FActivityAdapter extends BaseAdapter {

    private Context context;
    private List<FActivity> list;

    public FActivityAdapter(Context context, List<FActivity> list) {
        this.context = context;
        this.list = list;
    }

    public List<FActivity> getList() {
        return list;
    }

    public void setList(List<FActivity> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_f_activity_list, parent, false);
        }
        FActivity fActivity = list.get(position);
        Glide.with(context).load(fActivity.getPic()).into((ImageView) convertView.findViewById(R.id.ivSimpleFActivity_pic));
        ((TextView) convertView.findViewById(R.id.tvSimpleFActivity_title)).setText(fActivity.getTitle());
        ((TextView) convertView.findViewById(R.id.tvSimpleFActivity_mark)).setText(fActivity.getMark());
        return convertView;
    }
}
