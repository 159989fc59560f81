/*
 * Reads the device's Settings.Secure ANDROID_ID and returns an empty string instead of null when
 * the platform reports none.
 */
package com.vellatra.credit;

import android.content.Context;
import android.provider.Settings;

public class Constants {
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
