/*
 * Application subclass that stores a static reference to itself in onCreate and tracks the
 * activities passed to addActivity, so exit can finish them all at once. It reads and writes small
 * values in private SharedPreferences: a province and city pair, and a set of alarm ids. isLogin
 * builds a new UserInfo on each call and asks whether the stored user data exists, so the answer
 * always reflects the current database.
 */
package com.vellatra.credit;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.vellatra.credit.db.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyApp extends Application {
    /**
     * Null until onCreate has run, so getInstance called earlier returns null.
     */
    private static MyApp instance;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return new UserInfo(this).hasData();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // 关闭 addActivity 加入的页面, 进程保留
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Clearing after finishing empties the list, so a later exit does not finish the same
        // activities again.
        activities.clear();
    }

    // {省, 市}, 未定位时为 ""
    public String[] address() {
        SharedPreferences sp = getSharedPreferences("Address", MODE_PRIVATE);
        return new String[]{sp.getString("AdminArea", ""), sp.getString("Locality", "")};
    }

    /**
     * Copies the stored set, because the set SharedPreferences returns must not be modified and
     * callers may want to edit the result.
     */
    public Set<String> alarmIds() {
        return new HashSet<>(getSharedPreferences("Alarm", MODE_PRIVATE).getStringSet("ids", new HashSet<String>()));
    }

    public void saveAlarmIds(Set<String> ids) {
        getSharedPreferences("Alarm", MODE_PRIVATE).edit().putStringSet("ids", new HashSet<>(ids)).apply();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
