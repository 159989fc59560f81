/*
 * Binds each bound credit card into a row showing the bank logo and name, a masked card number,
 * the holder and the credit amount with its label and unit.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Card;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 描述 ：我的卡片Adapter
 */
public class CardAdapter extends CommonAdapter<Card> {

    public CardAdapter(Context context, int layoutId, List<Card> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Card card, int position) {
        String number = card.getCard();
        holder.setImageView2(R.id.ivSimpleCard_logo, card.getBankLogo());
        holder.setText(R.id.tvSimpleCard_bank, card.getBank());
        // Keeps only the last four characters; Math.max keeps the start index from going negative,
        // so "123" (length 3) starts at max(0, -1) = 0 and is shown whole.
        holder.setText(R.id.tvSimpleCard_number, "**** **** **** " + number.substring(Math.max(0, number.length() - 4)));
        holder.setText(R.id.tvSimpleCard_name, card.getName());
        holder.setText(R.id.tvSimpleCard_credit, "额度 : " + card.getCredit() + " 元");
    }
}
