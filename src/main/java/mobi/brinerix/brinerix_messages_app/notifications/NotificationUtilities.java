/*
 * Schedules, cancels and posts the daily phrase notification. scheduleDayPhraseNotification reads
 * the preference: when it is on, it sets an inexact daily repeating alarm starting at the next
 * NOTIFICATION_HOUR; when it is off, it cancels that same pending broadcast. The alarm targets
 * DayPhraseReceiver, which posts a notification whose tap opens PhraseDetailActivity in DAY_PHRASE
 * mode. Every call builds the broadcast with the same component and request code 0, so scheduling
 * again replaces the earlier alarm rather than adding a second one.
 */
package mobi.brinerix.brinerix_messages_app.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import mobi.brinerix.brinerix_messages_app.PhraseDetailActivity;
import mobi.brinerix.brinerix_messages_app.R;

/**
 * The daily phrase notification. While the setting is on, an alarm fires every day at
 * NOTIFICATION_HOUR and DayPhraseReceiver posts a notification that opens the phrase of the day;
 * while it is off, the alarm is cancelled.
 */
public class NotificationUtilities {

    /** The settings key; on by default. */
    public static final String DAY_PHRASE_NOTIFICATION = "day_phrase_notification";

    /**
     * Used both to create the channel on Android O and later and to post through
     * NotificationCompat; the two uses must match.
     */
    private static final String CHANNEL_ID = "day_phrase";
    /**
     * A fixed id, so each day's notification replaces the previous one if it is still shown.
     */
    private static final int DAY_PHRASE_NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_HOUR = 9;

    public static void scheduleDayPhraseNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same target and request code on every call give an equal PendingIntent. That
        // equality is what lets setInexactRepeating replace the earlier alarm and lets cancel find
        // it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DayPhraseReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Defaults to true, so with no stored value the alarm is on.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DAY_PHRASE_NOTIFICATION, true)) {
            // The next NOTIFICATION_HOUR o'clock, so rescheduling at every start keeps the same time.
            Calendar firstAlarm = Calendar.getInstance();
            firstAlarm.set(Calendar.HOUR_OF_DAY, NOTIFICATION_HOUR);
            firstAlarm.set(Calendar.MINUTE, 0);
            firstAlarm.set(Calendar.SECOND, 0);
            // Example: called at 10:30, today's 09:00 has passed, so the first alarm is tomorrow
            // at 09:00. Called at 08:00, it stays today at 09:00. A time equal to now also moves
            // to the next day.
            if (firstAlarm.getTimeInMillis() <= System.currentTimeMillis()) {
                firstAlarm.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Inexact, so the system may shift delivery to batch alarms and the hour is
            // approximate. RTC_WAKEUP wakes the device when the alarm is due.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstAlarm.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            // Cancels the alarm whose intent matches alarmIntent.
            alarmManager.cancel(alarmIntent);
        }
    }

    public static class DayPhraseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent dayPhraseIntent = new Intent(context, PhraseDetailActivity.class);
            dayPhraseIntent.putExtra(PhraseDetailActivity.TYPE, PhraseDetailActivity.DAY_PHRASE);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, dayPhraseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26 on. Creating the channel with the same
            // id on each receive leaves an existing channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.day_phrase), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Auto-cancel removes the notification when it is tapped. The content intent reuses
            // request code 0 with FLAG_UPDATE_CURRENT, so each posting updates the same pending
            // activity intent.
            notificationManager.notify(DAY_PHRASE_NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_priority)
                    .setContentTitle(context.getString(R.string.day_phrase))
                    .setContentText(context.getString(R.string.app_name))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
