/*
 * Lists points records (IntegralInfo) through CommonAdapter. Each row shows a task name derived
 * from the type code, a timestamp and the signed point amount, colored by its sign.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.graphics.Color;

import com.vellatra.credit.R;
import com.vellatra.credit.model.IntegralInfo;
import com.vellatra.credit.widget.adapter.CommonAdapter;
import com.vellatra.credit.widget.adapter.ViewHolder;

import java.util.List;

public class TaskAdapter extends CommonAdapter<IntegralInfo> {

    private Context mContext;

    public TaskAdapter(Context context, int layoutId, List<IntegralInfo> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
    }

    protected void convert(ViewHolder holder, IntegralInfo integralInfo, int position) {

        String left = "";
        // Maps type codes "1" to "7" to task names; any other code leaves the label empty.
        switch (integralInfo.getIntegralType()) {
            case "1":
                left = "完善资料";
                break;
            case "2":
                left = "上传头像";
                break;
            case "3":
                left = "每日打开APP";
                break;
            case "4":
                left = "每日签到";
                break;
            case "5":
                left = "商品兑换";
                break;
            case "6":
                left = "极速办卡";
                break;
            case "7":
                left = "额度测试";
                break;
        }

        holder.setText(R.id.tvSimple_left, left);
        holder.setText(R.id.tvSimple_time, integralInfo.getIntegralStamp());
        String integral = integralInfo.getIntegralPay();
        // The first character decides the color: an amount starting with "-" gets one color and
        // any other amount another. The amount string must not be empty, and the last
        // setTextAndColor argument is 0 in both cases.
        if (integral.substring(0, 1).equals("-")) {
            holder.setTextAndColor(R.id.tvSimple_right, integral, Color.parseColor("#ff2641"), 0);
        } else {
            holder.setTextAndColor(R.id.tvSimple_right, integral, Color.parseColor("#00aaef"), 0);
        }

    }

}
