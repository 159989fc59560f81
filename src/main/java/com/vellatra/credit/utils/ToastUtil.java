/*
 * Shows short toasts from a string or a string resource. The resource-only overload takes the
 * application instance from MyApp as its context.
 */
package com.vellatra.credit.utils;

import android.content.Context;
import android.widget.Toast;

import com.vellatra.credit.MyApp;

public class ToastUtil {
    public static void showInfo(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(int resId) {
        showInfo(MyApp.getInstance(), resId);
    }
}
