/*
 * Turns a timer broadcast that carries a title and a body into a notification which opens
 * MainActivity when tapped; the repeating timer action is only logged.
 */
package com.seldalia.smashwarriors;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldalia.play68appsdk.Lib.Util;

public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 3;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without an action are ignored, which also keeps the equals calls below from
        // running on null.
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals("com.e_eduspace.TIMER_ACTION_REPEATING")) {
            Util.log("timer action repeating");
        } else if (intent.getAction().equals("com.e_eduspace.TIMER_ACTION")) {
            Util.log("timer action");
                String contentTitle = intent.getStringExtra("title");
                String contentText = intent.getStringExtra("body");

                // Both extras must be present; a broadcast missing either one posts nothing.
                if(contentTitle != null && contentText != null) {
                Intent intentToLaunch = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentToLaunch, 0);
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.logo)
                        .setTicker(contentTitle)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(pendingIntent)
                        .setNumber(1).build();

                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // The fixed ID makes each new timer notification replace the one still showing
                    // instead of stacking beside it.
                    manager.notify(NOTIFICATION_ID, notification);
                }
            }
        }
    }

}
