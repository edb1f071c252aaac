/*
 * Turns a fired alarm into a visible notification and, where needed, hands the reminder on for
 * rescheduling. onReceive parses the reminder JSON carried in the intent and clears the original
 * notification when a remind-until-attended reminder comes back snoozed. It then builds the
 * notification with its action buttons and queues AlarmService with the same JSON for repeating or
 * remind-until-attended reminders. The snooze button passes the full JSON to SnoozeReceiver, while
 * acknowledge and delete pass only an id, which for a snoozed copy is mapped back to the original
 * reminder.
 */
package at.mdroid.reminder.broadcastReceivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import at.mdroid.reminder.MainActivity;
import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;
import at.mdroid.reminder.services.AlarmService;

import com.google.gson.Gson;

import app.reminder.ReminderPreferences;
import app.reminder.ReminderUtils;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * One Gson instance per receiver object, reused to decode the reminder JSON in onReceive.
     */
    private final Gson jsonParser;

    public AlarmReceiver() {
        jsonParser = new Gson();
    }

    private void cancelNotification(Context context, int id) {
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        notificationHelper.cancel(id);
    }

    private void showNotification(Context context, Reminder reminder, String reminderAsString) {
        int displayedReminderId = reminder.getId();

        // Reminder was already snoozed once
        if (reminder.isSnoozed()) {
            // A snoozed copy is stored under the original id + 1 (see SnoozeReceiver), so
            // subtracting 1 makes the dialog, acknowledge and delete actions target the original
            // reminder; e.g. copy id 41 maps back to 40.
            displayedReminderId = displayedReminderId - 1;
        }

        // Pending intent for showing a dialog showing the reminder's text, opens the app
        Intent launchReminderDialogActivityIntent = new Intent(context, MainActivity.class);
        launchReminderDialogActivityIntent.setAction("ACTION_SHOW_REMINDER_DIALOG");
        launchReminderDialogActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchReminderDialogActivityIntent.putExtra("EXTRA_REMINDER_ID", displayedReminderId);
        // Every PendingIntent here uses the reminder's own id as request code. They still stay
        // apart because they target different components or, for the two activity intents,
        // different actions. FLAG_UPDATE_CURRENT swaps in the new extras when a matching one
        // already exists.
        PendingIntent pendingIntentLaunchReminderDialogActivity = PendingIntent.getActivity(
                context,
                reminder.getId(),
                launchReminderDialogActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Pending intent for snooze action
        Intent snoozePendingIntent = new Intent(context, SnoozeReceiver.class);
        // The snooze action needs the whole reminder rather than just its id, because
        // SnoozeReceiver builds the snoozed copy from its title and snooze state.
        snoozePendingIntent.putExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING", reminderAsString);
        PendingIntent pendingIntentSnoozeReminder = PendingIntent.getBroadcast(
                context,
                reminder.getId(),
                snoozePendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Pending intent for acknowledge action
        Intent acknowledgePendingIntent = new Intent(context, AcknowledgeReceiver.class);
        acknowledgePendingIntent.putExtra("EXTRA_REMINDER_ID", displayedReminderId);
        PendingIntent pendingIntentAcknowledgeReminder = PendingIntent.getBroadcast(
                context,
                reminder.getId(),
                acknowledgePendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Pending intent for delete action
        Intent deleteAndCloseDialogPendingIntent = new Intent(context, DeleteReceiver.class);
        deleteAndCloseDialogPendingIntent.putExtra("EXTRA_REMINDER_ID", displayedReminderId);
        PendingIntent pendingIntentDeleteReminder = PendingIntent.getBroadcast(
                context,
                reminder.getId(),
                deleteAndCloseDialogPendingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationText = context.getString(R.string.notification_text);
        // Only repeating reminders get their repeat rule, as described by ReminderUtils, placed in
        // front of the standard text and joined with " - ".
        if (reminder.getRepeating() != Reminder.REPEAT_NEVER) {
            String customRepeatingText = ReminderUtils.describeRepeating(context, reminder);
            notificationText = customRepeatingText + " - " + notificationText;
        }

        // Create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Reminders")
                .setSmallIcon(R.drawable.ic_reminder_white)
                .setContentTitle(reminder.getTitle())
                .setContentText(notificationText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntentLaunchReminderDialogActivity)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

        // Reminders that remind until attended get an acknowledge button, all others a snooze button
        if (reminder.isRemindUntilAttended()) {
            notificationBuilder.addAction(R.drawable.ic_acknowledge_white, context.getString(R.string.notification_button_acknowledge), pendingIntentAcknowledgeReminder);
        }
        else {
            notificationBuilder.addAction(R.drawable.ic_snooze_white, context.getString(R.string.notification_button_snooze), pendingIntentSnoozeReminder);
        }

        if (!reminder.isRecurring()) {
            // Display the delete button that deletes the reminder directly
            notificationBuilder.addAction(R.drawable.ic_delete_white, context.getString(R.string.notification_button_delete), pendingIntentDeleteReminder);
        }
        else {
            // Display the delete button that opens a dialog in the app to ask the user how to delete the recurring reminder
            Intent deleteButtonPendingIntent = new Intent(context, MainActivity.class);
            // The distinct action keeps this PendingIntent separate from the content intent above,
            // which targets the same activity with the same request code.
            deleteButtonPendingIntent.setAction("ACTION_SHOW_DELETE_DIALOG");
            deleteButtonPendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            deleteButtonPendingIntent.putExtra("EXTRA_REMINDER_ID", displayedReminderId);
            PendingIntent pendingIntentDeleteButton = PendingIntent.getActivity(
                    context,
                    reminder.getId(),
                    deleteButtonPendingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.addAction(R.drawable.ic_delete_white, context.getString(R.string.notification_button_delete), pendingIntentDeleteButton);
        }

        // Stays null on Android O and later, where the sound comes from the notification channel,
        // so those versions always take the DEFAULT_ALL branch below.
        Uri notificationSound = null;
        // Before Android O the sound is set on the notification itself
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationSound = ReminderPreferences.getInstance().getNotificationSound(context);
        }

        if (notificationSound != null) {
            // Leaving DEFAULT_SOUND out of the defaults lets the chosen sound set on the next line
            // take effect, while lights and vibration stay default.
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
            notificationBuilder.setSound(notificationSound);
        }
        else {
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }

        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(context);
        try {
            // The reminder id is the notification id, which is what AcknowledgeReceiver,
            // DeleteReceiver and SnoozeReceiver pass to cancel().
            notificationHelper.notify(reminder.getId(), notificationBuilder.build());
        }
        catch (Exception e) {
            // Retry with the default sound
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            // This second notify is outside the try, so if it also fails, the exception leaves
            // onReceive and the rescheduling step does not run.
            notificationHelper.notify(reminder.getId(), notificationBuilder.build());
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reminderAsString = intent.getStringExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING");
        if (reminderAsString == null) {
            return;
        }

        Reminder reminder = jsonParser.fromJson(reminderAsString, Reminder.class);
        if (reminder == null) {
            return;
        }

        // If the reminder was snoozed, cancel the notification of the original reminder
        if (reminder.isRemindUntilAttended() && reminder.isSnoozed()) {
            // The snoozed copy's id is the original id + 1, so id - 1 addresses the original
            // notification; e.g. copy 41 clears notification 40.
            cancelNotification(context, reminder.getId() - 1);
        }

        // Show notification
        showNotification(context, reminder, reminderAsString);

        // Reschedule reminders that repeat or remind until attended
    	if (!reminder.isRemindUntilAttended() && reminder.getRepeating() == Reminder.REPEAT_NEVER) {
            // One-off reminders that do not remind until attended are finished once shown and are
            // not handed on to the service.
            return;
        }

        Intent jobStartIntent = new Intent(context, AlarmService.class);
        jobStartIntent.putExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING", reminderAsString);
        // The service receives the same JSON the alarm carried, so it works from the reminder as
        // it was when scheduled.
        AlarmService.enqueueWork(context, jobStartIntent);
    }
}
