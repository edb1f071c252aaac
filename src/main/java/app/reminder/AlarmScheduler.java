/*
 * Registers and cancels one system alarm per reminder, keyed by the reminder id used as the
 * broadcast request code, so the pending intent rebuilt in cancelAlarm matches the one built in
 * scheduleAlarm. scheduleAlarm hands the whole reminder to AlarmReceiver as JSON in an extra, and
 * a stored setting picks an exact wake-up alarm or an alarm-clock alarm.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import at.mdroid.reminder.broadcastReceivers.AlarmReceiver;
import at.mdroid.reminder.models.Reminder;

import com.google.gson.Gson;

import androidx.core.app.AlarmManagerCompat;

public class AlarmScheduler {

    public static void cancelAlarm(Context context, int id) {
        // No extras are needed here because pending-intent matching ignores them; the receiver
        // class and the id alone find what scheduleAlarm registered.
        Intent i = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Canceling the pending intent too removes it from the system, so a later getBroadcast
        // with this id builds a fresh one.
        pendingIntent.cancel();
    }

    public static void scheduleAlarm(Context context, Reminder reminder) {
        // Header rows and disabled reminders get no alarm, and any alarm they already had is left
        // in place.
        if (reminder.isDisabled() || reminder.isHeader())
            return;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING", new Gson().toJson(reminder));
        // FLAG_UPDATE_CURRENT swaps the new JSON into an existing intent with this id, so calling
        // this again for an edited reminder replaces its alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            boolean alarmClockModeDisabled = ReminderPreferences.getInstance().isAlarmClockModeDisabled(context);
            if (alarmClockModeDisabled) {
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, reminder.getCalendar().getTimeInMillis(), pendingIntent);
            } else {
                // Any exception from setAlarmClock falls back to the same setExactAndAllowWhileIdle call that is used when
                // alarm clock mode is disabled.
                try {
                    // The same pending intent is both the operation fired and the show intent of
                    // the alarm-clock info.
                    AlarmManagerCompat.setAlarmClock(alarmManager, reminder.getCalendar().getTimeInMillis(), pendingIntent, pendingIntent);
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, reminder.getCalendar().getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

}
