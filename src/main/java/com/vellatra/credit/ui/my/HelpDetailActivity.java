/*
 * Shows one help entry from the extras HelpActivity sends: the title, the body and the entry's
 * 1-based number, with a back button that closes the screen.
 */
package com.vellatra.credit.ui.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;

/**
 * 帮助详情页
 */
public class HelpDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle ,tvTop,tvW,tvDetail;
    /**
     * stamp is read from the extras and stored but is not shown.
     */
    private String stamp,content,text;
    private int index;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);

        tvTop = (TextView) findViewById(R.id.tvHelp_top);
        tvW = (TextView) findViewById(R.id.tvHelp_w);
        tvDetail = (TextView) findViewById(R.id.tvHelp_detail);

        text = getIntent().getStringExtra("text");
        content = getIntent().getStringExtra("content");
        stamp = getIntent().getStringExtra("stamp");
        // If "index" is absent the default of 0 is used, so the number shown falls back to 1.
        index = getIntent().getIntExtra("index",0);
        tvTop.setText(text);
        tvDetail.setText(content);
        // Adds 1 so the number matches the list row; an index of 2 shows "3".
        tvW.setText(index + 1 + "");
        tvTitle.setText("帮助详情");
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and end names must match for Umeng analytics to pair them.
        MobclickAgent.onPageStart("帮助详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("帮助详情");
        MobclickAgent.onPause(this);
    }
}
