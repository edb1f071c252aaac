/*
 * Handles the notification's acknowledge action. It takes a reminder id from the intent, removes
 * the notifications and cancels the alarms for both that id and id + 1, which is the slot a
 * snoozed copy uses, and then shows a confirmation toast.
 */
package at.mdroid.reminder.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import at.mdroid.reminder.plus.R;

import app.reminder.AlarmScheduler;

public class AcknowledgeReceiver extends BroadcastReceiver {

    private void acknowledgeReminder(Context context, int id) {
        // Cancel notification and alarms for this reminder and for its snoozed follow-up reminder (id + 1)
        int snoozedId = id + 1;

        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        notificationHelper.cancel(id);
        notificationHelper.cancel(snoozedId);
        AlarmScheduler.cancelAlarm(context, id);
        AlarmScheduler.cancelAlarm(context, snoozedId);

        Toast.makeText(
                context,
                context.getResources().getString(R.string.toast_reminder_acknowledged),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, so id 0 is treated as "no reminder" and ignored; reminder ids
        // must therefore be nonzero.
        int id = intent.getIntExtra("EXTRA_REMINDER_ID", 0);

        if (id == 0) {
            return;
        }

        acknowledgeReminder(context, id);
    }
}
