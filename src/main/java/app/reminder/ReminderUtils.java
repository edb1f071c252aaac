/*
 * Helpers over the in-memory reminder list: lookup by id, a readable label for a reminder's repeat
 * setting, and moving repeating reminders whose time has passed. advanceRepeatingReminders edits
 * each reminder's calendar in place, registers an alarm through AlarmScheduler for every
 * non-header repeating reminder, and reports whether any date moved.
 */
package app.reminder;

import android.content.Context;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderUtils {

    /**
     * Linear scan that returns the first reminder with the id, or null when none matches; a null
     * list throws.
     */
    public static Reminder findReminderById(ArrayList<Reminder> list, int id) {
        for (Reminder reminder : list) {
            if (reminder.getId() == id) {
                return reminder;
            }
        }
        return null;
    }

    /**
     * Checks the repeat mode in order and returns an empty string for REPEAT_NEVER, for unknown
     * modes, and for custom day or hour modes whose count is not positive.
     */
    public static String describeRepeating(Context context, Reminder reminder) {
        if (reminder.getRepeating() == Reminder.REPEAT_DAILY) {
            return context.getString(R.string.radio_button_daily);
        } else if (reminder.getRepeating() == Reminder.REPEAT_WEEKLY) {
            return context.getString(R.string.radio_button_weekly);
        } else if (reminder.getRepeating() == Reminder.REPEAT_MONTHLY) {
            return context.getString(R.string.radio_button_monthly);
        } else if (reminder.getRepeating() == Reminder.REPEAT_QUARTERLY) {
            return context.getString(R.string.radio_button_quarterly);
        } else if (reminder.getRepeating() == Reminder.REPEAT_SIX_MONTHLY) {
            return context.getString(R.string.radio_button_six_monthly);
        } else if (reminder.getRepeating() == Reminder.REPEAT_ANNUALLY) {
            return context.getString(R.string.radio_button_annually);
        } else if (reminder.getRepeating() == Reminder.REPEAT_CUSTOM_DAYS && reminder.getCustomRepeatingDays() > 0) {
            // Built by concatenation: for 3 days it is the every string, then "3", a space and the
            // days string.
            return context.getString(R.string.every) + reminder.getCustomRepeatingDays() + " " + context.getString(R.string.days);
        } else if (reminder.getRepeating() == Reminder.REPEAT_DAY_CHOOSER) {
            return AppDateUtils.describeDays(context, reminder.getChosenRepeatingDays());
        } else if (reminder.getRepeating() == Reminder.REPEAT_CUSTOM_HOURS && reminder.getCustomRepeatingHours() > 0) {
            // A count of exactly one uses the single every_hour string; any other positive count,
            // such as 6, is spelled out like the days case.
            return reminder.getCustomRepeatingHours() != 1 ? context.getString(R.string.every) + reminder.getCustomRepeatingHours() + " " + context.getString(R.string.hours) : context.getString(R.string.every_hour);
        }
        return "";
    }

    public static boolean advanceRepeatingReminders(Context context, ArrayList<Reminder> reminders) {
        boolean hasDirtyReminders = false;
        if (!reminders.isEmpty()) {
            // today is read once, so every reminder in the pass is compared against the same
            // instant.
            Calendar today = Calendar.getInstance();
            for (Reminder reminder : reminders) {
                // Headers are skipped before anything else, so they are neither advanced nor
                // scheduled.
                if (reminder.isHeader())
                    continue;

                // Only reminders already in the past move; a future repeating reminder keeps its
                // time and is just scheduled again below.
                if (reminder.getRepeating() != Reminder.REPEAT_NEVER && today.after(reminder.getCalendar())) {
                    switch (reminder.getRepeating()) {
                        case Reminder.REPEAT_DAILY: {
                            // Alarm's time has passed, 'fast-forward' to today
                            int diffDays = AppDateUtils.daysBetween(reminder.getCalendar(), today);
                            // Example: if daysBetween gives 2, the date moves 3 days, one past the
                            // counted gap.
                            reminder.getCalendar().add(Calendar.DATE, diffDays + 1);
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_WEEKLY: {
                            // Fast-forward by whole weeks past today
                            int diffDays = AppDateUtils.daysBetween(reminder.getCalendar(), today);
                            // Integer division counts whole weeks in the gap: with diffDays 10, 10
                            // / 7 = 1, so 2 weeks are added.
                            reminder.getCalendar().add(Calendar.WEEK_OF_YEAR, (diffDays / 7) + 1);
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_MONTHLY: {
                            // Month has passed, 'fast-forward' to this month.
                            int diffMonths = AppDateUtils.monthOf(today.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                            // monthOf turns the millisecond gap into months; with a result of 2
                            // the date moves 3 months.
                            reminder.getCalendar().add(Calendar.MONTH, diffMonths + 1);
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_QUARTERLY: {
                            // Quarter has passed, 'fast-forward' to this quarter.
                            int diffMonths = AppDateUtils.monthOf(today.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                            // Rounds the month gap down to a multiple of 3 and adds one quarter: a
                            // gap of 4 gives (4 / 3) * 3 + 3 = 6 months.
                            reminder.getCalendar().add(Calendar.MONTH, ((diffMonths / 3) * 3) + 3);
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_SIX_MONTHLY: {
                            // Six months have passed, 'fast-forward' to this six months.
                            int diffMonths = AppDateUtils.monthOf(today.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                            // Same pattern with 6: a gap of 7 months gives 6 + 6 = 12 months
                            // added.
                            reminder.getCalendar().add(Calendar.MONTH, ((diffMonths / 6) * 6) + 6);
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_ANNUALLY: {
                            // Year has passed, 'fast-forward' to this year.
                            int diffYears = AppDateUtils.yearOf(today.getTimeInMillis() - reminder.getCalendar().getTimeInMillis());
                            // yearOf turns the gap into years; a result of 1 moves the date 2
                            // years.
                            reminder.getCalendar().add(Calendar.YEAR, diffYears + 1);
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_CUSTOM_DAYS: {
                            // A non-positive interval leaves the date unchanged and not marked
                            // dirty, and it keeps the division below from dividing by zero.
                            if (reminder.getCustomRepeatingDays() > 0) {
                                int customDays = reminder.getCustomRepeatingDays();
                                int diffDays = AppDateUtils.daysBetween(reminder.getCalendar(), today);
                                // With customDays 5 and diffDays 12: (12 / 5) * 5 + 5 = 15 days
                                // added, staying on the 5-day grid from the old date.
                                int daysUntilAlarm = ((diffDays / customDays) * customDays) + customDays;
                                reminder.getCalendar().add(Calendar.DATE, daysUntilAlarm);
                                hasDirtyReminders = true;
                            }
                        }
                        break;
                        case Reminder.REPEAT_DAY_CHOOSER: {
                            // Alarm's time has passed, 'fast-forward' to today
                            int diffDays = AppDateUtils.daysBetween(reminder.getCalendar(), today);
                            reminder.getCalendar().add(Calendar.DATE, diffDays + 1);

                            // The current weekday is checked before each one-day step, against
                            // Calendar.DAY_OF_WEEK values (1 Sunday to 7 Saturday); if no chosen
                            // day matches, the loop ends after seven steps, one week later.
                            for (int day = 1; day < 8; day++) {
                                if (reminder.getChosenRepeatingDays().contains(reminder.getCalendar().get(Calendar.DAY_OF_WEEK))) {
                                    break;
                                }
                                reminder.getCalendar().add(Calendar.DATE, 1);
                            }
                            hasDirtyReminders = true;
                        }
                        break;
                        case Reminder.REPEAT_CUSTOM_HOURS: {
                            if (reminder.getCustomRepeatingHours() > 0) {
                                int customHours = reminder.getCustomRepeatingHours();
                                int diffHours = AppDateUtils.hoursBetween(reminder.getCalendar(), today);
                                // With customHours 4 and diffHours 9: (9 / 4) * 4 + 4 = 12 hours
                                // added.
                                int hoursUntilAlarm = ((diffHours / customHours) * customHours) + customHours;
                                reminder.getCalendar().add(Calendar.HOUR_OF_DAY, hoursUntilAlarm);
                                hasDirtyReminders = true;
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }

                // Every repeating non-header reminder is passed to scheduleAlarm whether or not it
                // moved; scheduleAlarm itself skips disabled ones.
                if (reminder.getRepeating() != Reminder.REPEAT_NEVER) {
                    AlarmScheduler.scheduleAlarm(context, reminder);
                }
            }
        }
        // True means at least one reminder's calendar was changed in place during this pass.
        return hasDirtyReminders;
    }
}
