/*
 * Collects free-text feedback and posts it to the feedback endpoint. init sets up the header with
 * a disabled grey send button. A text watcher updates a remaining-characters hint and enables the
 * button once the text reaches five characters. Tapping send runs onFeedback, which builds the
 * signed parameter map and posts it. A response with ret equal to "1" shows the server message and
 * closes the screen; any other ret shows the message and leaves the text in place for another try.
 */
package com.vellatra.credit.ui.my.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.Constants;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.GestureActivity;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends GestureActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvRight;

    private EditText editText;
    private TextView tvRemind;
    /**
     * Rebuilt on every send, so parameters from an earlier attempt never carry over.
     */
    private Map<String, String> param;

    @Override
    protected void doFinish() {
        finish();

    }

    @Override
    protected void doRight() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
    }

    private void init() {

        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);
        editText = (EditText) findViewById(R.id.etFeedback);
        tvRemind = (TextView) findViewById(R.id.tvFeedback_remind);
        tvTitle.setText("意见反馈");

        tvRight.setText("发送");
        tvRight.setVisibility(View.VISIBLE);
        // The button starts disabled and grey because the field starts empty; from then on,
        // afterTextChanged keeps the enabled state and the colour in step.
        tvRight.setEnabled(false);
        tvRight.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvRight.setTextColor(Color.parseColor("#cccccc"));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 100, so 12 typed characters give 88. The value isn't clamped
                // and goes negative past 100 characters.
                int remaining = 100 - s.length();
                tvRemind.setText("您还可以输入" + remaining + "个字");
                // Five characters is the minimum: with 4 the send button stays disabled and grey,
                // and at 5 it is enabled and white.
                if (s.length() >= 5) {
                    tvRight.setEnabled(true);
                    tvRight.setTextColor(Color.WHITE);
                } else {
                    tvRight.setEnabled(false);
                    tvRight.setTextColor(Color.parseColor("#cccccc"));
                }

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
                onFeedback();
                break;
        }
    }

    private void onFeedback() {
        UserInfo userInfo = new UserInfo(this);
        String mobile = userInfo.getUser().getMobile();
        String userId = Constants.getAndroidId(this);
        String fContent = editText.getText().toString();

        // LinkedHashMap keeps insertion order, so the fields are sent in the order they are put.
        param = new LinkedHashMap<>();
        param.put("device", "Android");
        param.put("fContent", fContent);
        param.put("mobile", mobile);
        param.put("userId", userId);
        //sign
        String sign = MD5.stringToMD5("Android" + fContent + mobile + userId + "YOUR_SIGN_SALT");
        param.put("sign", sign);

        param.put("action", "GetFeedback"); //服务器接口，不加密

        // tag(this) labels the request with this activity, and the callback finishes the activity
        // only when ret is "1".
        OkHttpUtils
                .post()
                .url("https://card.example/api/GetFeedback.aspx?")
                .params(param)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Any transport failure shows the same generic network-error toast and
                        // keeps the typed text.
                        ToastUtil.showInfo(FeedBackActivity.this, "网络出错");

                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when ret or msg is missing; the catch
                            // only prints the stack trace, so no toast appears.
                            if (response.getString("ret").equals("1")) {
                                ToastUtil.showInfo(FeedBackActivity.this, response.getString("msg"));
                                finish();
                            } else {
                                ToastUtil.showInfo(FeedBackActivity.this, response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("反馈信息"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("反馈信息");
        MobclickAgent.onPause(this);
    }
}
