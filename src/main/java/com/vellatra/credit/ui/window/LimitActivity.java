/*
 * Runs a nine-question credit-limit quiz. A start panel gives way to a scrolling question view,
 * and the option list is rebuilt for each step from "score,label" strings while a ring progress
 * view advances ten percent per answered question. The scores of selected options are summed into
 * grade. After the ninth answer an animation plays, and grade is mapped to a band that picks both
 * the estimated limit text and the score sent to a card-list request; the first card returned is
 * drawn with a reflection on the result screen. The percent field is the shared step counter for
 * question text, progress and back handling, and isBack blocks back navigation from the start of
 * the result animation until a delayed handler message reveals the result view.
 */
package com.vellatra.credit.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.adapter.LimitAdapter;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.BankClassify;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.ui.main.BankClassifyActivity;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.MyListView;
import com.vellatra.credit.widget.progress.ColorfulRingProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 额度测试界面.
 */

public class LimitActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivBank, ivTop;//箭头和选择的信用卡图
    private TextView tvTitle, tvLimitTitle, tvPercent, tvText;//主界面的总标题和问题标题，显示当前用户填入百分比，显示题目提示
    private ColorfulRingProgressView colorfulRingProgressView;//环形进度条（自定义）
    private FrameLayout flMain, flLimit;//问题的总界面
    private ScrollView scrollView, svOk;//问题的总界面，结果界面
    private LinearLayout lyList;//选项框的父布局
    private MyListView listView;//选项框
    private Button btnIn, btnApply;//开始按钮，申请信用卡按钮
    private Button btnNext, btnMore;//进入下一题按钮和更多按钮
    private LimitAdapter mAdapter;//选项框适配器
    private Intent intent;
    private BankClassify bankClassify;
    private ArrayList<String> list;
    private ArrayList<BankClassify> bankClassifies;
    /**
     * Both the ring progress and the question index: 10 means question 1, 20 means question 2, and
     * so on up to 90 for question 9. Reaching 100 triggers the result, and onBack resets it to 10.
     */
    private int percent = 10;
    /**
     * Running total of the scores of all selected options across the answered questions; it is
     * reset to 0 only when onBack restarts the quiz.
     */
    private float grade;
    /**
     * isSingle is set by initData and each dataN method, and the adapter takes the value current
     * when it is built, so it must be read after them. isBack is false only from the start of the
     * result animation until the handler message arrives.
     */
    private boolean isSingle = true, isBack = true, isSelect = true;//isSingle: 判断选择方式（单选或是多选），isBack控制退出条件，isSelect检验是否选择选项

    /**
     * Receives only the delayed message sent at the end of the result animation; it swaps the
     * question view for the result view and re-enables back handling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollView.setVisibility(View.GONE);
            // Circular reveal needs API 21, so older devices just toggle visibility.
            if (Build.VERSION.SDK_INT >= 21) {
                mainVISIBLE(svOk);
            } else {
                svOk.setVisibility(View.VISIBLE);
            }
            isBack = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start and end are paired in onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("额度测试");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("额度测试");
        MobclickAgent.onPause(this);
    }

    /**
     * Views are looked up first, then initData must run before the adapter is created, because the
     * adapter takes the list reference current at that moment.
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvLimitTitle = (TextView) findViewById(R.id.tvLimit_title);
        tvPercent = (TextView) findViewById(R.id.tvLimit_percent);
        flMain = (FrameLayout) findViewById(R.id.lyLimit_main);
        svOk = (ScrollView) findViewById(R.id.svLimit_ok);
        lyList = (LinearLayout) findViewById(R.id.lyLimit_list);
        scrollView = (ScrollView) findViewById(R.id.svLimit);
        btnIn = (Button) findViewById(R.id.btnLimit_in);
        btnNext = (Button) findViewById(R.id.btnLimit_next);
        btnMore = (Button) findViewById(R.id.btnLimit_more);
        btnApply = (Button) findViewById(R.id.btnLimit_apply);
        listView = (MyListView) findViewById(R.id.lvLimit);
        colorfulRingProgressView = (ColorfulRingProgressView) findViewById(R.id.prLimit);
        flLimit = (FrameLayout) findViewById(R.id.flLimit);
        ivBank = (ImageView) findViewById(R.id.ivLimit_bank);
        ivTop = (ImageView) findViewById(R.id.ivLimit_top);
        tvText = (TextView) findViewById(R.id.tvLimit_text);
        // The start panel is shown first, and the quiz begins only when btnLimit_in is pressed.
        flMain.setVisibility(View.VISIBLE);
        initData();
        mAdapter = new LimitAdapter(this, list, isSingle);
        listView.setAdapter(mAdapter);
        tvTitle.setText("额度测试");
        ivBack.setOnClickListener(this);
        btnIn.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }


    /**
     * While the question view is showing, back restarts the quiz at question 1 instead of leaving:
     * options, grade, percent, title, icon and button text are restored and the start panel is
     * revealed again. From the start panel or the result view it finishes the activity, and while
     * isBack is false the press is ignored.
     */
    private void onBack() {
        if (isBack) {
            if (scrollView.getVisibility() == View.VISIBLE) {
                initData();
                grade = 0f;
                mAdapter = new LimitAdapter(this, list, isSingle);
                listView.setAdapter(mAdapter);
                percent = 10;
                colorfulRingProgressView.setPercent(percent);
                tvPercent.setText(percent + "%");
                tvLimitTitle.setText("年龄");
                ivTop.setImageResource(R.mipmap.test_icon_01);
                btnNext.setText("下一题");
                if (Build.VERSION.SDK_INT >= 21) {
                    mainVISIBLE(flMain);
                } else {
                    flMain.setVisibility(View.VISIBLE);
                }
                scrollView.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainVISIBLE(View view) {
        int cx = (view.getLeft() + view.getRight()) / 2;
        int cy = (view.getTop() + view.getBottom()) / 2;
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, Math.max(view.getWidth(), view.getHeight()));
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainGone() {
        int cx = (flMain.getLeft() + flMain.getRight()) / 2;
        int cy = (flMain.getTop() + flMain.getBottom()) / 2;
        int initialRadius = flMain.getWidth();
        Animator anim = ViewAnimationUtils.createCircularReveal(flMain, cx, cy, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                flMain.setVisibility(View.GONE);
            }
        });
        anim.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back://返回
                onBack();
                break;
            case R.id.btnLimit_in://开始测试
                if (Build.VERSION.SDK_INT >= 21) {
                    mainGone();
                } else {
                    flMain.setVisibility(View.GONE);
                }
                // The question view becomes visible at once while the start panel is still
                // collapsing over it.
                scrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.btnLimit_apply://申请信用卡
                // bankClassify stays null until a card-list response with at least one card
                // arrives, so before then this button does nothing.
                if (bankClassify != null) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", bankClassify.getUrlStr());
                    startActivity(intent);
                }
                break;
            case R.id.btnLimit_more://查看更多
                // Opens the full card list, passing the extras "0", "0" and true as they stand.
                intent = new Intent(this, BankClassifyActivity.class);
                intent.putExtra("theme", "0");
                intent.putExtra("bank", "0");
                intent.putExtra("isAll", true);
                startActivity(intent);
                break;
            case R.id.btnLimit_next://下一题
                if (Build.VERSION.SDK_INT >= 21) {
                    mainGone();
                } else {
                    flMain.setVisibility(View.GONE);
                }
                // Moving on requires at least one selected entry; otherwise only a snackbar is
                // shown, and percent, grade and the list stay unchanged.
                isSelect = mAdapter.getSelector().size() != 0;//检验是否有选项被选择
                if (isSelect) {//有选项被选择
                    percent = percent + 10;//进度增加10%
                    LogUtil.e("mAdapter", mAdapter.getSelector().toString());
                    // Each selected entry is parsed as a float and added, so multi-select
                    // questions add several scores and negative options subtract.
                    for (String score : mAdapter.getSelector()) {
                        grade += Float.valueOf(score);
                    }
                    LogUtil.e("Grade", grade + "");
                    // The switch runs on the percent already incremented, so 20 loads question 2,
                    // and 90 loads question 9 and relabels the button.
                    if (percent <= 90) {//进行问题设置
                        colorfulRingProgressView.setPercent(percent);
                        tvPercent.setText(percent + "%");
                        switch (percent) {
                            case 20:
                                tvLimitTitle.setText("学历");
                                ivTop.setImageResource(R.mipmap.test_icon_02);
                                data2();
                                break;
                            case 30:
                                tvLimitTitle.setText("年收入");
                                ivTop.setImageResource(R.mipmap.test_icon_03);
                                data3();
                                break;
                            case 40:
                                tvLimitTitle.setText("住房");
                                ivTop.setImageResource(R.mipmap.test_icon_04);
                                data4();
                                break;
                            case 50:
                                tvLimitTitle.setText("工作时长");
                                ivTop.setImageResource(R.mipmap.test_icon_05);
                                data5();
                                break;
                            case 60:
                                tvLimitTitle.setText("联系方式  (多选)");
                                ivTop.setImageResource(R.mipmap.test_icon_06);
                                data6();
                                break;
                            case 70:
                                tvLimitTitle.setText("信贷记录 (多选)");
                                ivTop.setImageResource(R.mipmap.test_icon_07);
                                data7();
                                break;
                            case 80:
                                tvLimitTitle.setText("信用卡数量");
                                ivTop.setImageResource(R.mipmap.test_icon_08);
                                data8();
                                break;
                            case 90:
                                tvLimitTitle.setText("其他资料 (多选)");
                                ivTop.setImageResource(R.mipmap.test_icon_09);
                                data9();
                                btnNext.setText("完成");
                                break;
                            default:
                                break;
                        }
                        // A new adapter is needed because each dataN method replaces list with a
                        // new ArrayList and may change isSingle; the old adapter keeps the
                        // previous list and selections.
                        mAdapter = new LimitAdapter(this, list, isSingle);
                        listView.setAdapter(mAdapter);
                    } else {
                        // Reached only when percent hits 100, after the ninth answer. The options
                        // are hidden and the button disabled so no further answer can change
                        // percent or grade.
                        lyList.setVisibility(View.INVISIBLE);
                        btnNext.setEnabled(false);
                        float top = lyList.getTop();
                        // The set starts all three animators together, since no before/after order
                        // is given, each with the set's 1500 ms duration and bounce interpolator.
                        // flLimit moves down by 50 pixels plus the list's top offset and doubles
                        // in size.
                        ObjectAnimator translation = ObjectAnimator.ofFloat(flLimit, "translationY", 0, 50 + top);//平移
                        ObjectAnimator scalex = ObjectAnimator.ofFloat(flLimit, "scaleX", 1, 2);//缩放
                        ObjectAnimator scaley = ObjectAnimator.ofFloat(flLimit, "scaleY", 1, 2);//缩放
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(1500);
                        animatorSet.setInterpolator(new BounceInterpolator());
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {//动画开始
                                // Back is disabled here and re-enabled by mHandler, and the ring
                                // is set to 100.
                                isBack = false;
                                colorfulRingProgressView.setPercent(percent);
                                tvPercent.setText(percent + "%");
                                String cScore;
                                // Bands: up to 6 gives "1", above 6 and below 10.5 gives "2", 10.5
                                // to below 13.5 gives "3", 13.5 to below 16.5 gives "4", otherwise
                                // "5". Example: answers scoring 2.0, 1.5, 3.0, 1.5, 1.5, 0.5+0.5,
                                // 0.5, 1.0 and 0.5+0.5 sum to 13.0, giving "3". The same cutoffs
                                // pick the limit text in onAnimationEnd and must stay in step.
                                if (grade <= 6) {
                                    cScore = "1";
                                } else if (grade > 6 && grade < 10.5) {
                                    cScore = "2";
                                } else if (grade >= 10.5 && grade < 13.5) {
                                    cScore = "3";
                                } else if (grade >= 13.5 && grade < 16.5) {
                                    cScore = "4";
                                } else {
                                    cScore = "5";
                                }
                                // Both requests start when the animation starts, so the
                                // recommended card can load while it plays.
                                getHotData(cScore);
                                openLimit();
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                String text;
                                // With the 13.0 example above, this shows "1万元".
                                if (grade <= 6) {
                                    text = "2000元";
                                } else if (grade > 6 && grade < 10.5) {
                                    text = "5000元";
                                } else if (grade >= 10.5 && grade < 13.5) {
                                    text = "1万元";
                                } else if (grade >= 13.5 && grade < 16.5) {
                                    text = "15000元";
                                } else {
                                    text = "3万元";
                                }
                                //动画结束，跳转
                                tvText.setText("可以获得" + text + "额度的信用卡");
                                // One second after the text appears, mHandler replaces the
                                // question view with the result view.
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        animatorSet.play(translation);
                        animatorSet.play(scalex).with(scaley);
                        animatorSet.start();
                    }
                } else {
                    Snackbar.make(btnNext, "至少选一个", Snackbar.LENGTH_SHORT).show();
                }
                LogUtil.e("Select", isSelect + "");
                break;
            default:
                break;
        }
    }

    /**
     * Sends a request only when a stored user exists. The signature is the MD5 of type, user id
     * and the fixed suffix concatenated in that order, i.e. "7" followed by the id and the suffix.
     * The response is only logged.
     */
    private void openLimit() {
        UserInfo info = new UserInfo(this);
        if (info.hasData()) {
            User user = info.getUser();
            String uid = user.getId();
            String type = "7";
            String sign = MD5.stringToMD5(type + uid + "SIGN_SALT");
            // LinkedHashMap keeps the parameters in insertion order.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", type);
            params.put("uId", uid);
            params.put("sign", sign);
            params.put("action", "GetDayIntegral");
            OkHttpUtils.post()
                    .url("https://service.example/api/GetIntegral.aspx?")
                    .params(params)
                    .tag(this)
                    .build()
                    .execute(new JSONCallBack() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // The toast is shown with the application context.
                            ToastUtil.showInfo(MyApp.getInstance().getApplicationContext(), R.string.NetWork_Error);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.e("Limit", response.toString());
                        }
                    });
        }
    }

    /**
     * Requests one card for the given score band. The signature concatenates bankId, cScore,
     * cType, kind, maxId, page and pageCount before the suffix; for cScore "3" the empty cType and
     * kind give "03011" followed by the suffix. Any change to a parameter value must be mirrored
     * in this concatenation.
     */
    private void getHotData(String cScore) {
        String maxId = "0", cType = "", kind = "";
        int page = 1;
        String bankId = 0 + "";
        String sign = MD5.stringToMD5(bankId + cScore + cType + kind + maxId + page + "1" + "SIGN_SALT");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId);
        params.put("cScore", cScore);
        params.put("cType", cType);
        params.put("kind", kind);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", "1");
        params.put("sign", sign);
        params.put("action", "CardList");
        OkHttpUtils.post()
                .url("https://service.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.e(response.toString());
                        try {
                            // Only ret "1" counts as success; getString throws JSONException when
                            // ret is missing, which is caught below.
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // The card list arrives as a JSON string under cardInfoList; an
                                // absent or empty list ends processing at the next check.
                                bankClassifies = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                                }.getType());
                                if (bankClassifies == null || bankClassifies.isEmpty()) return;//没有可推荐的卡
                                // Only the first card is used, matching pageCount 1, and it
                                // becomes the target of the apply button.
                                bankClassify = bankClassifies.get(0);
                                // The card image is loaded as a bitmap so it can be redrawn with a
                                // reflection.
                                Glide.with(LimitActivity.this).load(bankClassify.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        createReflectedImages(resource);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads question 1 (age); onBack also calls it to restart. Each entry is "score,label", and
     * the score part is what the selection loop parses.
     */
    private void initData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,22以下");
        list.add("1.0,22-23周岁");
        list.add("1.5,24-26周岁");
        list.add("2.0,27-30周岁");
        list.add("2.0,31-40周岁");
        list.add("2.0,41-50周岁");
        list.add("2.0,51周岁以上");
    }

    private void data2() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,中专\\高中以下");
        list.add("1.0,大专");
        list.add("1.5,本科");
        list.add("2.0,硕士及以上");
    }

    private void data3() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,低于3万");
        list.add("1.0,3.0万-4.5万");
        list.add("2.0,4.5万-5.5万");
        list.add("3.0,5.5万-7.5万");
        list.add("4.0,7.5万-9.5万");
        list.add("5.0,10万以上");
    }

    private void data4() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,短期租房");
        list.add("1.0,长期租房");
        list.add("1.5,自有房产价值低于100万");
        list.add("2.0,自有房子价值高于100万");
        list.add("1.0,其他");
    }

    private void data5() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.5,少于半年");
        list.add("1.0,半年-一年");
        list.add("1.5,一年-三年");
        list.add("1.5,三年-五年");
        list.add("2.0,五年以上");
    }

    private void data6() {
        // Multi-select: each contact type adds 0.5, so choosing all three gives 1.5.
        isSingle = false;
        list = new ArrayList<>();
        list.add("0.5,个人手机");
        list.add("0.5,家庭固话");
        list.add("0.5,单位固话");
    }

    private void data7() {
        // Multi-select: the overdue option subtracts 1.0 from grade.
        isSingle = false;
        list = new ArrayList<>();
        list.add("-1.0,有逾期记录");
        list.add("0.5,有担保记录");
        list.add("0.5,有供车记录");
        list.add("0.5,有供房记录");
        list.add("0.0,无信贷记录");
    }

    private void data8() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("0.0,无信用卡");
        list.add("0.5,1张");
        list.add("1.0,2张");
        list.add("1.5,3张");
        list.add("1.5,4张");
        list.add("1.5,4张以上");
    }

    private void data9() {
        // Multi-select last question: the final option subtracts 1.0.
        isSingle = false;
        list = new ArrayList<>();
        list.add("0.5,拥有银行储蓄账户");
        list.add("0.5,拥有代发工资账户");
        list.add("0.5,在银行有连续6个月以上结息记录");
        list.add("0.5,在银行有存定期一年以上记录");
        list.add("-1.0,无法提供");
    }

    /**
     * Draws the card with a mirrored strip below it. The bottom half of the source is flipped
     * vertically, and the output is height plus height/6 tall, so only the top part of the flipped
     * half fits. Example: a 300-pixel card gives a 350-pixel bitmap with the flip drawn from y
     * 304, so 46 pixels show. It always returns true.
     */
    public boolean createReflectedImages(Bitmap originalImage) {//bitmap接口获取信用卡图片（含阴影效果）
        final int reflectionGap = 4;

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
                height / 2, width, height / 2, matrix, false);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                (height + height / 6), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setColor(Color.TRANSPARENT);
        // The gap between the card and its reflection is painted with a transparent colour.
        canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);

        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        Paint paint = new Paint();
        // The gradient runs from the bottom of the card to past the bitmap's bottom, going from
        // 0x30-alpha white to fully transparent, and MULTIPLY blends it over the reflected strip.
        LinearGradient shader = new LinearGradient(0,
                originalImage.getHeight(),
                0, bitmapWithReflection.getHeight() + reflectionGap,
                0x30ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
                + reflectionGap, paint);

        // The result is shown in ivBank, scaled to fit.
        ivBank.setImageBitmap(bitmapWithReflection);
        ivBank.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed result message so the handler does not touch views after destruction,
        // and cancels requests tagged with this activity.
        mHandler.removeCallbacksAndMessages(null);
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
