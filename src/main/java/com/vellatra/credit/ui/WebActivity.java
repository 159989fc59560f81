/*
 * Shows one page in a WebView under a header whose title follows the page's own title. Links open
 * inside the same WebView. Both the header back icon and the hardware Back key step back through
 * the WebView history before closing the activity. Page visits are reported to MobclickAgent in
 * onResume and onPause.
 */
package com.vellatra.credit.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;

/**
 * 网页: extra "url" (http(s) 或 file:///android_asset/...), 可选 int "type"
 */
public class WebActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ImageView ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        webView = (WebView) findViewById(R.id.wvWeb);
        ivBack.setOnClickListener(this);

        // JavaScript and DOM storage are turned on so that pages relying on scripts and
        // localStorage work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This runs whenever a loaded page reports its title, so the header follows each
                // navigation.
                tvTitle.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url extra, the WebView stays blank.
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivHeader_Back)
            goBack();
    }

    //先返回网页历史
    private void goBack() {
        // Back steps through the page history first, and the activity closes only when there is
        // nothing left to go back to.
        if (webView.canGoBack())
            webView.goBack();
        else finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it follows the same history-first rule as the header icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView frees its resources; it must not be touched after this point.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd bracket the same page name, so the calls in onResume and
        // onPause must stay paired.
        MobclickAgent.onPageStart("网页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("网页");
        MobclickAgent.onPause(this);
    }
}
