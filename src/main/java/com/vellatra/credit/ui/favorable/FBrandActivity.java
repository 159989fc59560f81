/*
 * Shows one brand passed in as the Serializable extra "brand". Its name fills both the header and
 * the body title, its mark fills the text below, and Glide loads its picture. The back icon closes
 * the screen, and page timing is reported to MobclickAgent.
 */
package com.vellatra.credit.ui.favorable;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.model.FBrand;

/**
 * 优惠品牌详情
 */
public class FBrandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_brand);
        // Callers must put an FBrand under "brand"; the getters below are called on it with no
        // null check.
        FBrand brand = (FBrand) getIntent().getSerializableExtra("brand");
        ((TextView) findViewById(R.id.tvHeader_Title)).setText(brand.getName());
        ((TextView) findViewById(R.id.tvFBrand_name)).setText(brand.getName());
        ((TextView) findViewById(R.id.tvFBrand_mark)).setText(brand.getMark());
        // If the image can't be loaded, ic_empty is shown in its place.
        Glide.with(this).load(brand.getPic()).error(R.mipmap.ic_empty).into((ImageView) findViewById(R.id.ivFBrand_pic));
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
        // Page timing is reported under the same name in onResume and onPause, so the two must be
        // changed together.
        MobclickAgent.onPageStart("优惠品牌");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("优惠品牌");
        MobclickAgent.onPause(this);
    }
}
