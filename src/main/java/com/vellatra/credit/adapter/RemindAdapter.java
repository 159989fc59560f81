/*
 * Shows credit card entries with bank logo, bank name, repay day and the number of days left until
 * that day. convert computes the countdown from today's date and from the current month's length,
 * which comes from getMonthDays.
 */
package com.vellatra.credit.adapter;

import android.content.Context;

import com.vellatra.credit.R;
import com.vellatra.credit.model.Card;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.Calendar;
import java.util.List;

/**
 * 描述 ：信用卡还款提醒Adapter
 */

public class RemindAdapter extends CommonAdapter<Card> {

    private Context context;

    public RemindAdapter(Context context, int layoutId, List<Card> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, Card card, int position) {

        holder.setImageView2(R.id.ivSimple_icon, card.getBankLogo());
        holder.setText(R.id.tvSimple_name, card.getBank());
        // getRepayDay must hold a numeric string, or parseInt throws.
        int repayDay = Integer.parseInt(card.getRepayDay());

        holder.setText(R.id.tvSimple_day, "还款日 : " + repayDay);

        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DATE);
        int monthDays = getMonthDays(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
        // Days left are 0 on the day itself and repayDay - today before it. After it, they are the
        // rest of this month plus repayDay; for example, day 25 of a 30-day month with repayDay 5
        // gives 30 - 25 + 5 = 10.
        if (today == repayDay) {
            holder.setText(R.id.tvSimple_time, "0");
        } else if (today > repayDay) {
            holder.setText(R.id.tvSimple_time, (monthDays - today + repayDay) + "");
        } else {
            holder.setText(R.id.tvSimple_time, (repayDay - today) + "");
        }
    }

    // 获取每个月天数
    private int getMonthDays(int year, int month) {

        // Returns 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for any other value except 2.
        // Month 2 gets 29 when year is divisible by 4, otherwise 28.
        int day;
        boolean leapYear;
        switch (year % 4) {
            case 0:
                leapYear = true;
                break;
            default:
                leapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = leapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

}
