/*
 * An entry screen that only does routing: it sets no layout, picks the next activity from stored
 * flags and finishes right away, so Back never returns here.
 */
package com.vellatra.credit.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** 启动页: 首次运行或版本变化时进入引导页, 否则进入首页 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("YAQI", MODE_PRIVATE);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The guide is shown while isFirst is unset or true, or when the saved version differs
        // from the installed versionName; e.g., a stored 1.0 with 1.1 installed routes to the
        // guide.
        boolean guide = sp.getBoolean("isFirst", true) || !version.equals(sp.getString("version", ""));
        startActivity(new Intent(this, guide ? GuideActivity.class : MainActivity.class));
        finish();
    }
}
