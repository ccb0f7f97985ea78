package com.seldalia.play68appsdk.Lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One-shot alarms behind addNotification. An alarm broadcasts TIMER_ACTION with the extras "title"
 * and "body" to this package, whose receiver posts the notification. Each tag has its own alarm.
 */
public class AlarmTimer {
    private static final String TIMER_ACTION = "com.e_eduspace.TIMER_ACTION";

    public static void setAlarmTimer(Context context, int seconds, String title, String body, String tag) {
        Intent intent = new Intent(TIMER_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, pendingIntent);
        }
    }

    public static void cancelAlarmTimer(Context context, String tag) {
        // The request code (the tag's hash) and the action pick out the alarm of that tag.
        Intent intent = new Intent(TIMER_ACTION);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag.hashCode(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
