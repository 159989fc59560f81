/*
 * Runs a sign-up screen: it checks name, mobile, password and verification code as the user types,
 * asks the server to send a code, then submits the account. Each request to the server carries an
 * MD5 sign built from its field values plus key, is posted through OkHttpUtils and is tagged with
 * the activity so onDestroy can cancel it. A successful registration runs a chain (onRegister,
 * updateData, getData, saveBitmap), where each step starts only when the previous reply has ret
 * "1". The shared LoadDialog opens in onRegister's onBefore and is dismissed on a failure or at
 * the end of the chain. isCode is set by the SendCode reply and cleared when TimeCount runs out,
 * and it gates both the code button and the final register check.
 */
package com.vellatra.credit.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.umeng.analytics.AnalyticsConfig;
import com.vellatra.credit.Constants;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.okhttp.callback.StringCallback;
import com.vellatra.credit.ui.WebActivity;
import com.vellatra.credit.utils.Des2;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：注册页面
 */

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etMobile, etPassword, etAgain, etCode, etName;
    private CheckBox checkBox, cbPinAn;
    private RadioGroup rgSex;
    private Button btnRegister, btnCode;
    /**
     * Reused request map: onGetCode, onRegister and getData each replace it with a new
     * LinkedHashMap before posting, so insertion order matches the order the fields are put.
     */
    private Map<String, String> params;
    private UserInfo userInfo;
    private User user;
    /**
     * Created lazily in onRegister's onBefore; every later callback in the chain dismisses it on
     * error or when the chain ends.
     */
    private LoadDialog dialog;
    private ImageView ivBack;
    private TextView tvTitle, tvProtocol, tvPinAn;
    /**
     * sex starts as "男" and is replaced by the label of whichever radio button is checked; userId,
     * url and key are set once in init and used by every signed request.
     */
    private String userId, url, key, sex = "男";
    private Intent intent;
    /**
     * True only after a SendCode reply with ret "1" and until TimeCount finishes; onClick refuses
     * to register while it is false.
     */
    private boolean isCode = false;
    /**
     * Held so a new code request and onDestroy can cancel a running countdown before it updates
     * btnCode.
     */
    private CountDownTimer timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        etName = (EditText) findViewById(R.id.etRegister_name);
        etMobile = (EditText) findViewById(R.id.etRegister_mobile);
        etCode = (EditText) findViewById(R.id.etRegister_code);
        etPassword = (EditText) findViewById(R.id.etRegister_password);
        etAgain = (EditText) findViewById(R.id.etRegister_again);
        btnCode = (Button) findViewById(R.id.btnRegister_code);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        checkBox = (CheckBox) findViewById(R.id.cbRegister);
        cbPinAn = (CheckBox) findViewById(R.id.cbRegister_pa);
        tvPinAn = (TextView) findViewById(R.id.tvRegister_pa);
        tvProtocol = (TextView) findViewById(R.id.tvRegister_protocol);
        rgSex = (RadioGroup) findViewById(R.id.rgRegister);

        // userId joins the device's Android id, the analytics channel and a fixed suffix with
        // underscores; it goes into both the SendCode and RegUser signs.
        userId = Constants.getAndroidId(this) + "_" + AnalyticsConfig.getChannel(this) + "_爱办信用卡";
        url = "https://card.service.example/api/GetInfo.aspx?";
        key = "YOUR_SIGN_KEY";

        tvTitle.setText("注册");
        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPinAn.setOnClickListener(this);
        // All five fields share one watcher, so any edit re-evaluates both the code button and the
        // register button.
        etMobile.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etName.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);
        // Ticking or unticking the agreement box changes one of the register-button conditions, so
        // it re-runs the same check the text watcher uses.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRegisterEnabled();
            }
        });
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is looked up by id and its visible text becomes sex, so the
                // radio labels are what the server receives as gender.
                RadioButton rad = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                sex = (String) rad.getText();
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The code button is enabled only for a valid mobile with no live code, so a running
            // countdown cannot be cut short by typing; an invalid number always disables it.
            if (isMatches()) {
                if (!isCode)
                    btnCode.setEnabled(true);
            } else
                btnCode.setEnabled(false);
            setRegisterEnabled();
        }
    };

    /**
     * Mirrors most of onClick's checks so the button only becomes active once the form could pass;
     * the upper name limit of 20 and password equality are left for onClick to report.
     */
    private void setRegisterEnabled() {
        if (isMatches() && checkBox.isChecked() && etCode.length() > 0 && etName.length() >= 2 && etAgain.length() >= 6 && etPassword.length() >= 6)
            btnRegister.setEnabled(true);
        else btnRegister.setEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnRegister:
                // Checks run in a fixed order and stop at the first failure, so only one error is
                // shown per tap, e.g. an empty name is reported before a bad mobile.
                if (!checkBox.isChecked()) {
                    ToastUtil.showInfo(this, "请先同意《示例协议》");
                    break;
                }
                if (etName.length() == 0) {
                    etName.setError("姓名不得为空");
                    break;
                }
                if (etName.length() < 2 || etName.length() > 20) {
                    etName.setError("请输入2 ~ 20 大小之间的中英文");
                    break;
                }
                if (!isMatches()) {
                    etMobile.setError("请输入正确电话号码");
                    break;
                }
                if (etPassword.length() <= 5) {
                    etPassword.setError("请输入最少6位数的密码");
                    break;
                }

                if (etAgain.length() <= 5) {
                    etAgain.setError("请确认您的密码");
                    break;
                }

                if (etCode.length() <= 0) {
                    etCode.setError("请填写验证码");
                    break;
                }

                // A code that was never confirmed by the server, or whose 180 s countdown has
                // ended, blocks registration even if the field is filled.
                if (!isCode) {
                    ToastUtil.showInfo(this, "验证码过期");
                    break;
                }

                if (!etAgain.getText().toString().equals(etPassword.getText().toString())) {
                    ToastUtil.showInfo(this, "俩次输入的密码不一致");
                    break;
                }
                onRegister();
                break;
            case R.id.btnRegister_code:
                if (!isMatches()) {
                    etMobile.setError("请输入正确电话号码");
                    break;
                }
                // The countdown starts as soon as the request is sent, whatever the reply, and any
                // earlier timer is cancelled first so two timers never write to btnCode.
                onGetCode();
                if (timeCount != null)
                    timeCount.cancel();
                // 180000 ms total with a 1000 ms interval gives about 180 one-second ticks.
                timeCount = new TimeCount(180000, 1000).start();
                break;
            case R.id.tvRegister_pa:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/pinan.html");
                startActivity(intent);
                break;
            case R.id.tvRegister_protocol:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/yaqi.html");
                startActivity(intent);
                break;
        }
    }

    //验证电话号码
    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        // Optional leading 0, a two-digit prefix from 13, 14, 15, 17 or 18, then exactly nine
        // digits; "13812345678" matches (13 plus nine digits), while "12812345678" and a ten-digit
        // number do not.
        String s = "0?(13|14|15|18|17)[0-9]{9}";
        Pattern p = java.util.regex.Pattern.compile(s);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    //倒计时验证码
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Expiry clears isCode, so a later register tap reports the code as expired until a
            // new one is confirmed.
            isCode = false;
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnCode.setEnabled(false);
            // Shows whole seconds left by integer division, e.g. 179999 ms is shown as "179秒".
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    //获取验证码
    private void onGetCode() {
        String mobile = etMobile.getText().toString();
        // Sign input is the field values in alphabetical order of their parameter names (mobile,
        // userId) followed by key; reordering changes the digest.
        String sign = MD5.stringToMD5(mobile + userId + key);
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("action", "SendCode");
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only ret "1" marks the code as valid; any other ret shows the server
                            // message and clears isCode, and a reply without ret or msg is only
                            // logged.
                            if (response.getString("ret").equals("1")) {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                                isCode = true;
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                                isCode = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //注册
    private void onRegister() {

        String mobile = etMobile.getText().toString();
        String name = etName.getText().toString();
        String code = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String pin = "";
        try {
            // The password is DES-encrypted before being signed and sent, so the server only
            // receives the encrypted form as "password".
            pin = Des2.encrypt(password, "YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String device = "Android";
        // Concatenates values in alphabetical order of their parameter names (code, device,
        // mobile, name, password, userId), then key, and hashes the result.
        String sign = MD5.stringToMD5(code + device + mobile + name + pin + userId + key);
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("code", code);
        params.put("password", pin);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("device", device);
        params.put("action", "RegUser");
        OkHttpUtils.post()
                .url(url)
                .tag(RegisterActivity.this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // One LoadDialog is kept and reused across attempts; it stays open through
                        // updateData and getData until saveBitmap or an error dismisses it.
                        if (dialog == null)
                            dialog = new LoadDialog();
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                                // Registration success starts the profile upload; the optional
                                // commitPingAn request runs alongside it and does not affect the
                                // chain.
                                updateData();
                                if (cbPinAn.isChecked())
                                    commitPingAn();
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                                if (dialog != null)
                                    dialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                });
    }

    //平安信息提交
    private void commitPingAn() {
        String mobile = etMobile.getText().toString();
        String name = etName.getText().toString();
        String birth = "19820606";
        // src combines a fixed prefix with the channel from the manifest meta-data; if getChannel
        // returns null, string concatenation yields the text "null".
        String src = "信用卡_" + getChannel(this);
        String site = "app";
        String action = "UserInfo";

        Map<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        // The selected label gets "士" appended, e.g. "男" becomes "男士".
        param.put("sex", sex + "士");
        param.put("name", name);
        param.put("birth", birth);
        param.put("src", src);
        param.put("site", site);
        param.put("action", action);
        // Both callbacks are empty, so this request's outcome never reaches the user or the
        // dialog.
        OkHttpUtils.post()
                .url("https://hd.service.example/pingansx/m/Ajax.aspx?")
                .params(param)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                    }
                });
    }

    //发布个人信息
    private void updateData() {
        Map<String, String> param;
        final String mobile = etMobile.getText().toString();
        String gender = sex;
        String name = etName.getText().toString();
        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_portrait);
        String picData = "";
        String birth = "2016-01-01";
        // address() is read twice, index 0 as province and index 1 as city, so it must return at
        // least two entries.
        String city = MyApp.getInstance().address()[1];
        String province = MyApp.getInstance().address()[0];
        // Same signing rule as registration: values in alphabetical order of names (birth, city,
        // gender, mobile, name, province) plus key.
        String sign = MD5.stringToMD5(birth + city + gender + mobile + name + province + key);
        param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("gender", gender);
        param.put("name", name);
        param.put("province", province);
        param.put("city", city);
        param.put("pic", picData);
        param.put("birth", birth);
        param.put("sign", sign);
        param.put("action", "ModifyInfo");
        OkHttpUtils.post()
                .url("https://card.service.example/api/GetInfo.aspx?")
                .params(param)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter() {
                        super.onAfter();

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                        dialog.dismiss();
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                // mobile is final so this callback can pass it on; the profile is
                                // fetched only after the server accepts the update.
                                getData(mobile);
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                                dialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                });
    }

    //获取个人信息
    private void getData(String mobile) {
        String md5Mobile = MD5.stringToMD5(mobile + key);
        params = new LinkedHashMap<>();
        try {
            // URLDecoder leaves plain digits and the fixed action text unchanged, since they
            // contain no '%' or '+'.
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(md5Mobile, "UTF-8"));
            params.put("action", URLDecoder.decode("UserInfo", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url("https://card.service.example/api/GetInfo.aspx?").params(params).tag(this).build().execute(new JSONCallBack() {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(RegisterActivity.this, "网络出错");
                dialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")) {
                        LogUtil.d("Login", response.toString());
                        // A UserInfo store is created per successful fetch and the parsed user is
                        // handed to saveBitmap, which needs this field set before its callback
                        // runs.
                        userInfo = new UserInfo(RegisterActivity.this);
                        user = getObjFromJson(response.optString("userInfo"), User.class);
                        saveBitmap(user);
                    } else {
                        ToastUtil.showInfo(RegisterActivity.this, response.getString("msg"));
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request posted with this activity as tag, which covers all four requests
        // here, and stops the countdown so no callback touches the destroyed views.
        OkHttpUtils.getInstance().cancelTag(this);
        if (timeCount != null)
            timeCount.cancel();
    }

    /**
     * Loads the portrait from the user's pic address as a bitmap and stores the user with it; this
     * is the last step of the registration chain.
     */
    private void saveBitmap(final User user) {
        Glide.with(this)
                .load(user.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        user.setPortrait(resource);
                        // Updates the stored record if one already exists, otherwise saves a new
                        // one, so a repeat registration on the same device does not create a
                        // second entry.
                        if (userInfo.hasData()) {
                            userInfo.updateData(user);
                        } else userInfo.saveData(user);
                        // After the user is stored, MyApp's exit is called and the loading dialog
                        // is dismissed.
                        MyApp.getInstance().exit();
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed download falls back to the bundled default portrait and runs
                        // the same success path, so the user is still saved and the chain
                        // finishes.
                        onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_portrait), null);
                    }
                });
    }

    /**
     * Generic Gson helper: any parse exception is printed and null is returned instead of
     * throwing.
     */
    public <T> T getObjFromJson(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Reads the UMENG_CHANNEL entry from the application's manifest meta-data; returns null for a
     * null context, missing meta-data, or a package that cannot be found.
     */
    public String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        String channel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA is required; without it metaData would not be filled in and the
                // channel would always be null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }


}
