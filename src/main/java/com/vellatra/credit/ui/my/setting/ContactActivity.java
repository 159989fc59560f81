/*
 * Shows the contact-support screen, which has two rows. The phone row asks for confirmation in a
 * dialog and, on confirm, hands the number to the system dialer. The other row copies a fixed
 * account text to the clipboard and confirms this with a snackbar. Back taps and doFinish close
 * the activity, and onResume and onPause report page start and end to analytics.
 */
package com.vellatra.credit.ui.my.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.ui.GestureActivity;

public class ContactActivity extends GestureActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlPhone;
    private RelativeLayout rlWeixin;


    @Override
    protected void doFinish() {
        finish();
    }

    /**
     * Left empty, so this hook does nothing on this screen.
     */
    @Override
    protected void doRight() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlPhone = (RelativeLayout) findViewById(R.id.rlContact_phone);
        rlWeixin = (RelativeLayout) findViewById(R.id.rlContact_weixin);

        tvTitle.setText("联系客服");
        ivBack.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlWeixin.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlContact_phone:
                // The negative button passes a null listener, so Cancel only dismisses the dialog;
                // setCancelable(true) also lets back or an outside tap dismiss it without dialing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("联系客服");
                builder.setMessage("是否拨打客服电话 (000-00000000) ?");
                builder.setNegativeButton(R.string.Cancel, null);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialPhoneNumber("000-00000000");
                    }
                });
                builder.setCancelable(true);
                builder.show();
                break;
            case R.id.rlContact_weixin:

                Clip();
                // The snackbar is anchored to the tapped row and shown right after Clip returns,
                // so the text is already on the clipboard.
                Snackbar.make(rlWeixin, "微信公众号复制成功", Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds a tel: URI, so "123" becomes tel:123, and uses ACTION_DIAL, which opens the dialer
     * with the number filled in without placing the call or needing the call permission.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // resolveActivity returns null when no installed app handles the dial intent; the check
        // skips startActivity, which would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * The first argument of newPlainText is only the clip's label; the second is the text that
     * gets pasted.
     */
    private void Clip() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("simple text", "demo_account");
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("联系客服"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("联系客服");
        MobclickAgent.onPause(this);
    }
}
