/*
 * Binds points-mall items into RecyclerView rows and opens the item detail screen on tap, passing
 * the tapped item and the user's points as intent extras. The points are read from the field when
 * the tap happens, so setIntegral changes what later taps send without rebuilding the adapter.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Amass;
import com.vellatra.credit.ui.my.MerchandiseDetailActivity;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：积分商城商品Adapter, 点击进入商品详情
 */
public class AmassAdapter extends CommonAdapter<Amass> {

    private int integral; // 用户积分

    public AmassAdapter(Context context, int layoutId, List<Amass> datas, int integral) {
        super(context, layoutId, datas);
        this.integral = integral;
        // The long-click handler returns false, so long presses are not consumed.
        setOnItemClickListener(new OnItemClickListener<Amass>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Amass amass, int position) {
                Intent intent = new Intent(mContext, MerchandiseDetailActivity.class);
                intent.putExtra("amass", amass);
                // The qualified AmassAdapter.this reads the adapter's field from inside the
                // anonymous listener, where plain this would be the listener.
                intent.putExtra("integral", AmassAdapter.this.integral);
                mContext.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Amass amass, int position) {
                return false;
            }
        });
    }

    /**
     * convert never reads this value, so changing it redraws nothing and only affects the next
     * tap.
     */
    public void setIntegral(int integral) {
        this.integral = integral;
    }

    @Override
    protected void convert(ViewHolder holder, Amass amass, int position) {
        holder.setImageView(R.id.ivSimpleAmass_pic, amass.getPic());
        holder.setText(R.id.tvSimpleAmass_name, amass.getName());
        holder.setText(R.id.tvSimpleAmass_integral, amass.getIntegral() + " 积分");
        // Any type other than "0", including null, gets the lottery label; calling equals on the
        // literal avoids a null check.
        holder.setText(R.id.tvSimpleAmass_type, "0".equals(amass.getType()) ? "兑换" : "抽奖");
    }
}
