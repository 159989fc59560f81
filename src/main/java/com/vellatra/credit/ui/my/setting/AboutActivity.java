/*
 * Shows the about screen: onCreate inflates the layout, then init binds the views, fills the
 * version text from the package's versionName and wires the click handlers. Tapping the top image
 * starts a timed sequence. It explodes the image at once, then posts four delayed messages to
 * mHandler. These explode the version row at 2 s, tvGs at 4 s and tvCp at 6 s, and at 8 s they
 * toggle the about text and clear the explosion field. onResume and onPause report page start and
 * end to analytics, and onDestroy drops any pending messages.
 */
package com.vellatra.credit.ui.my.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.ui.GestureActivity;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.view.SecretTextView;
import com.vellatra.credit.widget.field.ExplosionField;

public class AboutActivity extends GestureActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;

    private ImageView ivTop;

    private TextView tvVersion;
    private TextView tvCp;
    private TextView tvGs;
    private LinearLayout lyVersion;
    private SecretTextView tvAbout;
    private String version;


    /**
     * Overlay attached to this activity's window in init; every explode call and the final clear
     * go through it.
     */
    private ExplosionField mExplosionField;

    @Override
    protected void doFinish() {
        LogUtil.e("Finish");
        finish();
    }

    @Override
    protected void doRight() {
        LogUtil.e("doRight");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);

        ivTop = (ImageView) findViewById(R.id.ivAbout_top);

        tvCp = (TextView) findViewById(R.id.tvAbout_cp);
        tvGs = (TextView) findViewById(R.id.tvAbout_gs);
        tvVersion = (TextView) findViewById(R.id.tvAbout_version);
        lyVersion = (LinearLayout) findViewById(R.id.lyAbout_version);

        tvAbout = (SecretTextView) findViewById(R.id.tvAbout_about);

        // The about text gets a three-second duration and starts not visible, so the toggle at the
        // end of the tap sequence is what changes it.
        tvAbout.setDuration(3000);
        tvAbout.setIsVisible(false);

        tvTitle.setText("关于我们");

        mExplosionField = ExplosionField.attach2Window(this);

        // The lookup passes flags 0 because only versionName is read from the result.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = info.versionName;
        tvVersion.setText(version);


        ivBack.setOnClickListener(this);
        ivTop.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAbout_top:
                // explode the remaining views one after another, then reveal the about text
                mExplosionField.explode(v);
                // Making the image unclickable keeps a second tap from queuing another set of four
                // messages onto the same handler.
                v.setClickable(false);
                // Each delay counts from the tap, so the steps land 2 s apart: 2000, 4000, 6000
                // and 8000 ms.
                mHandler.sendEmptyMessageDelayed(0, 2000);
                mHandler.sendEmptyMessageDelayed(1, 4000);
                mHandler.sendEmptyMessageDelayed(2, 6000);
                mHandler.sendEmptyMessageDelayed(3, 8000);
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what picks the step, and values outside 0 to 3 are ignored.
            switch (msg.what) {
                case 0:
                    mExplosionField.explode(lyVersion);
                    break;
                case 1:
                    mExplosionField.explode(tvGs);
                    break;
                case 2:
                    mExplosionField.explode(tvCp);
                    break;
                case 3:
                    tvAbout.toggle();
                    mExplosionField.clear();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于我们"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removing every message with a null token stops queued steps from touching views after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
