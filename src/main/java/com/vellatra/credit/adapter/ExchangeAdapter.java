/*
 * Binds exchange-history records into rows; every row gets the same fixed title, and the record's
 * timestamp and points amount are shown as stored.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.IntegralInfo;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：兑换历史Adapter
 */
public class ExchangeAdapter extends CommonAdapter<IntegralInfo> {

    public ExchangeAdapter(Context context, int layoutId, List<IntegralInfo> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, IntegralInfo integralInfo, int position) {
        holder.setText(R.id.tvSimpleExchange_title, "商品兑换");
        holder.setText(R.id.tvSimpleExchange_time, integralInfo.getIntegralStamp());
        // The amount string is shown unchanged, so any sign it has comes from the data itself.
        holder.setText(R.id.tvSimpleExchange_integral, integralInfo.getIntegralPay());
    }
}
