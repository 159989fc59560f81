/*
 * Collects a name and mobile number, checks the number's format on submit, and posts a signed
 * registration request. A tap on the commit button runs the format check, and only a passing
 * number leads to onPPD building the form and sending it asynchronously. A JSON reply whose "ret"
 * is "1" clears the "isPpdFirst" flag in the "YAQI" preferences and closes the screen; any other
 * reply shows the server's "msg" text.
 */
package com.vellatra.credit.ui.quick;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.credit.R;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍拍贷
 */
@Deprecated
public class PPDActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivBack;
    private EditText etName, etMobile;
    private Button btnCommit;
    /**
     * Stay null until a successful response arrives, because they are only assigned inside the
     * response callback.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppd);
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        etName = (EditText) findViewById(R.id.etPpd_name);
        etMobile = (EditText) findViewById(R.id.etPpd_mobile);
        btnCommit = (Button) findViewById(R.id.btnPpd_commit);

        tvTitle.setText("拍拍贷");
        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id .btnPpd_commit:
                String mobile = etMobile.getText().toString();
                // Optional leading 0, then 13, 14, 15, 17 or 18, then nine digits; matches() needs
                // the whole string to fit, so "13812345678" passes while "16012345678" or a number
                // with spaces fails.
                String pattern = "0?(13|14|15|18|17)[0-9]{9}";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(mobile);
                if (m.matches()) {
                    Log.d("mobile", mobile);
                    onPPD();
                } else
                    ToastUtil.showInfo(this, "请输入正确的手机号码");
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void onPPD() {
        Map<String, String> map = new LinkedHashMap<>();
        // The signature hashes "Android", mobile, name and a fixed key string, in the same order
        // the fields are added to the form below. The name is not validated, so an empty name is
        // still signed and sent.
        String sign = MD5.stringToMD5("Android" + etMobile.getText().toString()
                + etName.getText().toString() + "YOUR_SIGN_SALT");
        map.put("device", "Android");
        map.put("mobile", etMobile.getText().toString());
        map.put("name", etName.getText().toString());
        map.put("action", "PPDReg");
        map.put("sign", sign);
        // Tagging the request with this activity ties it to the activity instance, so calls can be
        // looked up or cancelled by that tag.
        OkHttpUtils.post().params(map)
                .url("https://api.example/api/GetRegInfo.aspx?")
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("mo", response.toString());
                        try {
                            // A reply without "ret" or "msg" throws JSONException, which is only
                            // printed, so the user sees no message in that case.
                            if (response.getString("ret").equals("1")) {
                                sp = getSharedPreferences("YAQI", MODE_PRIVATE);
                                editor = sp.edit();
                                // The flag is written only on a successful registration; apply()
                                // saves it asynchronously before finish() closes the screen.
                                editor.putBoolean("isPpdFirst", false);
                                editor.apply();
                                finish();
                            } else ToastUtil.showInfo(PPDActivity.this, response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
