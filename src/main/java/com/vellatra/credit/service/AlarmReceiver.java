/*
 * Turns an alarm broadcast into a repayment-reminder notification. Tapping the notification opens
 * RemindActivity on top of its declared parent back stack. The bank name in the text comes from
 * the "bankName" extra, and a generic word is used when that extra is empty.
 */
package com.vellatra.credit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.vellatra.credit.R;
import com.vellatra.credit.ui.my.RemindActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String bankName = "银行";
        // An empty extra keeps the default name, and a non-empty one replaces it in the content
        // text.
        if (!intent.getStringExtra("bankName").isEmpty()) {
            bankName = intent.getStringExtra("bankName");
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle("爱办信用卡");
        mBuilder.setContentText("您的" + bankName + "信用卡该还款了！");
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, RemindActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(RemindActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each alarm.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Assignment replaces whatever flags the builder set, leaving only auto-cancel so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // A fixed id means a new reminder replaces the one still showing instead of stacking
        // beside it.
        mNotificationManager.notify(1030, notification);
    }
}
