/*
 * Feeds a ViewPager of scrolling text lines, one TextView per MainScroll entry, with every 【…】
 * segment of the title colored. instantiateItem inflates the view, colors it through dealPattern,
 * adds it to the container and returns the view itself as the page key, which isViewFromObject and
 * destroyItem rely on. When UserInfo has stored data, a tap opens the entry's url in WebActivity
 * and logs a Umeng "Main" event; otherwise it opens LoginActivity.
 */
package com.vellatra.credit.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.MainScroll;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HPagerAdapter extends PagerAdapter {

    private ArrayList<MainScroll> lScroll;
    private Context context;
    /**
     * intent and map are shared by all pages and are overwritten on every tap.
     */
    private Intent intent;
    private Map<String, String> map;

    public HPagerAdapter(Context context, ArrayList<MainScroll> lScroll) {
        this.lScroll = lScroll;
        this.context = context;
    }

    public int getCount() {
        return lScroll.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.simple_main_scroll, container, false);
        SpannableString msp = new SpannableString(lScroll.get(position).getTitle());

        //调用方法设置颜色为 : 红色
        dealPattern(0xFFFF2641, msp, 0);

        view.setText(msp);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = new UserInfo(context);
                if (userInfo.hasData()) {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", lScroll.get(position).getUrlStr());

                    map = new HashMap<>();
                    map.put("type", "轮播文字");
                    map.put("value", "轮播文字 : " + lScroll.get(position).getTitle());
                    MobclickAgent.onEvent(context, "Main", map);

                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        container.addView(view);
        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Colors the first 【…】 segment (one with no inner 【) that starts at or after start, then
     * recurses from that segment's end, so every such segment gets colored. For example, "【A】x【B】"
     * colors 0–3; the recursive call skips the match at 0 and colors 4–7. The break ends this loop
     * after one colored match because the recursion handles the rest. A string with no match is
     * left unchanged.
     */
    private void dealPattern(int color, SpannableString spannableString, int start) {

        Pattern patten = Pattern.compile("【[^【]+】", Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(spannableString);

        int end;
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            end = matcher.start() + key.length();
            spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Recursion happens only while text remains after this segment, so a segment ending
            // the string stops the chain.
            if (end < spannableString.length()) {
                // 如果整个字符串还未验证完，则继续。。
                dealPattern(color, spannableString, end);
            }
            break;
        }

    }


}
