/*
 * Shows the credit card passed in under the "card" extra: it masks the card number, shows the bill
 * day, repayment day and limit, works out an interest-free span from today's date, and tints the
 * header from colors in the bank logo. Taps on the header and rows open the edit screen, the
 * reminder screen or the bank offers, or post a signed request for bank info and then open the
 * service screen. Results from the edit and reminder screens are written back into the held Card,
 * and the edit result also refreshes the labels. onResume and onPause report the page to analytics
 * under one shared page name.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Bank;
import com.vellatra.credit.model.Card;
import com.vellatra.credit.model.Remind;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.favorable.FavorableThemeActivity;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.round.RoundedImageView;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvName, tvNumber, tvZD, tvHK, tvED, tvMX, tvTitle, tvUpdate;
    private RelativeLayout rlTop, rlRemind, rlFavorable, rlService, rlTitle;
    private ImageView ivBack;
    private RoundedImageView ivIcon;
    /**
     * Deserialized from the launching intent in init and then updated in place by
     * onActivityResult, so later launches from onClick carry the edited values.
     */
    private Card card;
    /**
     * Reused for every launch; each click or server response overwrites it before use.
     */
    private Intent intent;
    /**
     * Created on the first bank-info request and reused by later ones.
     */
    private LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_card_detail);
        // From Lollipop on, the layout extends under a transparent status bar, so the header color
        // set in setColor also shows behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = this.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvUpdate = (TextView) findViewById(R.id.tvHeader_Right);
        tvName = (TextView) findViewById(R.id.tvCard_name);
        tvNumber = (TextView) findViewById(R.id.tvCard_cardNumber);
        tvZD = (TextView) findViewById(R.id.tvCard_zd);
        tvHK = (TextView) findViewById(R.id.tvCard_hk);
        tvMX = (TextView) findViewById(R.id.tvCard_mx);
        tvED = (TextView) findViewById(R.id.tvCard_ed);
        rlTop = (RelativeLayout) findViewById(R.id.rlCard_top);
        rlRemind = (RelativeLayout) findViewById(R.id.rlCard_remind);
        rlFavorable = (RelativeLayout) findViewById(R.id.rlCard_favorable);
        rlService = (RelativeLayout) findViewById(R.id.rlCard_service);
        rlTitle = (RelativeLayout) findViewById(R.id.rlCardDetail);
        ivIcon = (RoundedImageView) findViewById(R.id.ivCard_icon);

        tvUpdate.setText("编辑");
        tvUpdate.setVisibility(View.VISIBLE);

        // The intent must carry a Card, and its repayment and bill days must be decimal strings,
        // or the parseInt calls below throw.
        card = (Card) getIntent().getSerializableExtra("card");
        int repayDay = Integer.parseInt(card.getRepayDay());  //还款日
        int billDay = Integer.parseInt(card.getBillDay());  //账单日
        StringBuilder cardnumberStr = new StringBuilder(card.getCard());
        //转换卡号
        for (int i = 0; i < cardnumberStr.length(); i++){
            if( i == 4 ||  i == 9 || i == 14 || i == 19)
                cardnumberStr.insert(i,' ');
        }
        //卡号去位数
        if (cardnumberStr.length() >= 19 && cardnumberStr.length() < 23){
            cardnumberStr.replace(0, 4, "****");
            cardnumberStr.replace(5, 9, "****");
            cardnumberStr.replace(10, 14, "****");
        }else if (cardnumberStr.length() >= 23){
            cardnumberStr.replace(0, 4, "****");
            cardnumberStr.replace(5, 9, "****");
            cardnumberStr.replace(10, 14, "****");
            cardnumberStr.replace(15, 18,"***");
        }
        tvName.setText(card.getBank());
        tvNumber.setText(cardnumberStr.toString());
        tvZD.setText("账单日 : " + billDay + " 日");
        tvHK.setText("还款日 : " + repayDay + " 日");
        tvED.setText("卡片额度 : " + card.getCredit() + " 元");
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DATE);
        // The day of the month from the device calendar feeds the interest-free estimate, so the
        // number shown changes from day to day.
        int freeDay = getNoInterest(repayDay, billDay, today);
        tvMX.setText("刷卡免息 : " + freeDay + " 日");
        setColor();
        tvTitle.setText("卡片详情");

        ivBack.setOnClickListener(this);
        rlRemind.setOnClickListener(this);
        rlFavorable.setOnClickListener(this);
        rlService.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);

    }

    //免息期算法
    private int getNoInterest(int repaymentDay, int billingDay, int today) {
        int noInterestDay = 0;
        if (repaymentDay < billingDay) {//还款日 < 账单日
            if (today < billingDay) { //当前日期 < 账单日
                noInterestDay = 30 - today + 1 + repaymentDay;
            } else {
                noInterestDay = 30 - today + billingDay + (30 - billingDay) + repaymentDay;
            }
        } else if (repaymentDay > billingDay) { //还款日 > 账单日
            // Repayment after billing, say repayment 25 and bill 10: on day 5 the result is 25 - 5
            // = 20, and on day 15 it is 30 - 15 + 25 + 1 = 41.
            if (today < billingDay) {
                //免息期=（还款日 - 当前日期）
                noInterestDay = repaymentDay - today;
            } else {
                //免息期=现在距本月底天数+还款日
                noInterestDay = 30 - today + repaymentDay + 1;
            }
        } else {
            // Equal days, say both 15: on day 10 the result is 30 - 10 + 1 + 15 = 36, and on day
            // 20 it is 30 - 20 + 1 + 30 + 15 = 56.
            if (today < billingDay) {
                //免息期=现在距本月底天数+账单日
                noInterestDay = 30 - today + 1 + billingDay;
            } else {
                noInterestDay = 30 - today + 1 + 30 + billingDay;
            }
        }
        return noInterestDay;
    }

    //设置封面颜色
    private void setColor() {
        // Glide loads the logo as a Bitmap, shows it in the icon and passes it to Palette, whose
        // swatches are computed asynchronously. The header and top block get the same color: the
        // dark vibrant swatch if present, otherwise vibrant, then light vibrant, and finally a
        // fixed blue.
        Glide.with(this)
                .load(card.getBankLogo())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Palette.Builder paletteBuilder = new Palette.Builder(bitmap);
                        ivIcon.setImageBitmap(bitmap);
                        paletteBuilder.generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                if (darkVibrantSwatch != null) {
                                    rlTop.setBackgroundColor(darkVibrantSwatch.getRgb());
                                    rlTitle.setBackgroundColor(darkVibrantSwatch.getRgb());
                                } else {
                                    Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                                    if (vibrantSwatch != null) {
                                        rlTop.setBackgroundColor(vibrantSwatch.getRgb());
                                        rlTitle.setBackgroundColor(vibrantSwatch.getRgb());
                                    } else {
                                        Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                                        if (lightVibrantSwatch != null) {
                                            rlTop.setBackgroundColor(lightVibrantSwatch.getRgb());
                                            rlTitle.setBackgroundColor(lightVibrantSwatch.getRgb());
                                        }else {
                                            rlTop.setBackgroundColor(Color.parseColor("#2fbfff"));
                                            rlTitle.setBackgroundColor(Color.parseColor("#2fbfff"));
                                        }
                                    }
                                }
                            }
                        });
                    }
                });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvHeader_Right:
                // Request code 2 marks an edit, and onActivityResult reads the returned repayment
                // day, bill day, credit, limit and name for that code.
                intent = new Intent(this, AddCardActivity.class);
                intent.putExtra("flag", "update");
                intent.putExtra("card", card);
                startActivityForResult(intent, 2);
                break;
            case R.id.rlCard_remind:
                // The reminder screen gets a Remind built from the card's reminder fields, its id
                // and its repayment day. Request code 1 brings the edited values back into the
                // card.
                Remind remind = new Remind();
                remind.setRemind(card.getRemind());
                remind.setRemindCount(card.getRemindCount());
                remind.setRemindDay(card.getRemindDay());
                remind.setRemindTime(card.getRemindTime());
                remind.setCardId(card.getId());
                remind.setRepayDay(card.getRepayDay());
                intent = new Intent(this, UpdateRemindActivity.class);
                intent.putExtra("remind", remind);
                startActivityForResult(intent, 1);
                break;
            case R.id.rlCard_favorable:
                intent = new Intent(this, FavorableThemeActivity.class);
                intent.putExtra("isBank", true);
                intent.putExtra("bankId", card.getBankId());
                startActivity(intent);
                break;
            case R.id.rlCard_service:
                getBank();
                break;
        }
    }


    //获取银行部分信息
    private void getBank() {
        // LinkedHashMap keeps the parameters in insertion order: id, sign, action.
        Map<String, String> params = new LinkedHashMap<>();
        String id = card.getBankId();
        // The sign is the MD5 of the bank id followed by a fixed suffix, sent next to the id.
        String sign = MD5.stringToMD5(id + "SIGN_SALT_PLACEHOLDER");
        params.put("id", id);
        params.put("sign", sign);
        params.put("action", "GetBankInfo");
        OkHttpUtils
                .post()
                .url("https://api.example/api/GetCard.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The loading dialog is shown before the request and dismissed in onAfter.
                        if (dialog == null)
                            dialog = new LoadDialog();
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A "ret" of "1" means success; any other value shows the server's
                            // "msg" text. A missing "ret" or "msg" throws JSONException, which is
                            // only printed, so the user sees nothing.
                            if (response.getString("ret").equals("1")) {
                                // getObjFromJson returns null if "bankInfo" fails to parse, and
                                // that null is still passed to BankServiceActivity.
                                Bank bank = getObjFromJson(response.optString("bankInfo"), Bank.class);
                                intent = new Intent(CardDetailActivity.this, BankServiceActivity.class);
                                intent.putExtra("bank", bank);
                                startActivity(intent);
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //Json解析
    public <T> T getObjFromJson(String json, Class<T> pojo) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, pojo);
        } catch (Exception e) {
        }
        return t;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, such as a screen closed without setting a result, leave the card
        // as it is.
        if(data != null){
            switch (requestCode) {
                case 1:
                    // Only the card's reminder fields change here; no label on this screen shows
                    // them, so no view is refreshed.
                    Remind remind = (Remind) data.getSerializableExtra("remind");
                    card.setRemind(remind.getRemind());
                    card.setRemindDay(remind.getRemindDay());
                    card.setRemindCount(remind.getRemindCount());
                    card.setRemindTime(remind.getRemindTime());
                    break;
                case 2:
                    card.setRepayDay(data.getStringExtra("repayDay"));
                    card.setBillDay(data.getStringExtra("billDay"));
                    card.setCredit(data.getStringExtra("credit"));
                    card.setLimit(data.getStringExtra("limit"));
                    card.setName(data.getStringExtra("name"));
                    // These labels use the returned strings as they are, while init prints the
                    // parsed ints, so a value like "05" shows as "05" here but as 5 after a
                    // relaunch. The interest-free span is recomputed with today's date and throws
                    // if either day is not numeric.
                    tvZD.setText("账单日 : " + card.getBillDay() + " 日");
                    tvHK.setText("还款日 : " + card.getRepayDay() + " 日");
                    tvED.setText("卡片额度 : " + card.getCredit() + " 元");
                    tvMX.setText("刷卡免息 : " + getNoInterest(Integer.parseInt(card.getRepayDay()),
                            Integer.parseInt(card.getBillDay()), Calendar.getInstance().get(Calendar.DATE)) + " 日");
                    break;
            }
        }
    }
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the analytics library
        // can pair the start and end of the visit.
        MobclickAgent.onPageStart("卡片详情"); //手动统计页面
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("卡片详情");
        MobclickAgent.onPause(this);
    }


}
