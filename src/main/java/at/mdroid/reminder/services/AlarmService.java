package at.mdroid.reminder.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import at.mdroid.reminder.models.Reminder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import app.reminder.AlarmScheduler;
import app.reminder.ReminderPreferences;
import app.reminder.ReminderUtils;

/**
 * Sets the next alarm of a reminder that has just fired: a repeating one moves to its next time,
 * one that reminds until attended is reminded of again after the snooze duration.
 */
public class AlarmService extends JobIntentService {
    private static final int JOB_ID = 1000;

    /**
     * Enqueues the work for a fired reminder
     *
     * @param context the context
     * @param intent  the intent carrying the reminder as EXTRA_REMINDER_PARCELABLE_AS_STRING
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AlarmService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String reminderAsString = intent.getStringExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING");
        if (reminderAsString == null) {
            return;
        }
        Reminder reminder = new Gson().fromJson(reminderAsString, Reminder.class);
        if (reminder == null) {
            return;
        }

        if (reminder.isRemindUntilAttended()) {
            // The reminding copy follows SnoozeReceiver's id rule, so acknowledging or deleting
            // (id and id + 1) ends the chain
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, ReminderPreferences.getInstance().getSnoozeDuration(this));
            int reminderId = reminder.isSnoozed() ? reminder.getId() : reminder.getId() + 1;
            Reminder remindingReminder = new Reminder(reminderId, reminder.getTitle(), calendar, Reminder.REPEAT_NEVER, true, false);
            remindingReminder.setRemindUntilAttended(true);
            AlarmScheduler.scheduleAlarm(this, remindingReminder);
        }

        if (reminder.isRecurring() && !reminder.isSnoozed()) {
            ArrayList<Reminder> reminders = ReminderPreferences.getInstance().getReminders(this);
            if (reminders != null && ReminderUtils.advanceRepeatingReminders(this, reminders)) {
                ReminderPreferences.getInstance().setReminders(this, reminders);
            }
        }
    }
}
