/*
 * Checks the mobile number and password, then logs in with two chained form POSTs: Login, and on
 * success UserInfo for the same number. Glide loads the portrait for the returned user, with a
 * bundled default if the load fails, and the user is stored through UserInfo before the activity
 * closes. A single LoadDialog, shown in the first request's onBefore, stays up across both
 * requests and the image load, and each ending path dismisses it. Requests are tagged with the
 * activity, and onDestroy passes the same object to cancelTag.
 */
package com.vellatra.credit.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.Des2;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：登录页面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etMobile, etPassword;
    /**
     * Created lazily on the first login attempt and reused after that; the callbacks below call
     * dismiss on it, so it must exist before they run.
     */
    private LoadDialog dialog;
    private String url = "https://card.service.example/api/GetInfo.aspx?";
    /**
     * A shared value appended to the signed fields before hashing; it is never sent as a param
     * itself.
     */
    private String key = "YOUR_SIGN_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        ImageView ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        TextView tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        etMobile = (EditText) findViewById(R.id.etLogin_mobile);
        etPassword = (EditText) findViewById(R.id.etLogin_password);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        TextView tvRegister = (TextView) findViewById(R.id.tvLogin_register);
        tvTitle.setText("登录");
        ivBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnLogin:
                // Accepts 13, 14, 15, 17 or 18 followed by nine more digits, with an optional
                // leading 0; e.g., a number starting 12 fails.
                if (!Pattern.compile("0?(13|14|15|18|17)[0-9]{9}").matcher(etMobile.getText().toString()).matches()) {
                    etMobile.setError("请输入正确电话号码");
                    break;
                }
                // length() counts the characters in the field, so five or fewer is rejected and
                // six is the minimum that passes.
                if (etPassword.length() <= 5) {
                    etPassword.setError("请输入最少6位数的密码");
                    break;
                }
                onLogin();
                break;
            case R.id.tvLogin_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    //登录
    private void onLogin() {
        final String mobile = etMobile.getText().toString();
        String pin = "";
        try {
            // If encryption throws, pin stays empty and the request still goes out, with the
            // signature computed over that empty value.
            pin = Des2.encrypt(etPassword.getText().toString(), "YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // LinkedHashMap keeps the form fields in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("password", pin);
        // The signature is the MD5 of mobile, the encrypted password and key, joined in that order
        // with no separator.
        params.put("sign", MD5.stringToMD5(mobile + pin + key));
        params.put("action", "Login");
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // onBefore runs on the calling thread, here the main thread via onClick, so the
                // dialog fragment can be shown directly.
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
                        // Success leaves the dialog up; it stays visible through getData and the
                        // portrait load until save dismisses it.
                        getData(mobile);
                    } else {
                        // When ret is anything other than "1", the server's msg is shown; a
                        // missing ret or msg throws JSONException, which only closes the dialog.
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
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        // This signature covers only mobile plus key, because no password is sent in this request.
        params.put("sign", MD5.stringToMD5(mobile + key));
        params.put("action", "UserInfo");
        // There is no onBefore here, because the dialog from onLogin is still showing.
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(LoginActivity.this, "网络出错");
                dialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("ret").equals("1")) {
                        // optString turns the userInfo value into text, and Gson maps that text
                        // onto a User.
                        saveBitmap(new Gson().fromJson(response.optString("userInfo"), User.class));
                    } else {
                        ToastUtil.showInfo(LoginActivity.this, response.getString("msg"));
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    private void saveBitmap(final User user) {
        // asBitmap makes Glide deliver a decoded Bitmap to the target; both callbacks end in save,
        // so login finishes whether or not the image loads.
        Glide.with(this).load(user.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                save(user, resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed download still completes the login, using the bundled default portrait.
                save(user, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_default_portrait));
            }
        });
    }

    private void save(User user, Bitmap portrait) {
        UserInfo userInfo = new UserInfo(this);
        user.setPortrait(portrait);
        // hasData decides between updateData and saveData, so a repeat login goes through
        // updateData.
        if (userInfo.hasData()) {
            userInfo.updateData(user);
        } else userInfo.saveData(user);
        // This is where the dialog shown in onLogin's onBefore is finally dismissed on the success
        // path.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request above was tagged with this activity, and the same object is passed here.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so that page timing stays paired.
        MobclickAgent.onPageStart("登录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
        MobclickAgent.onPause(this);
    }
}
