/*
 * Lists the user's bound cards page by page from a signed POST request, shows the card count and
 * total credit, and schedules repayment reminder alarms for cards flagged for reminding. Paging
 * state lives in page and maxId. onResume and pull-to-refresh reset them to 1 and "0", load-more
 * increments page, and a failed later page steps it back. On a first-page load the adapter is
 * rebuilt, alarms whose ids MyApp saved earlier are cancelled, and new ones are set; later pages
 * append cards and add alarms. The reminder ids collected in ids are handed to MyApp after each
 * request so a later first-page load can cancel those alarms.
 */
package com.vellatra.credit.ui.my;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.CardAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Card;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.service.AlarmReceiver;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.SpringView;
import com.vellatra.credit.widget.adapter.HeaderAndFooterWrapper;
import com.vellatra.credit.widget.adapter.MultiItemTypeAdapter;
import com.vellatra.credit.widget.container.DefaultFooter;
import com.vellatra.credit.widget.container.DefaultHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivAdd;
    private TextView tvTitle, tvNumber, tvCredit;
    private LinearLayout lyEmpty, lyAdd;
    private RelativeLayout rlTop;
    private RecyclerView rlList;
    private Intent intent;
    private CardAdapter mAdapter;
    private List<Card> mDatas;
    /**
     * 1-based page index sent with each request, shared by refresh, load-more and the error
     * handler.
     */
    private int page = 1;
    /**
     * Taken from each successful response and sent back with the next request. It is reset to "0"
     * whenever loading restarts from page 1.
     */
    private String maxId = "0";
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private SpringView springView;
    private UserInfo userInfo;
    private User user;
    /**
     * Ids of cards given an alarm while this activity lives. It is only ever added to, and its
     * contents go to MyApp in onAfter.
     */
    private Set<String> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivAdd = (ImageView) findViewById(R.id.ivHeader_more);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvNumber = (TextView) findViewById(R.id.tvCard_number);
        tvCredit = (TextView) findViewById(R.id.tvCard_price);
        lyEmpty = (LinearLayout) findViewById(R.id.lyCard_empty);
        lyAdd = (LinearLayout) findViewById(R.id.vAdd_card);
        rlTop = (RelativeLayout) findViewById(R.id.rlCard_top);
        rlList = (RecyclerView) findViewById(R.id.rlCard_list);
        springView = (SpringView) findViewById(R.id.svCard);

        userInfo = new UserInfo(this);
        user = userInfo.getUser();
        ids = new HashSet<>();

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                maxId = "0";
                getCard();
            }

            @Override
            public void onLoadmore() {
                page++;
                getCard();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));

        ivAdd.setImageResource(R.drawable.ic_action_add);
        ivAdd.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.MyCard);
        rlList.setLayoutManager(new LinearLayoutManager(this));
        ivBack.setOnClickListener(this);
        lyAdd.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume restarts from page 1, so cards added in AddCardActivity appear
        // on return. This also cancels and reschedules reminders.
        maxId = "0";
        page = 1;
        getCard();
        MobclickAgent.onPageStart("我的卡片");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的卡片");
        MobclickAgent.onPause(this);
    }

    /**
     * Wraps the current adapter with an "add card" footer that opens the same screen as the header
     * button. It runs on each first-page load, after mAdapter has been replaced, so the wrapper
     * always holds the new adapter.
     */
    private void initHeaderAndFooter() {
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(mAdapter);
        View foot = LayoutInflater.from(this).inflate(R.layout.view_add_card, rlList, false);
        foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(CardActivity.this, AddCardActivity.class);
                intent.putExtra("flag", "AddCard");
                startActivity(intent);
            }
        });
        mHeaderAndFooterWrapper.addFootView(foot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.ivHeader_more:
            // The header plus icon and the empty-state add button both open the add screen with
            // flag "AddCard".
            case R.id.vAdd_card:
                intent = new Intent(this, AddCardActivity.class);
                intent.putExtra("flag", "AddCard");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取列表信息
     */
    private void getCard() {
        // The page size is fixed at 10 and goes into both the signature and the parameters.
        final String pageCount = "10";
        String uId = user.getId();
        // The signature is the MD5 of id, maxId, page and pageCount concatenated in that order
        // with a constant suffix. Any change to these values must therefore happen before this
        // line.
        String sign = MD5.stringToMD5(uId + maxId + page + pageCount + "YOUR_SIGN_SALT");
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", uId);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", pageCount);
        params.put("sign", sign);
        params.put("action", "BindCardList");
        OkHttpUtils.post()
                .url("https://api.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Saves the accumulated reminder ids and stops the refresh or load
                        // animation. On page 1 with no cards, including a ret other than "1"
                        // (which leaves mDatas as an empty list), the header and list are hidden
                        // and the empty view is shown.
                        MyApp.getInstance().saveAlarmIds(ids);
                        springView.onFinishFreshAndLoad();
                        if (page == 1 && (mDatas == null || mDatas.isEmpty())) {
                            rlTop.setVisibility(View.GONE);
                            rlList.setVisibility(View.GONE);
                            lyEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Undoes the increment from onLoadmore so the next load-more asks for the
                        // same page again. Page 1 is left unchanged.
                        if (page > 1)
                            page--;
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(response.toString());
                        // Reset before parsing so onAfter sees an empty list when ret is not "1".
                        mDatas = new ArrayList<>();
                        try {
                            if (response.getString("ret").equals("1")) {
                                rlTop.setVisibility(View.VISIBLE);
                                rlList.setVisibility(View.VISIBLE);
                                lyEmpty.setVisibility(View.GONE);
                                maxId = response.getString("maxId");
                                tvNumber.setText(response.getString("total"));
                                // Totals above 10000 are shown in units of 10,000. For example,
                                // 25000 becomes "2.5 万元", while exactly 10000 stays "10000.0 元"
                                // because the test is strict.
                                float credit = Float.parseFloat(response.getString("tCredit"));
                                if (credit > 10000) {
                                    credit = credit / 10000;
                                    tvCredit.setText(credit + " 万元");
                                } else
                                    tvCredit.setText(credit + " 元");
                                Gson gson = new Gson();
                                // Gson turns the cardBindInfoList JSON text into Card objects.
                                mDatas = gson.fromJson(response.optString("cardBindInfoList"), new TypeToken<List<Card>>() {
                                }.getType());
                                // A first page gets a fresh adapter and footer wrapper, so cards
                                // from earlier pages are dropped from the list.
                                if (page == 1) {
                                    mAdapter = new CardAdapter(CardActivity.this, R.layout.simple_card_list, mDatas);
                                    initHeaderAndFooter();
                                    rlList.setAdapter(mHeaderAndFooterWrapper);
                                    mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Card>() {
                                        @Override
                                        public void onItemClick(View view, RecyclerView.ViewHolder holder, Card card, int position) {
                                            intent = new Intent(CardActivity.this, CardDetailActivity.class);
                                            intent.putExtra("card", card);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Card card, int position) {
                                            return false;
                                        }
                                    });
                                    // Alarms whose ids MyApp saved after an earlier load are
                                    // cancelled before this page's reminders are set.
                                    cancelAlarm();
                                    for (Card card : mDatas) {
                                        // Only cards whose remind field equals "是" get an alarm
                                        // and have their id recorded.
                                        if (card.getRemind().equals("是")) {
                                            alarm(card);
                                            ids.add(card.getId());
                                        }
                                    }
                                } else {
                                    // Later pages append to the adapter's existing list. The
                                    // refresh goes through the wrapper because that is what the
                                    // RecyclerView holds.
                                    for (Card card : mDatas) {
                                        mAdapter.getDatas().add(card);
                                        if (card.getRemind().equals("是")) {
                                            ids.add(card.getId());
                                            alarm(card);
                                        }
                                    }
                                    mHeaderAndFooterWrapper.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Sets one card's reminder at the reminder hour and minute, a number of days ahead equal to
     * the days until the repayment day minus the lead time.
     */
    private void alarm(Card card) {
        // remindTime must contain a colon, with the hour before it and the minute after. repayDay
        // must parse as an int.
        String remindTime = card.getRemindTime();
        int day = Integer.parseInt(card.getRepayDay());
        int index = remindTime.indexOf(":");
        int hour = Integer.parseInt(remindTime.substring(0, index));
        int min = Integer.parseInt(remindTime.substring(index + 1));
        LogUtil.d(hour + " : " + min);
        int currentDay, currentMonth, currentYear, repay = 0;
        Calendar cal = Calendar.getInstance();
        currentDay = cal.get(Calendar.DATE);
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentYear = cal.get(Calendar.YEAR);

        // currentMonth is 1-based because Calendar.MONTH starts at 0, which matches getDay's
        // switch.
        int monthDay = getDay(currentYear, currentMonth);
        // Days until the next repayment day. On the day itself it is 0. If the day has passed it
        // wraps into next month: in a 30-day month on the 25th with day 5, 30 - 25 + 5 = 10. If
        // the day is still ahead, say the 3rd with day 10, it is 7.
        if (currentDay == day)
            repay = 0;
        else if (currentDay > day)
            repay = monthDay - currentDay + day;
        else
            repay = day - currentDay;

        LogUtil.d("repay : " + repay);
        //提前天数
        switch (card.getRemindDay()) {
            case "提前1天":
                repay = repay - 1;
                break;
            case "提前2天":
                repay = repay - 2;
                break;
            default:
                repay = repay - 3;
                break;
        }
        if (repay < 0)
            repay = 0;
        // When remindCount is 仅一次 a single alarm is set. Otherwise the alarm repeats every day
        // from its first trigger.
        boolean oneTime = card.getRemindCount().equals("仅一次");
        final long INTERVAL_DATE = AlarmManager.INTERVAL_DAY;

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("bankName", card.getBank());
        // The request code is the card id, so getId() must parse as an int. With
        // FLAG_CANCEL_CURRENT, a new call for the same card replaces its earlier PendingIntent,
        // and cancelAlarm can rebuild a matching one from the id alone.
        PendingIntent sender = PendingIntent.getBroadcast(this, Integer.parseInt(card.getId()), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long systemTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Setting the zone before the hour and minute makes the reminder time count as GMT+8,
        // whatever the device zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.DAY_OF_MONTH, repay);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();
        // If that moment has already passed, the calendar moves a further repay + 1 days. With
        // repay 0, a 9:00 reminder computed at 10:00 fires at 9:00 the next day.
        if (systemTime > selectTime) {
            calendar.add(Calendar.DAY_OF_MONTH, repay + 1);
            selectTime = calendar.getTimeInMillis();
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (oneTime)
            am.set(AlarmManager.RTC_WAKEUP, selectTime, sender);
        else
            am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, INTERVAL_DATE, sender);
    }

    //取消闹钟
    private void cancelAlarm() {
        // Each saved id rebuilds a PendingIntent with the same request code and receiver as
        // alarm(). Extras do not count in intent matching, so the missing bankName does not stop
        // the cancel. Every id must parse as an int.
        Set<String> sets = MyApp.getInstance().alarmIds();
        if (sets.size() > 0) {
            for (String id : sets) {
                Intent intent = new Intent(this, AlarmReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(this, Integer.parseInt(id), intent, 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.cancel(sender);
            }
        }
    }

    //一个月有多少天
    private int getDay(int year, int month) {
        // month is 1 to 12. Years divisible by 4 count as leap here, so 2024 gives February 29
        // days, and any month not listed gets 31.
        int day = 0;
        boolean leap = year % 4 == 0;
        switch (month) {
            case 2:
                if (leap)
                    day = 29;
                else
                    day = 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            default:
                day = 31;
                break;
        }
        return day;
    }
}
