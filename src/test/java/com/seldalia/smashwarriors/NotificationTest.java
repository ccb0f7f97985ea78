/*
 * Exercises the local-notification and rating paths of the SDK object from startApp. Alarms and
 * notifications are checked through the shadows of the system services, taken after the activity
 * has started. Dialog buttons are found by their resource text and clicked with the looper run
 * around each click.
 */
package com.seldalia.smashwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** addNotification -> alarm -> AlarmReceiver, removeNotification, and the giveMarking dialogs. */
public class NotificationTest extends AppTestBase {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        startApp();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmPostsNotificationThatOpensTheGame() throws Exception {
        // The arguments are the callback name, title, body, id and delay in seconds; "60" should
        // schedule the alarm about 60000 ms ahead.
        sdk.addNotification("add", "Come back", "Your energy is full", "energy", "60");
        assertEquals("{\"code\":0}", lastCallback("add"));
        sdk.addNotification("add", "Gift", "A gift waits", "gift", "120");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Removal goes by the id given when the notification was added, so only the 120 s "gift"
        // alarm is cancelled and the "energy" one stays.
        sdk.removeNotification("remove", "gift");
        assertEquals("{\"code\":0}", lastCallback("remove"));
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(AlarmManager.RTC_WAKEUP, left.get(0).type);
        // The 2000 ms tolerance allows for the clock moving between scheduling and this check. For
        // example, a trigger 60400 ms ahead still passes.
        assertEquals(60000, left.get(0).triggerAtTime - System.currentTimeMillis(), 2000);

        // Sending the PendingIntent fires it as the alarm would; idle(0) then lets the broadcast
        // reach its receiver and post the notification.
        left.get(0).operation.send();
        idle(0);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void missingArgumentsAndIncompleteBroadcastsPostNothing() {
        // A null body makes the call answer code -1 and schedule no alarm.
        sdk.addNotification("add", "Come back", null, "energy", "60");
        assertEquals("{\"code\":-1}", lastCallback("add"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        String pkg = activity.getPackageName();
        // These broadcasts are sent straight to the receiver actions with some of the extras left
        // out. setPackage keeps them within this app, and neither of them posts a notification.
        activity.sendBroadcast(new Intent("com.e_eduspace.TIMER_ACTION").setPackage(pkg)
                .putExtra("title", "Come back"));
        activity.sendBroadcast(new Intent("com.e_eduspace.TIMER_ACTION_REPEATING").setPackage(pkg)
                .putExtra("title", "Come back").putExtra("body", "Your energy is full"));
        idle(0);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void ratingOpensMarketAndFeedbackCopiesOrMailsTheAddress() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Both intents are made to resolve, so the rating and mail paths below can start
        // activities instead of failing.
        installHandler(market);
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        installHandler(mail);
        String email = activity.getString(R.string.give_marking_feed_email);

        sdk.giveMarking();
        click(R.string.give_marking_yes);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // The Yes button goes through the same openMarket path as the SDK call, so its result is
        // reported under that callback name.
        assertEquals("{\"code\":0}", lastCallback("openMarket"));

        sdk.giveMarking();
        click(R.string.give_marking_no);
        // The feedback message shows the address in place of #MAIL#.
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog(), activity.getString(R.string.give_marking_feed_msg).replace("#MAIL#", email)));
        click(R.string.give_marking_feed_ok);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(email, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        sdk.giveMarking();
        click(R.string.give_marking_no);
        // Declining the copy offer opens a mailto intent with the feedback address instead.
        click(R.string.give_marking_feed_no);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(email, started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private void click(int textId) {
        idle(0);
        // idle(0) before the lookup lets the dialog show. If no shown view has that text,
        // viewWithText gives null and the click fails the test. The idle after the click runs what
        // the click posted.
        viewWithText(ShadowDialog.getLatestDialog(), activity.getString(textId)).performClick();
        idle(0);
    }
}
