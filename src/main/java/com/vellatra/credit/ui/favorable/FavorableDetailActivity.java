/*
 * Shows one promotion passed in as the Serializable extra "activity": a fixed header title, the
 * promotion's title, mark and Glide-loaded picture, and an embedded WebView for its urlStr. The
 * back icon closes the screen, and page timing is reported to MobclickAgent.
 */
package com.vellatra.credit.ui.favorable;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.model.FActivity;

/**
 * 优惠活动详情
 */
public class FavorableDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable_detail);
        // Callers must put an FActivity under "activity"; its getters are called with no null
        // check.
        FActivity activity = (FActivity) getIntent().getSerializableExtra("activity");
        ((TextView) findViewById(R.id.tvHeader_Title)).setText("活动详情");
        ((TextView) findViewById(R.id.tvFDetail_title)).setText(activity.getTitle());
        ((TextView) findViewById(R.id.tvFDetail_mark)).setText(activity.getMark());
        // If the picture can't be loaded, ic_empty is shown instead.
        Glide.with(this).load(activity.getPic()).error(R.mipmap.ic_empty).into((ImageView) findViewById(R.id.ivFDetail_pic));
        WebView webView = (WebView) findViewById(R.id.wvFDetail);
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of opening
        // another app; JavaScript stays at the WebView default.
        webView.setWebViewClient(new WebViewClient());
        // A null or empty urlStr leaves the WebView blank while the rest of the page still shows.
        if (activity.getUrlStr() != null && !activity.getUrlStr().isEmpty())
            webView.loadUrl(activity.getUrlStr());
        findViewById(R.id.ivHeader_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so that page timing stays paired.
        MobclickAgent.onPageStart("活动详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动详情");
        MobclickAgent.onPause(this);
    }
}
