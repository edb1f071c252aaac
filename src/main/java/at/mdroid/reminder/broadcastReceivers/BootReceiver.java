package at.mdroid.reminder.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.mdroid.reminder.models.Reminder;

import java.util.ArrayList;
import java.util.Calendar;

import app.reminder.AlarmScheduler;
import app.reminder.AppDateUtils;
import app.reminder.ReminderPreferences;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }

        // Check if boot has completed
        if (!intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            return;
        }

        ArrayList<Reminder> reminders = ReminderPreferences.getInstance().getReminders(context);

        if (reminders == null || reminders.isEmpty()) {
            return;
        }

        Calendar currentCalendar = Calendar.getInstance();
        boolean reminderListNeedsUpdate = false;
        for (Reminder reminder: reminders) {
            if (reminder.getRepeating() != Reminder.REPEAT_NEVER && currentCalendar.after(reminder.getCalendar())) {
                // Calculate the next reminder time
                switch (reminder.getRepeating()) {
                    case Reminder.REPEAT_DAILY: {
                        // Move it to the day after today
                        int daysBetween = AppDateUtils.daysBetween(reminder.getCalendar(), currentCalendar);
                        reminder.getCalendar().add(Calendar.DAY_OF_MONTH, daysBetween + 1);
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_WEEKLY: {
                        // Move it by whole weeks past the current time
                        int daysBetween = AppDateUtils.daysBetween(reminder.getCalendar(), currentCalendar);
                        int weeksBetween = (int)Math.ceil(daysBetween / 7);
                        reminder.getCalendar().add(Calendar.WEEK_OF_YEAR, weeksBetween + 1);
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_MONTHLY: {
                        // Move it by whole months past the current time
                        int monthsBetween = AppDateUtils.monthOf(currentCalendar.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                        reminder.getCalendar().add(Calendar.MONTH, monthsBetween + 1);
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_QUARTERLY: {
                        // Move it by whole three-month intervals past the current time
                        int monthsBetween = AppDateUtils.monthOf(currentCalendar.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                        int repeatTimes = (int)Math.floor(monthsBetween / 3);

                        reminder.getCalendar().add(Calendar.MONTH, 3 * repeatTimes + 3);
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_SIX_MONTHLY: {
                        int monthsBetween = AppDateUtils.monthOf(currentCalendar.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                        int repeatTimes = (int)Math.floor(monthsBetween / 6);

                        reminder.getCalendar().add(Calendar.MONTH, 6 * repeatTimes + 6);
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_ANNUALLY: {
                        // Move it by whole years past the current time
                        int yearsBetween = AppDateUtils.yearOf(currentCalendar.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                        reminder.getCalendar().add(Calendar.YEAR, yearsBetween + 1);
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_CUSTOM_DAYS: {
                        if (reminder.getCustomRepeatingDays() > 0) {
                            // Calculate how many days passed between reminder and current calendar
                            // and move the reminder by whole intervals past the current time
                            int intervalDays = reminder.getCustomRepeatingDays();
                            int daysBetween = AppDateUtils.daysBetween(reminder.getCalendar(), currentCalendar);
                            int repeatTimes = (int)Math.floor(daysBetween / intervalDays);

                            reminder.getCalendar().add(Calendar.DAY_OF_MONTH, repeatTimes * intervalDays + intervalDays);
                            reminderListNeedsUpdate = true;
                        }
                        break;
                    }
                    case Reminder.REPEAT_DAY_CHOOSER: {
                        // Move it to the day after today
                        int daysBetween = AppDateUtils.daysBetween(reminder.getCalendar(), currentCalendar);
                        reminder.getCalendar().add(Calendar.DAY_OF_MONTH, daysBetween + 1);

                        // Look for the next chosen weekday
                        // To avoid an infinite loop, we use an additional variable
                        int tryCount = 1;
                        while (tryCount < 8 && !reminder.getChosenRepeatingDays().contains(reminder.getCalendar().get(Calendar.DAY_OF_WEEK))) {
                            reminder.getCalendar().add(Calendar.DAY_OF_MONTH, 1);
                            tryCount++;
                        }
                        reminderListNeedsUpdate = true;
                        break;
                    }
                    case Reminder.REPEAT_CUSTOM_HOURS: {
                        if (reminder.getCustomRepeatingHours() > 0) {
                            // Calculate how many hours passed between reminder and current calendar
                            // and move the reminder by whole intervals past the current time
                            int intervalHours = reminder.getCustomRepeatingHours();
                            int hoursBetween = AppDateUtils.hoursBetween(reminder.getCalendar(), currentCalendar);
                            int repeatTimes = (int)Math.floor(hoursBetween / intervalHours);

                            reminder.getCalendar().add(Calendar.HOUR_OF_DAY, repeatTimes * intervalHours + intervalHours);
                            reminderListNeedsUpdate = true;
                        }
                        break;
                    }
                    default: break;
                }
            }

            // Schedule alarm for reminder
            if (reminder.getRepeating() != Reminder.REPEAT_NEVER) {
                AlarmScheduler.scheduleAlarm(context, reminder);
            }
            else {
                // Only reschedule non-repeating alarms in the future
                if (reminder.getCalendar().after(currentCalendar)) {
                    AlarmScheduler.scheduleAlarm(context, reminder);
                }
            }
        }

        // Update reminder list if necessary (for daily, weekly, etc. repeating)
        if (reminderListNeedsUpdate) {
            ReminderPreferences.getInstance().setReminders(context, reminders);
        }
    }

}
