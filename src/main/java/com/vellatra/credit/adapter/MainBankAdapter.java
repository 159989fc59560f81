/*
 * Binds recommended banks into RecyclerView rows with logo and name, the same fields
 * BankListAdapter binds but into differently named views.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：首页推荐银行Adapter
 */
public class MainBankAdapter extends CommonAdapter<Bank> {

    /**
     * The caller picks the layout, which must contain both view ids used in convert.
     */
    public MainBankAdapter(Context context, int layoutId, List<Bank> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Bank bank, int position) {
        holder.setImageView2(R.id.ivSimpleMainBank_logo, bank.getBankLogo());
        holder.setText(R.id.tvSimpleMainBank_name, bank.getBankName());
    }
}
