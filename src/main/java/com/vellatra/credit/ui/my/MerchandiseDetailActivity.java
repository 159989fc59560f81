/*
 * Shows a points-shop item received as the "amass" extra and lets the user either exchange points
 * for it or enter a draw, depending on the item type. The button checks login and the point
 * balance, asks for confirmation, deducts the cost locally and sends the ExchangeGoods request.
 * For draws, a MerchandiseDialogFragment plays the animation and is ended from the server
 * response. A failed request returns the points through restore. onDestroy returns the current
 * balance to the caller as the "integral" result extra, and onResume reloads the balance after a
 * login started from this screen.
 */
package com.vellatra.credit.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.Amass;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情展示页
 */

public class MerchandiseDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivPic;
    private TextView tvTitle, tvName, tvContent, tvNumber,
            tvType, tvMark, tvProcess, tvNote;
    private Button btnNow;
    /**
     * The local point balance. It starts from the "integral" extra, is lowered when an action is
     * confirmed, is raised again by restore, and is sent back in onDestroy.
     */
    private int integral;
    private Intent intent;
    private Amass amass;
    /**
     * True when the item type is "0", which means an exchange; any other type is treated as a
     * draw.
     */
    private boolean isExchange;
    /**
     * Only created for draws; the response handler and restore use it to end or dismiss the
     * animation.
     */
    private MerchandiseDialogFragment dialogFragment;
    /**
     * Set when the login screen is opened from here so that onResume knows to reload the balance.
     */
    private boolean toLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchandise_detail);

        init();


    }

    private void init() {

        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        btnNow = (Button) findViewById(R.id.btnMDetail_now);

        ivPic = (ImageView) findViewById(R.id.ivMerchandise);
        tvName = (TextView) findViewById(R.id.tvMerchandise_title);
        tvContent = (TextView) findViewById(R.id.tvMerchandise_content);
        tvNumber = (TextView) findViewById(R.id.tvMerchandise_number);
        tvType = (TextView) findViewById(R.id.tvMerchandise_type);
        tvMark = (TextView) findViewById(R.id.tvMerchandise_mark);
        tvProcess = (TextView) findViewById(R.id.tvMerchandise_process);
        tvNote = (TextView) findViewById(R.id.tvMerchandise_note);


        // The "amass" extra is required, because every field below reads from it; a missing
        // "integral" extra counts as a balance of 0.
        amass = (Amass) getIntent().getSerializableExtra("amass");
        integral = getIntent().getIntExtra("integral",0);
        Glide.with(this).load(amass.getPic2())
                .error(R.mipmap.ic_empty_banner)
                .placeholder(R.mipmap.ic_empty_banner)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPic);
        tvName.setText(amass.getName());
        tvContent.setText(amass.getMark());
        // The cost is kept as a string and is shown as text here; it is parsed to an int wherever
        // it is compared or subtracted.
        tvNumber.setText(amass.getIntegral());
        isExchange = amass.getType().equals("0");
        if (isExchange) {
            tvType.setText("兑换");
            tvType.setTextColor(Color.parseColor("#faaf12"));
            tvType.setBackgroundResource(R.drawable.main_shape_round_gold);
            btnNow.setText("立即兑换");
        } else {
            tvType.setText("抽奖");
            tvType.setTextColor(Color.parseColor("#00aaef"));
            tvType.setBackgroundResource(R.drawable.main_shape_round_blue);
            btnNow.setText("立即抽奖");
        }
        tvMark.setText(amass.getProMark());
        tvProcess.setText(amass.getProProcess());
        tvNote.setText(amass.getProNote());

        tvTitle.setText("商品详情");
        ivBack.setOnClickListener(this);

        btnNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                // On Lollipop and later the screen closes through the exit transition, and on
                // older versions it simply finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.btnMDetail_now:
                if (MyApp.getInstance().isLogin()) {
                    // With a balance of 300, a cost of "200" passes the check and a cost of "400"
                    // shows the "not enough points" Snackbar.
                    int cost = Integer.parseInt(amass.getIntegral());
                    if (cost <= integral) {
                        if (isExchange) {
                            showDialog("此次兑换将使用"+amass.getIntegral()+"积分,确定兑换吗?");
                        } else {
                            showDialog("此次抽奖将使用"+amass.getIntegral()+"积分,确定抽奖吗?");
                        }
                    } else {
                        Snackbar.make(btnNow, "积分不够哦!", Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    // Not logged in: the login screen opens and toLogin is set so the balance is
                    // refreshed on return.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    toLogin = true;
                }

                break;
        }
    }

    private void showDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Points are deducted before the request is sent, e.g. 300 - 200 leaves 100;
                // restore adds them back if the request fails.
                int cost = Integer.parseInt(amass.getIntegral());
                integral = integral - cost;
                // Draws show the animation dialog first so that the response can end it with a win
                // or a loss.
                if(!isExchange){
                    dialogFragment = new MerchandiseDialogFragment();
                    dialogFragment.startAnimation(getSupportFragmentManager(), "MerchandiseDialog");
                }

                toExchangeGoods();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void toExchangeGoods() {
        UserInfo userInfo = new UserInfo(this);
        String uId = userInfo.getUser().getId();
        String pId = amass.getId();
        // The sign is the MD5 of the product id, then the user id, then a fixed suffix, in that
        // order.
        String sign = MD5.stringToMD5(pId + uId + "YOUR_SIGN_SALT");
        OkHttpUtils
                .post()
                .tag(this)
                .url("https://shop.lender.example/api/GetIntegral.aspx?")
                .addParams("uId", uId)
                .addParams("pId", pId)
                .addParams("sign", sign)
                .addParams("action", "ExchangeGoods")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error the user sees a toast and the deducted points are
                        // returned.
                        ToastUtil.showInfo(MerchandiseDetailActivity.this.getApplicationContext(), R.string.NetWork_Error);
                        restore();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // "1" opens SucceedActivity with flag 0; "2" and "3" end the draw
                            // animation as a win or a loss; any other value shows the server
                            // message and refunds the points.
                            switch (response.getString("ret")) {
                                case "1":
                                    intent = new Intent(MerchandiseDetailActivity.this, SucceedActivity.class);
                                    intent.putExtra("flag",0);
                                    startActivity(intent);
                                    break;
                                case "2":
                                    LogUtil.e(response.getString("msg"));
                                    // endAnimation(1) shows the win state; endAnimation(0) shows
                                    // the loss state.
                                    dialogFragment.endAnimation(1);
                                    break;
                                case "3":
                                    LogUtil.e(response.getString("msg"));
                                    dialogFragment.endAnimation(0);
                                    break;
                                default:
                                    ToastUtil.showInfo(MerchandiseDetailActivity.this.getApplicationContext(), response.getString("msg"));
                                    restore();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 兑换或抽奖未成功: 退回扣除的积分, 结束抽奖动画
    private void restore() {
        // Adds the cost back, e.g. 100 + 200 returns to 300, and closes the draw dialog only when
        // it is showing.
        integral = integral + Integer.parseInt(amass.getIntegral());
        if (!isExchange && dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity so that its callbacks do not run
        // after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        // The caller receives the current balance, including any deduction that was confirmed.
        intent = new Intent();
        intent.putExtra("integral", integral);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from a login started here, the balance is taken from the stored user's
        // points.
        if (toLogin && MyApp.getInstance().isLogin()) { // 登录后返回, 取登录时获得的积分
            toLogin = false;
            integral = Integer.parseInt(new UserInfo(this).getUser().getIntegral());
        }
        // The header title is used as the analytics page name, so onPageStart and onPageEnd match.
        MobclickAgent.onPageStart(tvTitle.getText().toString());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tvTitle.getText().toString());
        MobclickAgent.onPause(this);
    }


}
