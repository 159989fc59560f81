/*
 * Lists the user's bound credit cards that have reminders turned on in a pull-to-refresh list, and
 * schedules an AlarmManager broadcast to AlarmReceiver for each such card. getCard posts a signed,
 * paged request, and its response handler filters the cards and calls alarm for each one. Before
 * that, a first-page load calls cancelAlarm to clear the alarms recorded earlier. The ids of cards
 * that got alarms are collected in ids and written to MyApp after each request, and cancelAlarm
 * reads that saved set next time. page and maxId carry paging state between calls and are reset to
 * 1 and "0" on refresh and on resume.
 */
package com.vellatra.credit.ui.my;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.RemindAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Card;
import com.vellatra.credit.model.Remind;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.service.AlarmReceiver;
import com.vellatra.credit.ui.MainActivity;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.DividerItemDecoration;
import com.vellatra.credit.widget.SpringView;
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

public class RemindActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlList;
    private UserInfo userInfo;
    private User user;
    private Intent intent;
    private int page = 1;// 加载更多的页数，上拉刷新后页数为1
    /**
     * Paging cursor taken from each successful response and sent with the next request; "0" starts
     * from the beginning.
     */
    private String maxId = "0";
    private List<Card> mData;
    /**
     * Cards with reminders on. A first-page load replaces this list and hands it to the adapter,
     * while later pages are appended to the adapter's own list.
     */
    private List<Card> cards;
    private RemindAdapter mAdapter;
    private SpringView springView;
    /**
     * Ids of cards that got an alarm here; saved to MyApp after each request so cancelAlarm can
     * find those alarms later. Entries are only ever added.
     */
    private Set<String> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remind);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(tvTitle.getText().toString());
        MobclickAgent.onPause(this);
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlRemind_list);
        springView = (SpringView) findViewById(R.id.svRemind);

        rlList.setLayoutManager(new LinearLayoutManager(this));
        rlList.addItemDecoration(new DividerItemDecoration(this));

        ids = new HashSet<>();

        userInfo = new UserInfo(this);
        user = userInfo.getUser();

        springView.setType(SpringView.Type.FOLLOW);
        // Pull-down restarts paging from page 1 with cursor "0"; pull-up asks for the next page
        // using the cursor kept from the last response.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page = 1;// 重新上拉加载更多时计数为1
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

        cards = new ArrayList<>();
        mAdapter = new RemindAdapter(this, R.layout.simple_remind_list, cards);
        rlList.setAdapter(mAdapter); // 添加Adapter

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<Card>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Card card, int position) {
                // Copies the card's reminder settings, id and repay day into a Remind passed as
                // the "remind" extra, so the edit screen gets them without another request.
                Remind remind = new Remind();
                remind.setRemind(card.getRemind());
                remind.setRemindCount(card.getRemindCount());
                remind.setRemindDay(card.getRemindDay());
                remind.setRemindTime(card.getRemindTime());
                remind.setCardId(card.getId());
                remind.setRepayDay(card.getRepayDay());

                intent = new Intent(RemindActivity.this, UpdateRemindActivity.class);
                intent.putExtra("remind", remind);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Card card, int position) {
                return false;
            }
        });

        tvTitle.setText(R.string.CreditCardPaymentReminder);

        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the activity comes to the foreground, including after
        // the edit screen closes, so the list and its alarms are rebuilt from current data.
        maxId = "0";
        page = 1;// 重新上拉加载更多时计数为1
        getCard();

        MobclickAgent.onPageStart(tvTitle.getText().toString());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    private void onFinish() {
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                onFinish();
                break;
        }
    }

    /**
     * 获取用户卡列表
     */
    private void getCard() {
        String bankPageCount = "20";
        String id = user.getId();
        // The signature is the MD5 of id, maxId, page, page count and a fixed suffix joined in
        // this order, matching the values put in params below.
        String sign = MD5.stringToMD5(id + maxId + page + bankPageCount + "SIGN_SALT_PLACEHOLDER");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", bankPageCount);
        params.put("sign", sign);
        params.put("action", "BindCardList");

        // Tagged with this activity so that onDestroy can cancel it by tag.
        OkHttpUtils.post().url("https://card.example/api/GetCard.aspx?").tag(this).params(params).build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyApp.getInstance().saveAlarmIds(ids);
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Stepping page back makes the next load-more retry the page that failed;
                        // page 1 is never decremented.
                        if (page > 1)
                            page--;// 加载失败, 页数退回
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(response.toString());
                        try {
                            // ret "1" marks success, and any other value shows the server's msg. A
                            // missing key throws JSONException, which is only printed.
                            if (response.getString("ret").equals("1")) {
                                maxId = response.getString("maxId");
                                Gson gson = new Gson();
                                mData = gson.fromJson(response.optString("cardBindInfoList"),
                                        new TypeToken<List<Card>>() {
                                        }.getType());

                                // On page 1, all previously recorded alarms are cancelled before
                                // new ones are set, so a card whose reminder was switched off
                                // keeps no alarm. Only cards whose remind value is "是" (yes) are
                                // listed and scheduled.
                                if (page == 1) {
                                    cancelAlarm();// 取消所有的闹钟, 再按第一页重设
                                    cards = new ArrayList<Card>();
                                    for (Card card : mData) {
                                        if (card.getRemind().equals("是")) {
                                            cards.add(card);

                                            // 设置闹钟
                                            alarm(card);
                                            ids.add(card.getId());
                                        }
                                    }
                                    mAdapter.setmDatas(cards);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // Later pages are appended to the adapter's current list, and
                                    // their alarms are added without cancelling any.
                                    for (Card card : mData) {
                                        if (card.getRemind().equals("是")) {
                                            mAdapter.getDatas().add(card);
                                            ids.add(card.getId());
                                            // 设置闹钟
                                            alarm(card);
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 设置闹钟
     *
     * @param card
     */
    private void alarm(Card card) {
        // remindTime must contain a colon, as in "9:30"; without one, indexOf returns -1 and
        // substring(0, -1) throws.
        String remindTime = card.getRemindTime();
        int repayDay = Integer.parseInt(card.getRepayDay());// 还款日期

        int index = remindTime.indexOf(":");
        int hour = Integer.parseInt(remindTime.substring(0, index));
        int minute = Integer.parseInt(remindTime.substring(index + 1));
        LogUtil.d(hour + " : " + minute);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        int actualMaximum = getDay(year, month);

        // repay becomes the number of days from today to the next repay day. For example, on the
        // 25th of a 30-day month with repay day 5 it is 30 - 25 + 5 = 10; on the 3rd with repay
        // day 5 it is 2.
        int repay = 0;
        if (day == repayDay) {// 今天是还款日
            repay = 0;
        } else if (day > repayDay) {
            repay = actualMaximum - day + repayDay;
        } else {
            repay = repayDay - day;
        }

        LogUtil.d("repay : " + repay);
        // "提前1天" and "提前2天" move the alarm 1 or 2 days earlier, and any other value moves it 3
        // days earlier.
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

        // Clamping makes a lead longer than the days left fire today. For example, 2 days left
        // with a 3-day lead gives -1, which becomes 0.
        repay = repay < 0 ? 0 : repay;
        LogUtil.e("repay2 : " + repay);
        boolean isOne = card.getRemindCount().equals("仅一次");// 是否是仅提醒一次
        LogUtil.e("isOne : " + isOne);
        long INTERVAL = AlarmManager.INTERVAL_DAY;

        Intent intent = new Intent(this, AlarmReceiver.class);// 创建Intent对象
        intent.putExtra("bankName", card.getBank());
        // The request code is the card id, so each card gets its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces an existing one, so the new bankName extra is delivered.
        // The card id must parse as an int.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                Integer.parseInt(card.getId()), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long systemTime = System.currentTimeMillis();// 当前时间

        // 选择的每天定时时间
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar2.set(Calendar.MINUTE, minute);
        calendar2.set(Calendar.HOUR_OF_DAY, hour);
        calendar2.add(Calendar.DAY_OF_MONTH, repay);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar2.getTimeInMillis();

        // 如果当前时间大于设置的时间，那么明天提醒
        if (systemTime > selectTime) {
            calendar2.add(Calendar.DAY_OF_MONTH, repay + 1);
            selectTime = calendar2.getTimeInMillis();
        }

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);// AlarmManager对象
        // "仅一次" (only once) sets a single alarm; any other count repeats it every day from
        // selectTime.
        if (isOne) {
            am.set(AlarmManager.RTC_WAKEUP, selectTime, pendingIntent);
        } else {
            // 每天重复触发
            am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, INTERVAL, pendingIntent);
        }
    }

    /**
     * 取消所有的闹钟
     */
    private void cancelAlarm() {
        // Ids come from MyApp, as saved after the previous request. A PendingIntent built with the
        // same receiver and request code matches the one from alarm regardless of extras, so
        // cancel removes that card's alarm.
        Set<String> ids = MyApp.getInstance().alarmIds();
        if (ids.size() > 0) {
            for (String id : ids) {
                Intent intent = new Intent(this, AlarmReceiver.class);
                PendingIntent pending = PendingIntent.getBroadcast(this, Integer.parseInt(id),
                        intent, 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.cancel(pending);
            }
        }
    }

    /**
     * 获取当前月最大天数
     *
     * @param year  年份
     * @param month 月份
     * @return 天数
     */
    private int getDay(int year, int month) {
        // month is 1-based here. A year divisible by 4 gives February 29 days, and any other year
        // gives 28; for example, month 4 returns 30.
        boolean isLeapYear = false;
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
                break;
        }

        int day = 0;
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
                day = isLeapYear ? 29 : 28;
                break;

            default:
                day = 30;
                break;
        }

        return day;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any getCard request still in flight, found by the tag set on it.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
