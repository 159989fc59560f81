/*
 * Shows one Strategy passed in the launching intent under the "Strategy" extra: its title, time
 * stamp, a picture loaded through Glide, and body HTML rendered as styled text by Html.fromHtml. A
 * back button finishes the screen. Every view is filled once in init, so the content does not
 * change after creation.
 */
package com.vellatra.credit.ui.window;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.credit.R;
import com.vellatra.credit.model.Strategy;

/**
 * 攻略详情
 */
@Deprecated
public class StrategyDetailActivity extends AppCompatActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_detail);
        init();
    }

    private ImageView ivBack, ivPic;
    private TextView tvTitle, tvTop, tvTime, tvContent;

    private void init()
    {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivPic = (ImageView) findViewById(R.id.ivStrategy_icon);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvTop = (TextView) findViewById(R.id.tvStrategy_title);
        tvTime = (TextView) findViewById(R.id.tvStrategy_time);
        tvContent = (TextView) findViewById(R.id.tvStrategy_content);
        tvTitle.setText("提额攻略");
        //加载图片
        strategy = (Strategy) getIntent().getSerializableExtra("Strategy");
        tvTop.setText(strategy.getTitle());
        tvTime.setText(strategy.getStamp());
        // DiskCacheStrategy.ALL keeps both the downloaded image and its resized form on disk, so
        // reopening the same tip does not fetch it again.
        Glide.with(this).load(strategy.getPic()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivPic);
        tvContent.setText(Html.fromHtml(strategy.getnContent()));
        ivBack.setOnClickListener(this);
    }

    private Strategy strategy;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }
}
