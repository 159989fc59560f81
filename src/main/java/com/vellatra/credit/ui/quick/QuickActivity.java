/*
 * Runs a three-step card application form, records the applicant's choices, and submits them as
 * one signed request. A logged-in user first dismisses the intro panel rlMain; otherwise the login
 * screen opens. next() checks the fields of the current step, advances index, hides one step
 * layout and shows the next. It also slides the step badge tvNumber, which mHandler relabels
 * partway through the slide. Choice rows open a single-choice dialog whose position code decides
 * which label gets the selection. The last step calls toQuickCard, and a reply with "ret" "1"
 * makes mHandler2 swap the form for the completion view.
 */
package com.vellatra.credit.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.RegularUtils;
import com.vellatra.credit.utils.ToastUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极速办卡
 */
public class QuickActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack, ivMain;
    private TextView tvTitle, tvRight, tvNumber, tvText2, tvSex, tvSalary, tvLoan, tvProperty, tvTime, tvUse;
    private LinearLayout ly1, ly2, ly3, lyMain;
    private Button btnNext, btnFinish, btnMain;
    private ScrollView scrollView;
    private RelativeLayout rlSex, rlSalary, rlLoan, rlProperty, rlTime, rlUse, rlComplete, rlMain;
    private EditText etMoney, etName, etMobile, etIdCard, etIncome;

    private UserInfo userInfo;
    /**
     * Holds the option list of the dialog opened most recently; showDialog receives the same
     * array, so its callbacks read the matching options.
     */
    private String[] data;

    /**
     * Current form step, from 1 to 3; next() switches on it and mHandler prints it on the step
     * badge.
     */
    private int index = 1;

    /**
     * Makes sure each badge slide posts only one relabel message; step 2 sets it back to true
     * before its own slide.
     */
    private boolean isFirst = true;

    private LoadDialog dialog;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick);

        initView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the analytics library as a named page; onPause ends the same page
        // so each visit is paired.
        MobclickAgent.onPageStart("极速办卡");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("极速办卡");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);
        tvNumber = (TextView) findViewById(R.id.tvQuick_number);
        tvText2 = (TextView) findViewById(R.id.tvQuick_2);

        ly1 = (LinearLayout) findViewById(R.id.lyQuick_1);
        ly2 = (LinearLayout) findViewById(R.id.lyQuick_2);
        ly3 = (LinearLayout) findViewById(R.id.lyQuick_3);

        btnNext = (Button) findViewById(R.id.btnQuick_next);
        btnFinish = (Button) findViewById(R.id.btnQuick_finish);

        scrollView = (ScrollView) findViewById(R.id.svQuick);

        rlComplete = (RelativeLayout) findViewById(R.id.rlQuick_complete);

        rlSex = (RelativeLayout) findViewById(R.id.rlQuick_sex);
        rlSalary = (RelativeLayout) findViewById(R.id.rlQuick_salary);
        rlLoan = (RelativeLayout) findViewById(R.id.rlQuick_loan);
        rlProperty = (RelativeLayout) findViewById(R.id.rlQuick_property);
        rlTime = (RelativeLayout) findViewById(R.id.rlQuick_time);
        rlUse = (RelativeLayout) findViewById(R.id.rlQuick_use);

        tvSex = (TextView) findViewById(R.id.tvQuick_sex);
        tvSalary = (TextView) findViewById(R.id.tvQuick_salary);
        tvLoan = (TextView) findViewById(R.id.tvQuick_loan);
        tvProperty = (TextView) findViewById(R.id.tvQuick_property);
        etMoney = (EditText) findViewById(R.id.etQuick_money);
        tvTime = (TextView) findViewById(R.id.tvQuick_time);
        tvUse = (TextView) findViewById(R.id.tvQuick_use);

        etName = (EditText) findViewById(R.id.etQuick_name);
        etMobile = (EditText) findViewById(R.id.etQuick_mobile);
        etIdCard = (EditText) findViewById(R.id.etQuick_idCard);
        etIncome = (EditText) findViewById(R.id.etQuick_income);

        rlMain = (RelativeLayout) findViewById(R.id.rlQuick_Main);
        ivMain = (ImageView) findViewById(R.id.ivQuick_main);
        btnMain = (Button) findViewById(R.id.btnQuick_main);
        lyMain = (LinearLayout) findViewById(R.id.lyQuick_main);
    }

    private void init() {
        userInfo = new UserInfo(this);
        tvTitle.setText("极速办卡");
        tvRight.setText("记录");
        tvRight.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlSalary.setOnClickListener(this);
        rlLoan.setOnClickListener(this);
        rlProperty.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlUse.setOnClickListener(this);
        btnMain.setOnClickListener(this);
        ivMain.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnQuick_next:
                next();
                break;
            case R.id.btnQuick_finish: //完成
                finish();
                break;
            case R.id.rlQuick_sex://性别
                // The number passed to showDialog picks the target label: 0 sex, 3 salary, 4 loan,
                // 5 property, 7 term and 8 use. The values must stay in step with the switch in
                // showDialog.
                data = new String[]{"男", "女"};
                showDialog("性别", data, 0);
                break;
            case R.id.rlQuick_salary://工资发放
                data = new String[]{"银行打卡", "现金"};
                showDialog("工资发放形式", data, 3);
                break;
            case R.id.rlQuick_loan:// 有无贷款
                data = new String[]{"有", "无"};
                showDialog("有无贷款", data, 4);
                break;
            case R.id.rlQuick_property://住宅状况
                data = new String[]{"自有无按揭", "按揭住房", "单位分配", "租房", "与父母同住", "其他"};
                showDialog("住宅状况", data, 5);
                break;
            case R.id.rlQuick_time://贷款期限
                data = new String[]{"3个月", "6个月", "9个月", "12个月", "18个月", "24个月", "36个月"};
                showDialog("贷款期限", data, 7);
                break;
            case R.id.rlQuick_use://贷款用途
                data = new String[]{"投资", "买房", "装修", "旅游", "日常消费", "结婚", "医疗", "创业", "教育培训", "家居", "其他"};
                showDialog("贷款用途", data, 8);
                break;
            case R.id.ivHeader_Back://返回
                finish();
                break;
            case R.id.tvHeader_Right://记录
                startActivity(new Intent(this, QuickRecordActivity.class));
                break;
            case R.id.btnQuick_main:
                // The intro panel can only be dismissed once user data is stored; otherwise the
                // login screen opens and the panel stays.
                if (userInfo.hasData()) {
                    Map<String, String> m = new HashMap<>();
                    m.put("type", "极速办卡");
                    m.put("value", "极速办卡");
                    MobclickAgent.onEvent(this, "Main",m);
                    // ViewAnimationUtils circular reveal needs API 21, so older devices hide the
                    // panel at once without animation.
                    if (Build.VERSION.SDK_INT >= 21)
                        mainGone();
                    else {
                        rlMain.setVisibility(View.GONE);
                        lyMain.setVisibility(View.VISIBLE);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ivQuick_main://关闭
                finish();
                break;
        }
    }

    @TargetApi(21)
    private void mainGone() {
        // The circle starts at the midpoint of rlMain's left/right and top/bottom edges, with a
        // radius equal to its width. It shrinks to 0, and only when the animation ends are the
        // panel hidden and the form shown.
        int centerX = (rlMain.getLeft() + rlMain.getRight()) / 2;
        int centerY = (rlMain.getTop() + rlMain.getBottom()) / 2;
        int initialRadius = rlMain.getWidth();
        Animator anim =
                ViewAnimationUtils.createCircularReveal(rlMain, centerX, centerY, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlMain.setVisibility(View.GONE);
                lyMain.setVisibility(View.VISIBLE);
            }
        });
        anim.start();
    }

    private void showDialog(String title, final String[] data, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // A one-element array lets the inner listener change the chosen index while the variable
        // itself stays final.
        final int[] index = new int[1];

        // Item 0 is preselected and index[0] starts at 0, so pressing Confirm without tapping
        // anything picks the first option.
        builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                index[0] = i;
            }
        });

        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int k) {
                        // The selection is written only on Confirm; Cancel leaves the label as it
                        // was, and an unknown position changes nothing.
                        int i = index[0];
                        switch (position) {
                            case 0:
                                tvSex.setText(data[i]);
                                break;
                            case 3:
                                tvSalary.setText(data[i]);
                                break;
                            case 4:
                                tvLoan.setText(data[i]);
                                break;
                            case 5:
                                tvProperty.setText(data[i]);
                                break;
                            case 7:
                                tvTime.setText(data[i]);
                                break;
                            case 8:
                                tvUse.setText(data[i]);
                                break;
                        }
                    }
                });
        // The dialog cannot be closed by Back or by tapping outside, so one of the two buttons has
        // to be pressed.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 下一步
     */
    private void next() {
        // The slide distances are multiples of tvText2's width, so the badge travel follows that
        // view's laid-out size.
        final float w = tvText2.getWidth();
        switch (index) {
            case 1:
                // Same mobile format as the registration screen: optional 0, a listed two-digit
                // prefix, then nine digits.
                String pattern = "0?(13|14|15|18|17)[0-9]{9}";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(etMobile.getText().toString());
                String idCard = etIdCard.getText().toString();
                // An ID counts as valid only if the matching RegularUtils check passes and the
                // length is exactly 15 or 18.
                boolean idCardValid = ((RegularUtils.isIDCard15(idCard) && idCard.length() == 15) || (RegularUtils.isIDCard18(idCard) && idCard.length() == 18));
                // EditText.length() counts characters, so a name needs 2 to 20 characters, such as
                // "张三" at 2.
                boolean nameValid = (etName.length() >= 2 && etName.length() <= 20);
                if (nameValid) {
                    if (m.matches()) {
                        if (idCardValid) {
                            if (tvSex.length() > 0) {
                                if (tvSex.length() > 0) {
                                    // index becomes 2 before the slide starts, so the handler
                                    // prints "2" when the badge passes the halfway mark.
                                    index++;
                                    // The badge moves from 0 to 4w in 500 ms. With w = 100 px, the
                                    // label switches once the animated value first passes 200.
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(tvNumber, "translationX", 0, 4 * w);
                                    animator.setDuration(500);
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            float currentValue = (Float) valueAnimator.getAnimatedValue();
                                            // The update listener runs on every frame; isFirst
                                            // limits the handler message to the first frame past
                                            // the threshold.
                                            if (isFirst && currentValue > 2 * w) {
                                                isFirst = false;
                                                mHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    });
                                    animator.start();

                                    // INVISIBLE keeps ly1 taking up layout space, unlike GONE,
                                    // while ly2 is shown in its place.
                                    ly1.setVisibility(View.INVISIBLE);
                                    ly2.setVisibility(View.VISIBLE);
                                } else ToastUtil.showInfo(this, "请选择性别");
                            } else ToastUtil.showInfo(this, "请选择性别");
                        } else ToastUtil.showInfo(this, "请输入正确的身份证号");
                    } else ToastUtil.showInfo(this, "请输入正确手机号码");
                } else ToastUtil.showInfo(this, "请输入2 ~ 20个字符的姓名");
                break;
            case 2:
                // Income is only checked for being non-empty; other content is accepted here.
                if (etIncome.length() > 0) {
                    if (tvSalary.length() > 0) {
                        if (tvLoan.length() > 0) {
                            if (tvProperty.length() > 0) {
                                index++;
                                // Reset so this second slide can post its own single relabel
                                // message.
                                isFirst = true;
                                // The second slide continues from 4w to 8w, and the label turns to
                                // "3" after the value passes 6w, the midpoint.
                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(tvNumber, "translationX", 4 * w, 8 * w);
                                animator2.setDuration(500);
                                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        float currentValue = (Float) valueAnimator.getAnimatedValue();
                                        if (isFirst && currentValue > 6f * w) {
                                            isFirst = false;
                                            mHandler.sendEmptyMessage(0);
                                        }
                                    }
                                });
                                animator2.start();

                                ly2.setVisibility(View.INVISIBLE);
                                ly3.setVisibility(View.VISIBLE);
                                // On the last step the same button reads as the finish action; the
                                // next tap runs case 3, which submits.
                                btnNext.setText("完成");
                            } else ToastUtil.showInfo(this, "请选择住宅状况");
                        } else ToastUtil.showInfo(this, "请选择有无贷款");
                    } else ToastUtil.showInfo(this, "请选择工资发放形式");
                } else ToastUtil.showInfo(this, "请输入工资");
                break;
            case 3:
                if (etMoney.length() > 0) {
                    if (tvTime.length() > 0) {
                        if (tvUse.length() > 0) {
                            // Login is checked again before submitting, since toQuickCard reads
                            // the stored user's id.
                            if (userInfo.hasData()) {
                                toQuickCard();
                            } else {
                                Intent intent = new Intent(this, LoginActivity.class);
                                startActivity(intent);
                            }
                        } else ToastUtil.showInfo(this, "请选择您的贷款用途");
                    } else ToastUtil.showInfo(this, "请选择您的贷款期限");
                } else ToastUtil.showInfo(this, "请输入您的贷款金额");
                break;
        }
    }

    /**
     * 提交办卡信息
     */
    private void toQuickCard() {
        // Assumes stored user data exists; both callers check userInfo.hasData() first.
        user = userInfo.getUser();
        String uId = user.getId();
        String key = "YOUR_SIGN_SALT";

        Map<String, String> params = new LinkedHashMap<>();
        String name = etName.getText().toString();
        String mobile = etMobile.getText().toString();
        String idCard = etIdCard.getText().toString();
        String income = etIncome.getText().toString();
        String sex = tvSex.getText().toString();
        String salary = tvSalary.getText().toString();
        String loan = tvLoan.getText().toString();
        String property = tvProperty.getText().toString();
        String money = etMoney.getText().toString();
        String limit = tvTime.getText().toString();
        String used = tvUse.getText().toString();
        // The values are joined in the same order as the parameters are added below, with the
        // fixed key string last, and the join is hashed with MD5 to form the sign.
        String sign = MD5.stringToMD5(idCard + "Android" + income + limit + loan
                + mobile + money + name + property + sex + salary + uId + used + key);

        params.put("card", idCard);
        params.put("device", "Android");
        params.put("income", income);
        params.put("limit", limit);
        params.put("loaned", loan);
        params.put("mobile", mobile);
        params.put("money", money);
        params.put("name", name);
        params.put("property", property);
        params.put("sex", sex);
        params.put("sType", salary);
        params.put("uId", uId);
        params.put("used", used);
        params.put("sign", sign);
        params.put("action", "CardReg");

        // Logs the full form, including name, ID number and mobile, at error level.
        LogUtil.e("Quick", params.toString());

        OkHttpUtils.post()
                .url("https://api.example/api/GetCard.aspx?")
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The loading dialog is created once on first use and reused for later
                        // submits; onAfter dismisses it.
                        if (dialog == null)
                            dialog = new LoadDialog();
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The null check covers the case where onAfter runs without a dialog ever
                        // having been shown.
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The completion view is shown through mHandler2 rather than changed
                            // here directly. A missing "ret" or "msg" throws JSONException, which
                            // is only printed.
                            if (response.getString("ret").equals("1")) {
                                mHandler2.sendEmptyMessage(0);
                            } else ToastUtil.showInfo(QuickActivity.this, response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Relabels the step badge with the current index; the slide listeners trigger it by posting
     * message 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvNumber.setText((index) + "");
        }
    };

    /**
     * Hides the scrolling form and shows the completion layout after a successful submit; the
     * message content is ignored.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scrollView.setVisibility(View.GONE);
            rlComplete.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity, including a pending card
        // submission.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
