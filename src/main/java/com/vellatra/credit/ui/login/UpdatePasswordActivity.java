/*
 * Lets a signed-in user change the login password. onClick checks the three fields locally, then
 * asks for confirmation, and only on confirm does updatePassword run with a loading dialog shown.
 * updatePassword reads the stored user's mobile, encrypts the old, new and repeated passwords with
 * Des2, and signs them with MD5 over mobile, new, old and repeated values plus a salt. It then
 * posts them with the action ChangePassword. The shared dialog field is created on the first
 * confirm and dismissed in the request's onAfter; a ret of "1" closes the screen.
 */
package com.vellatra.credit.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.GestureActivity;
import com.vellatra.credit.utils.Des2;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.修改登录密码
 */

public class UpdatePasswordActivity extends GestureActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etOld;
    private EditText etNew;
    private EditText etAgain;
    private Button btnCommit;

    /**
     * Created lazily by the confirm button and reused on later attempts; onAfter in updatePassword
     * dismisses it, so it must already exist when that request finishes.
     */
    private LoadDialog dialog;

    /**
     * Rebuilt on each submit; the LinkedHashMap keeps the fields in the order they are put.
     */
    private Map<String, String> params; // post需要用到的集合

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
        setContentView(R.layout.activity_update_password);
        // Must follow setContentView, because findViewById searches the inflated layout and would
        // return null before it.
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        etOld = (EditText) findViewById(R.id.etUpdate_oldPassword);
        etNew = (EditText) findViewById(R.id.etUpdate_newPassword);
        etAgain = (EditText) findViewById(R.id.etUpdate_again);
        btnCommit = (Button) findViewById(R.id.btnUpdate);

        tvTitle.setText(R.string.UpdatePassword);

        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnUpdate:
                // Checks run in order, and the first failing one shows a toast and leaves by
                // break, so one tap shows at most one message. length() counts every character, so
                // a field of only spaces passes.
                if (etOld.length() <= 0) {
                    ToastUtil.showInfo(getApplicationContext(), "请输入您的原密码");
                    break;
                }
                if (etNew.length() <= 0) {
                    ToastUtil.showInfo(getApplicationContext(), "请输入您的新密码");
                    break;
                }
                if (etAgain.length() <= 0) {
                    ToastUtil.showInfo(getApplicationContext(), "请确认您的密码");
                    break;
                }
                // Raw text is compared exactly, with no trimming; "abc " and "abc" count as
                // different.
                if (!etAgain.getText().toString().equals(etNew.getText().toString())) {
                    ToastUtil.showInfo(getApplicationContext(), "俩次输入密码不一致");
                    break;
                }
                if (etNew.getText().toString().equals(etOld.getText().toString())) {
                    ToastUtil.showInfo(getApplicationContext(), "新密码不能喝原密码一致");
                    break;
                }
                // Reached only when all five checks pass.
                showConfirmDialog();
                break;

        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePasswordActivity.this);
        builder.setTitle("");
        builder.setMessage("确定修改密码吗?");
        // A null listener makes Cancel just close the dialog without sending anything.
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The outer field is reached through UpdatePasswordActivity.this because the
                // callback's own parameter is also named dialog.
                if (UpdatePasswordActivity.this.dialog == null) {
                    UpdatePasswordActivity.this.dialog = new LoadDialog();
                }
                // The loader is shown before the request starts so that onAfter has something to
                // dismiss.
                UpdatePasswordActivity.this.dialog.show(getSupportFragmentManager(), "Loading");
                updatePassword();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * 修改密码
     */
    private void updatePassword() {
        UserInfo info = new UserInfo(this);
        User user = info.getUser();
        String mobile = user.getMobile();
        String password = "";
        String newPassword = "";
        String passwordAgain = "";
        // If encryption throws, the trace is printed and each value not yet set keeps its empty
        // default; the request is still sent.
        try {
            password = Des2.encrypt(etOld.getText().toString(), "YOUR_KEY");
            newPassword = Des2.encrypt(etNew.getText().toString(), "YOUR_KEY");
            passwordAgain = Des2.encrypt(etAgain.getText().toString(), "YOUR_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sign covers the encrypted values in the order mobile, new, old, repeated, then salt,
        // which differs from the order of the params below; reordering this concatenation changes
        // the sign.
        String sign = MD5.stringToMD5(mobile + newPassword + password + passwordAgain + "YOUR_SIGN_SALT");
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("newPassword", newPassword);
        params.put("password", password);
        params.put("passwordAgain", passwordAgain);
        params.put("sign", sign);
        params.put("action", "ChangePassword");
        OkHttpUtils.post().url("https://card.app.example/api/GetInfo.aspx?").params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after either outcome to hide the loader shown on confirm.
                dialog.dismiss();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Shows only a generic network toast; the screen stays open so the user can try
                // again.
                ToastUtil.showInfo(getApplicationContext(), "网络出错");
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // ret is compared as a string, and only "1" closes the screen; both branches
                    // toast the server's msg. A missing ret or msg throws JSONException, which is
                    // only logged, leaving the screen open with no toast.
                    if (response.getString("ret").equals("1")) {
                        ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
