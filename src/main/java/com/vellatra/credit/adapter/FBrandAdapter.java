/*
 * Binds each brand's picture and name into a RecyclerView row; it sets no click listener and does
 * not use the brand's mark.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.FBrand;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：优惠品牌Adapter (横向列表)
 */
public class FBrandAdapter extends CommonAdapter<FBrand> {

    /**
     * The caller picks the layout, which must contain both view ids used in convert.
     */
    public FBrandAdapter(Context context, int layoutId, List<FBrand> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, FBrand fBrand, int position) {
        holder.setImageView(R.id.ivSimpleBrand_pic, fBrand.getPic());
        holder.setText(R.id.tvSimpleBrand_name, fBrand.getName());
    }
}
