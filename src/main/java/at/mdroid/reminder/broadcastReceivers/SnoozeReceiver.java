/*
 * Handles the snooze action. It decodes the reminder JSON from the intent, removes its
 * notification, and schedules a one-off reminder with the same title after the snooze duration set
 * in the preferences, then reports the delay in a toast.
 */
package at.mdroid.reminder.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import com.google.gson.Gson;

import java.util.Calendar;

import app.reminder.AlarmScheduler;
import app.reminder.ReminderPreferences;

public class SnoozeReceiver extends BroadcastReceiver {

    private final Gson jsonParser;

    public SnoozeReceiver() {
        jsonParser = new Gson();
    }

    private void snoozeReminder(Context context, Reminder reminder) {
        // Cancel notification
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        notificationHelper.cancel(reminder.getId());

        // Schedule new reminder (X minutes from now) and mark it as snoozed
        int snoozeDuration = ReminderPreferences.getInstance().getSnoozeDuration(context);
        Calendar calendar = Calendar.getInstance();
        // With a duration of 10 minutes and a tap at 14:00, the copy fires at 14:10.
        calendar.add(Calendar.MINUTE, snoozeDuration);

        // An already snoozed reminder keeps its id, otherwise the snoozed copy uses id + 1
        int reminderId = reminder.isSnoozed() ? reminder.getId() : reminder.getId() + 1;
        Reminder newReminder = new Reminder(reminderId, reminder.getTitle(), calendar, Reminder.REPEAT_NEVER, true, false);
        AlarmScheduler.scheduleAlarm(context, newReminder);

        // Send toast informing the user about the snooze duration
        Toast.makeText(
                context,
                context.getResources().getQuantityString(R.plurals.toast_reminder_snoozed, snoozeDuration, snoozeDuration),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Snooze reminder
        String reminderAsString = intent.getStringExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING");
        if (reminderAsString == null) {
            return;
        }

        Reminder reminder = jsonParser.fromJson(reminderAsString, Reminder.class);
        if (reminder == null) {
            return;
        }

        snoozeReminder(context, reminder);
    }
}
