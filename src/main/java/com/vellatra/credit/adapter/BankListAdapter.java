/*
 * Binds each Bank's logo and name into a RecyclerView row; this class sets no click listener.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：银行列表Adapter
 */
public class BankListAdapter extends CommonAdapter<Bank> {

    public BankListAdapter(Context context, int layoutId, List<Bank> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Bank bank, int position) {
        // Logos go through setImageView2, the same call CardAdapter and MainBankAdapter use for
        // bank logos.
        holder.setImageView2(R.id.ivSimpleBank_logo, bank.getBankLogo());
        holder.setText(R.id.tvSimpleBank_name, bank.getBankName());
    }
}
