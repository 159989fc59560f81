/*
 * Drives a settings screen: init reads the installed version and the image-cache size, hides
 * account rows when no stored user exists, and sends every row's click to onClick. Logout and
 * cache clearing both go through one confirmation dialog built by showExit. The update check is a
 * chain: onUpdate fetches version data into versionInfo, onVersion compares it with the installed
 * versionCode, showUpdate offers a download, download saves the package, hasSameSigner checks it
 * and update hands it to the installer. Because versionInfo is shared, each later step depends on
 * onUpdate having filled it first.
 */
package com.vellatra.credit.ui.my.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.MyApp;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.VersionInfo;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.FileCallBack;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.service.AlarmReceiver;
import com.vellatra.credit.ui.GestureActivity;
import com.vellatra.credit.ui.login.LoginActivity;
import com.vellatra.credit.ui.login.UpdatePasswordActivity;
import com.vellatra.credit.ui.my.DataActivity;
import com.vellatra.credit.utils.FileSizeUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends GestureActivity implements View.OnClickListener {

    private RelativeLayout rlData, rlUpdate,rlUpdateApp, rlFeedback, rlContact, rlEvaluate, rlAbout,
            rlClear, rlExit;
    private ImageView ivBack;
    private TextView tvTitle, tvCache;
    /**
     * Reused by every navigation branch in onClick; it holds only the most recently built intent.
     */
    private Intent intent;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private UserInfo userInfo;

    /**
     * Installed version name and code, read once in init; onVersion compares the server's version
     * against versionCode.
     */
    private String version;
    private int versionCode;
    /**
     * Filled by the onUpdate response and then read by onVersion, showUpdate and download, so
     * those must run only after a successful check.
     */
    private VersionInfo versionInfo;// 版本信息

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
        setContentView(R.layout.activity_setting);
        init();
    }

    /**
     * Binds the views, loads package and cache data, and attaches this activity as the one click
     * listener for the back arrow and all nine rows.
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);


        tvCache = (TextView) findViewById(R.id.tvSetting_cache);

        rlData = (RelativeLayout) findViewById(R.id.rlSetting_data);
        rlUpdate = (RelativeLayout) findViewById(R.id.rlSetting_update);
        rlUpdateApp = (RelativeLayout) findViewById(R.id.rlSetting_updateAPP);
        rlFeedback = (RelativeLayout) findViewById(R.id.rlSetting_feedback);
        rlContact = (RelativeLayout) findViewById(R.id.rlSetting_contact);
        rlEvaluate = (RelativeLayout) findViewById(R.id.rlSetting_evaluate);
        rlAbout = (RelativeLayout) findViewById(R.id.rlSetting_about);
        rlClear = (RelativeLayout) findViewById(R.id.rlSetting_clear);
        rlExit = (RelativeLayout) findViewById(R.id.rlSetting_exit);


        userInfo = new UserInfo(this);

        // With flags 0, this lookup returns only the basic version fields, which are all init
        // needs.
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = packageInfo.versionName;
        versionCode = packageInfo.versionCode;

        // The size shown comes from Glide's photo cache directory, the same cache that the clear
        // action empties later.
        File file = Glide.getPhotoCacheDir(this);

        tvCache.setText(FileSizeUtil.getFileOrFilesSize(file.getAbsolutePath(), 3) + "M");

        // Without stored user data, the logout, profile-data and password rows are hidden. The
        // same three rows are hidden again after a confirmed logout.
        if (!userInfo.hasData()) {
            rlExit.setVisibility(View.GONE);
            rlData.setVisibility(View.GONE);
            rlUpdate.setVisibility(View.GONE);
        }

        tvTitle.setText(R.string.Setting);
        ivBack.setOnClickListener(this);


        rlData.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlUpdateApp.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlContact.setOnClickListener(this);
        rlEvaluate.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        rlExit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Profile data, password change and feedback first check MyApp's login state and send the
        // user to LoginActivity instead when it is false. Contact and about open without that
        // check.
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlSetting_data:
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(SettingActivity.this, DataActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_update:
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(SettingActivity.this, UpdatePasswordActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_updateAPP:
                onUpdate();
                break;
            case R.id.rlSetting_feedback:
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(SettingActivity.this, FeedBackActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_contact:
                intent = new Intent(SettingActivity.this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.rlSetting_evaluate:
                try {
                    // The market scheme is answered only by an installed app store, so the intent
                    // is wrapped in a try block, and with no handler the user gets a toast instead
                    // of a crash.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    ToastUtil.showInfo(SettingActivity.this, "无法启动应用市场 !");
                }
                break;
            case R.id.rlSetting_about:
                intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rlSetting_clear:
                showExit("清理缓存", "确认清理缓存吗?", 1);
                break;
            case R.id.rlSetting_exit:
                showExit("退出登录", "确定注销吗?", 0);
                break;
        }

    }

    /**
     * Shared confirmation dialog: type 0 runs logout, and any other value clears the cache. Cancel
     * has no listener, so it just closes the dialog.
     */
    private void showExit(String title, String msg, final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (type == 0) {
                    // Logout deletes the stored user table only when it has data, then cancels
                    // scheduled reminders so no alarm fires for the user who signed out.
                    if (userInfo.hasData()) {
                        userInfo.deleteTable();
                    }
                    cancelAlarm();
                    ToastUtil.showInfo(SettingActivity.this, "注销成功");
                    rlExit.setVisibility(View.GONE);
                    rlData.setVisibility(View.GONE);
                    rlUpdate.setVisibility(View.GONE);
                } else {
                    // Glide's disk cache must be cleared off the main thread, so it runs on a new
                    // thread. The memory cache is cleared here on the main thread. The label is
                    // set to 0.0M right away, without waiting for the disk work to finish.
                    new Thread(mRunnable).start();
                    Glide.get(SettingActivity.this).clearMemory();
                    tvCache.setText("0.0M");
                }
            }
        });

        builder.setCancelable(true);

        builder.show();

    }

    /**
     * Each stored alarm id is parsed as an int and used as the request code. A PendingIntent
     * matches one registered earlier only when both its request code and its intent target,
     * AlarmReceiver, are the same, so an id such as "7" cancels the alarm scheduled with request
     * code 7.
     */
    private void cancelAlarm() {
        Set<String> alarmIds = MyApp.getInstance().alarmIds();
        if (alarmIds.size() > 0) {
            for (String alarmId : alarmIds) {
                Intent newIntent = new Intent(SettingActivity.this, AlarmReceiver.class);
                PendingIntent pi = PendingIntent.getBroadcast(SettingActivity.this, Integer.parseInt(alarmId), newIntent, 0);

                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(pi);
                // 取消警报
            }
        }
    }

    /**
     * Posts a sign value and an action name, and tags the request with this activity so onDestroy
     * can cancel it.
     */
    private void onUpdate() {//检测更新

        OkHttpUtils.post().url("https://updates.example/api/GetVersion.aspx?")
                .tag(this)
                .addParams("sign", MD5.stringToMD5("YOUR_SIGN_SECRET"))
                .addParams("action", "GetVersionInfo")
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showInfo(SettingActivity.this, R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "ret" key makes getString throw, which lands in the catch block
                    // and shows the failure toast. Any "ret" other than "1" ends silently with no
                    // message.
                    if (response.getString("ret").equals("1")) {
                        // optString gives an empty string when the key is absent, and Gson returns
                        // null for empty input; either way, a null result shows the failure toast
                        // instead of reaching onVersion.
                        versionInfo = getObjFromJson(response.optString("versionInfo"), VersionInfo.class);
                        if (versionInfo != null)
                            onVersion();
                        else
                            ToastUtil.showInfo(SettingActivity.this, "检测更新失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showInfo(SettingActivity.this, "检测更新失败");
                }
            }
        });

    }

    //检测结束
    private void onVersion() {
        // The server's version string is parsed as an integer and compared with versionCode, not
        // with the version name. For example, a server value of "12" against an installed code of
        // 11 opens the update prompt, while 11 or lower shows the up-to-date message.
        if (!version.isEmpty()) {
            int latestVersionCode = Integer.parseInt(versionInfo.getVersion());
            if (latestVersionCode > versionCode) {
                showUpdate();
            } else {
                showNothing();
            }
        }
    }

    private void showUpdate() {//显示更新提示

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle("检测到有新版本，是否更新?");
        // The release notes in versionInfo's mark are rendered as HTML in the dialog body.
        builder.setMessage(Html.fromHtml(versionInfo.getMark(), null, null));
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download();
                dialog.dismiss();
            }
        });

        builder.show();

    }

    private void showNothing() {//显示已是最新版本提示

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("这已经是最新版本");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }


    /**
     * The file is saved under an Apk folder inside an app folder on external storage, and both
     * folders are created when missing. The file name includes the server version, so each version
     * gets its own file.
     */
    private void download() {//下载新版本
        final ProgressDialog mProgress = new ProgressDialog(this);

        mProgress.setMessage("正在下载 ...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCanceledOnTouchOutside(false);

        File file = new File(Environment.getExternalStorageDirectory() + "/ExampleCo");
        if (!file.exists()) {
            file.mkdirs();
        }
        File apkDir = new File(file.getAbsolutePath() + "/Apk");
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        OkHttpUtils.get().url(versionInfo.getUrlStr())
                .build()
                .execute(new FileCallBack(apkDir.getAbsolutePath(), "爱办信用卡" + versionInfo.getVersion() + ".apk") {

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.dismiss();
                        ToastUtil.showInfo(SettingActivity.this, "下载失败");
                    }

                    @Override
                    public void onResponse(File response) {

                        // The progress dialog is closed before checking the signer, so a rejected
                        // file is deleted without the user seeing a stuck dialog.
                        mProgress.dismiss();
                        if (hasSameSigner(response.getAbsolutePath())) {
                            update(response.getAbsolutePath());
                        } else {
                            response.delete();
                            ToastUtil.showInfo(SettingActivity.this, "安装包校验失败");
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // Progress is treated as a fraction of the whole download: 0.375 becomes
                        // 37 on a scale of 100.
                        mProgress.setProgress((int) (100 * progress));
                        mProgress.setMax(100);
                    }
                });

        // Shown after the download is queued; the callbacks dismiss it on both success and error.
        mProgress.show();
    }

    /**
     * Returns true only when the downloaded archive can be parsed, carries at least one signature,
     * declares this app's package name, and has exactly the same set of signatures as the
     * installed app.
     */
    private boolean hasSameSigner(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing sets ignores order and duplicates, so installed {A} against archive {A, B}
            // gives false, and {A, B} against {B, A} gives true.
            Set<Signature> expected = new HashSet<>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the package installer on the downloaded file. The authority string must match a
     * FileProvider declared for this app, or getUriForFile throws.
     */
    private void update(String filePath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(this, "com.vellatra.credit.provider", new File(filePath));

        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        startActivity(intent);
    }

    /**
     * Any parse exception is swallowed and null is returned, which onUpdate treats as a failed
     * check.
     */
    private <T> T getObjFromJson(String gsonStr, Class<T> cls) {//获取解析数据

        T obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(gsonStr, cls);
        } catch (Exception e) {

        }
        return obj;
    }

    @Override
    protected void onDestroy() {
        // Cancels requests built with this activity as their tag, such as the version check, so a
        // late response cannot reach a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Run only on the background thread started by the cache-clearing confirmation, never on the
     * main thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Glide.get(SettingActivity.this).clearDiskCache();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same label, so the analytics
        // pair stays matched across every pause and resume.
        MobclickAgent.onPageStart("设置");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置");
        MobclickAgent.onPause(this);
    }

}
