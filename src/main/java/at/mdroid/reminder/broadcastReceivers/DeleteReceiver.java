/*
 * Handles the delete action for a non-recurring reminder's notification. When the main activity is
 * running, the id is forwarded to it by broadcast. Otherwise the receiver itself cancels the
 * notifications and alarms for the id and id + 1, removes the reminder from the stored list and
 * shows a toast.
 */
package at.mdroid.reminder.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import at.mdroid.reminder.App;
import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import java.util.ArrayList;

import app.reminder.AlarmScheduler;
import app.reminder.ReminderPreferences;

public class DeleteReceiver extends BroadcastReceiver {

    private void deleteReminder(Context context, int id) {
        // In this branch none of the cancelling, list removal or toast below happens here; it is
        // left to whatever receives that broadcast.
        if (App.mainActivityRunning) {
            // Notify main activity
            Intent deleteReminderIntent = new Intent("DELETE_REMINDER_IN_MAIN_ACTIVITY_RECEIVER");
            deleteReminderIntent.putExtra("EXTRA_REMINDER_ID", id);
            context.sendBroadcast(deleteReminderIntent);
            return;
        }

        // Cancel notification and alarms for this reminder and for its snoozed follow-up reminder (id + 1)
        int snoozedId = id + 1;

        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        notificationHelper.cancel(id);
        notificationHelper.cancel(snoozedId);
        AlarmScheduler.cancelAlarm(context, id);
        AlarmScheduler.cancelAlarm(context, snoozedId);

        // Also delete reminder
        ArrayList<Reminder> reminders = ReminderPreferences.getInstance().getReminders(context);
        // Only the first reminder with a matching id is removed; the list is written back even
        // when no match was found, in which case it is saved unchanged.
        if(reminders != null) {

            int indexToDelete = -1;
            for (int i = 0; i < reminders.size(); i++) {
                if(reminders.get(i).getId() == id) {
                    indexToDelete = i;
                    break;
                }
            }

            if(indexToDelete > -1) {
                reminders.remove(indexToDelete);
            }

            // Save reminder list
            ReminderPreferences.getInstance().setReminders(context, reminders);
        }

        Toast.makeText(
                context,
                context.getString(R.string.toast_reminder_deleted),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Delete reminder
        int id = intent.getIntExtra("EXTRA_REMINDER_ID", 0);

        // 0 is the default for a missing extra, so it is treated as "no reminder".
        if (id == 0) {
            return;
        }

        deleteReminder(context, id);
    }

}
