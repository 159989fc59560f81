/*
 * Fills rows of a record list with QuickRecord entries through CommonAdapter, showing name, masked
 * mobile, amounts and the date part of the stamp.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.QuickRecord;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：快审记录Adapter
 */

public class QuickRecordAdapter extends CommonAdapter<QuickRecord> {

    public QuickRecordAdapter(Context context, int layoutId, List<QuickRecord> datas) {
        super(context, layoutId, datas);
    }

    protected void convert(ViewHolder holder, QuickRecord quickRecord, int position) {

        holder.setText(R.id.tvSimple_name, quickRecord.getName());
        String mobile = quickRecord.getMobile();
        LogUtil.d(mobile);
        // Keeps characters 0–2 and everything from index 7 on, masking the rest; for example,
        // "abcdefghijk" becomes "abc****hijk". The number needs at least 7 characters.
        holder.setText(R.id.tvSimple_mobile, mobile.substring(0, 3) + "****" + mobile.substring(7));
        holder.setText(R.id.tvSimple_01, quickRecord.getMoney() + " 元");
        holder.setText(R.id.tvSimple_02, quickRecord.getLimit());
        holder.setText(R.id.tvSimple_03, quickRecord.getUsed());
        String time = quickRecord.getStamp();
        // Keeps the stamp up to and including its first space, so "D T" becomes "D ". If there is
        // no space, indexOf returns -1 and the text becomes empty.
        time = time.substring(0, time.indexOf(" ") + 1);
        holder.setText(R.id.tvSimple_time, time);

    }
}
