/*
 * Tests ReminderUtils under Robolectric on lists built with the Reminders test helpers.
 * advanceRepeatingReminders must move each overdue recurring reminder to its first time after now,
 * set its alarm, leave other kinds untouched and report whether anything moved. describeRepeating
 * must word each repeat kind. Reminders.reset runs before each test, and expected holds the wanted
 * time for each reminder at the same index.
 */
package app.reminder;

import static at.mdroid.reminder.Reminders.alarmAt;
import static at.mdroid.reminder.Reminders.app;
import static at.mdroid.reminder.Reminders.fromNow;
import static at.mdroid.reminder.Reminders.reminder;
import static at.mdroid.reminder.Reminders.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.mdroid.reminder.Reminders;
import at.mdroid.reminder.models.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderUtilsTest {
    private final ArrayList<Reminder> reminders = new ArrayList<>();
    private final List<Calendar> expected = new ArrayList<>();

    @Before
    public void setUp() {
        Reminders.reset();
    }

    /**
     * Gives the reminder id list size + 1, so ids run 1, 2, 3 in order of adding, and records
     * next, the time it should hold after advancing, at the same index in expected.
     */
    private Reminder overdue(int repeating, Calendar at, Calendar next) {
        Reminder reminder = reminder(reminders.size() + 1, "r" + repeating, at, repeating);
        reminders.add(reminder);
        expected.add(next);
        return reminder;
    }

    /**
     * Works on a clone, so the calendar passed in keeps its value for the reminder it was built
     * for.
     */
    private static Calendar plus(Calendar calendar, int field, int amount) {
        Calendar moved = (Calendar) calendar.clone();
        moved.add(field, amount);
        return moved;
    }

    @Test
    public void eachKindOfRepeatMovesToItsNextTimeAfterNow() {
        // fromNow takes days and minutes: one day less two hours ago plus one day is still two
        // hours ago, so daily needs a second step, landing one day less two hours ahead.
        overdue(Reminder.REPEAT_DAILY, fromNow(-1, -120), fromNow(1, -120));
        overdue(Reminder.REPEAT_WEEKLY, fromNow(-10, 0), fromNow(4, 0));
        overdue(Reminder.REPEAT_MONTHLY, fromNow(-40, 0), plus(fromNow(-40, 0), Calendar.MONTH, 2));
        // Each case lies just over one period in the past, so the first step still lands before
        // now and a second is needed: 100 days ago plus three months is about ten days ago, plus
        // six months is ahead.
        overdue(Reminder.REPEAT_QUARTERLY, fromNow(-100, 0), plus(fromNow(-100, 0), Calendar.MONTH, 6));
        overdue(Reminder.REPEAT_SIX_MONTHLY, fromNow(-200, 0), plus(fromNow(-200, 0), Calendar.MONTH, 12));
        overdue(Reminder.REPEAT_ANNUALLY, fromNow(-400, 0), plus(fromNow(-400, 0), Calendar.YEAR, 2));
        // Every 5 days from 12 days ago: -7, -2, then 3 days ahead.
        overdue(Reminder.REPEAT_CUSTOM_DAYS, fromNow(-12, 0), fromNow(3, 0)).setCustomRepeatingDays(5);
        // Three days ago moves to the next chosen weekday, here the one two days ahead.
        overdue(Reminder.REPEAT_DAY_CHOOSER, fromNow(-3, 0), fromNow(2, 0))
                .setChosenRepeatingDays(List.of(fromNow(2, 0).get(Calendar.DAY_OF_WEEK)));
        // 600 minutes ago in 4-hour steps: -360, -120, then 120 minutes ahead.
        overdue(Reminder.REPEAT_CUSTOM_HOURS, fromNow(0, -600), fromNow(0, 120)).setCustomRepeatingHours(4);

        assertTrue(ReminderUtils.advanceRepeatingReminders(app(), reminders));
        for (int i = 0; i < reminders.size(); i++) {
            assertEquals(reminders.get(i).getTitle(), seconds(expected.get(i)), seconds(reminders.get(i).getCalendar()));
            // Each moved reminder must also have its alarm set under its own id at the new time.
            assertEquals(seconds(expected.get(i)), alarmAt(reminders.get(i).getId()));
        }
    }

    @Test
    public void futureOneTimeZeroCountAndHeaderRemindersStayWhereTheyAre() {
        // Only reminders 1 to 4 get expected times; the header added last has no calendar, and the
        // loop below checks just those four.
        Reminder future = overdue(Reminder.REPEAT_DAILY, fromNow(1, 0), fromNow(1, 0));
        overdue(Reminder.REPEAT_NEVER, fromNow(-1, 0), fromNow(-1, 0));
        // Custom days and custom hours with no count set stay put even though they are overdue.
        overdue(Reminder.REPEAT_CUSTOM_DAYS, fromNow(-3, 0), fromNow(-3, 0));
        overdue(Reminder.REPEAT_CUSTOM_HOURS, fromNow(-3, 0), fromNow(-3, 0));
        reminders.add(new Reminder(99, "Header", null, Reminder.REPEAT_DAILY, false, true));

        // False because none of the reminders was moved.
        assertFalse(ReminderUtils.advanceRepeatingReminders(app(), reminders));
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(seconds(expected.get(i)), seconds(reminders.get(i).getCalendar()));
        }
        // A reminder already in the future still gets its alarm at its own time.
        assertEquals(seconds(future.getCalendar()), alarmAt(future.getId()));
        // Reminder 2, the overdue one-time reminder, gets no alarm, which alarmAt reports as -1.
        assertEquals(-1, alarmAt(2));
    }

    @Test
    public void repeatTextsDescribeEachKind() {
        Reminder everyHour = reminder(1, "h", fromNow(0, 0), Reminder.REPEAT_CUSTOM_HOURS);
        everyHour.setCustomRepeatingHours(1);
        // One hour takes the singular wording; other counts take the plural with the number.
        assertEquals("Every hour", ReminderUtils.describeRepeating(app(), everyHour));
        everyHour.setCustomRepeatingHours(3);
        assertEquals("Every 3 hours", ReminderUtils.describeRepeating(app(), everyHour));
        Reminder days = reminder(2, "d", fromNow(0, 0), Reminder.REPEAT_DAY_CHOOSER);
        days.setChosenRepeatingDays(List.of(Calendar.MONDAY, Calendar.WEDNESDAY));
        // Two days are written in full and joined by "and", while the four below are abbreviated
        // and comma-separated.
        assertEquals("Monday and Wednesday", ReminderUtils.describeRepeating(app(), days));
        days.setChosenRepeatingDays(List.of(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.FRIDAY));
        assertEquals("Mo, Tu, We, Fr", ReminderUtils.describeRepeating(app(), days));
        // A custom-days reminder with no count set gets an empty text.
        assertEquals("", ReminderUtils.describeRepeating(app(), reminder(3, "n", fromNow(0, 0), Reminder.REPEAT_CUSTOM_DAYS)));
    }
}
