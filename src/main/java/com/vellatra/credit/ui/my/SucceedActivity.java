/*
 * Shows a success screen chosen by the int extra "flag". A value of 0, which is also the default
 * when the extra is absent, shows the first image and an exchange-success message. Any other value
 * shows the second image and a prize message and hides the apply text. flag is read in init during
 * onCreate, before onResume and onPause use it in the analytics page name. The record text opens
 * ExchangeRecordActivity, and back just finishes.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;

public class SucceedActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivSucceed1, ivSucceed2;
    private TextView tvTitle, tvSucceed, tvApply, tvRecord;
    private Intent intent;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_succeed);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics page name includes flag, so the exchange and prize screens are counted
        // separately; onPause must end the same name.
        MobclickAgent.onPageStart("商品兑换0/抽奖成功1 : " + flag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("商品兑换0/抽奖成功1 : " + flag);
        MobclickAgent.onPause(this);
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivSucceed1 = (ImageView) findViewById(R.id.ivSucceed_01);
        ivSucceed2 = (ImageView) findViewById(R.id.ivSucceed_02);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvSucceed = (TextView) findViewById(R.id.tvSucceed_remind);
        tvApply = (TextView) findViewById(R.id.tvSucceed_apply);
        tvRecord = (TextView) findViewById(R.id.tvSucceed_Record);

        tvTitle.setText("商品详情");

        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {
            ivSucceed1.setVisibility(View.VISIBLE);
            tvSucceed.setText("恭喜您 ! 兑换成功 !");
        } else {
            ivSucceed2.setVisibility(View.VISIBLE);
            tvSucceed.setText("恭喜您 ! 中奖啦 !");
            // Only the prize case hides the apply text; the exchange case keeps the layout's own
            // visibility.
            tvApply.setVisibility(View.GONE);
        }

        ivBack.setOnClickListener(this);
        tvRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvSucceed_Record:
                intent = new Intent(this, ExchangeRecordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
