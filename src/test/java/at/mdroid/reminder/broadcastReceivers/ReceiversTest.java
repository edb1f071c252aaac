/*
 * Robolectric tests for the code that sets reminder alarms and for the receivers behind snooze,
 * acknowledge, delete and boot, checked through the shadow AlarmManager, NotificationManager and
 * toasts. Each reminder travels inside its alarm's PendingIntent as Gson JSON under
 * "EXTRA_REMINDER_PARCELABLE_AS_STRING", and the tests decode it back to check it. A snoozed copy
 * of a reminder takes the reminder's id plus one, for its alarm and its notification. setUp calls
 * Reminders.reset before every test, so each test starts from the state that reset leaves.
 */
package at.mdroid.reminder.broadcastReceivers;

import static at.mdroid.reminder.Reminders.alarmAt;
import static at.mdroid.reminder.Reminders.app;
import static at.mdroid.reminder.Reminders.fromNow;
import static at.mdroid.reminder.Reminders.near;
import static at.mdroid.reminder.Reminders.reminder;
import static at.mdroid.reminder.Reminders.seconds;
import static at.mdroid.reminder.Reminders.store;
import static at.mdroid.reminder.Reminders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import at.mdroid.reminder.Reminders;
import at.mdroid.reminder.models.Reminder;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.reminder.AlarmScheduler;
import app.reminder.ReminderPreferences;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Reminders.reset();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fails the test unless exactly one alarm is scheduled, so callers also prove that a new alarm
     * replaced an old one and was not added beside it.
     */
    private static ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    private static Reminder reminderOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads back the JSON that the scheduler saved in the alarm's intent; the extra key must
        // match the one the scheduler writes, or this yields null.
        return new Gson().fromJson(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING"), Reminder.class);
    }

    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver now,
        // so the assertions that follow see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reminder with its notification shown and its alarm set, and a pending snoozed copy. */
    private void ringing(Reminder reminder) {
        notifications.notify(reminder.getId(), new Notification());
        // Id plus one stands for the snoozed copy's notification, so the clearing tests can check
        // that both notifications go.
        notifications.notify(reminder.getId() + 1, new Notification());
        AlarmScheduler.scheduleAlarm(app(), reminder);
        AlarmScheduler.scheduleAlarm(app(), reminder(reminder.getId() + 1, "copy", fromNow(0, 10), Reminder.REPEAT_NEVER));
    }

    @Test
    public void alarmsUseAlarmClockModeUntilItIsTurnedOff() {
        Reminder dentist = reminder(10, "Dentist", fromNow(1, 0), Reminder.REPEAT_NEVER);
        AlarmScheduler.scheduleAlarm(app(), dentist);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertNotNull(alarm.getAlarmClockInfo());
        // triggerAtTime is in milliseconds, so dividing by 1000 compares at the same one-second
        // precision as seconds().
        assertEquals(seconds(dentist.getCalendar()), alarm.triggerAtTime / 1000);
        assertEquals("Dentist", reminderOf(alarm).getTitle());
        AlarmScheduler.cancelAlarm(app(), 10);
        // alarmAt gives -1 for an id that has no alarm, which is how these tests check that an
        // alarm was cancelled.
        assertEquals(-1, alarmAt(10));

        ReminderPreferences.getInstance().setAlarmClockModeDisabled(app(), true);
        AlarmScheduler.scheduleAlarm(app(), dentist);
        alarm = onlyAlarm();
        // With alarm clock mode off, the same reminder must get a plain RTC_WAKEUP alarm that may
        // fire while the device is idle, without AlarmClockInfo.
        assertNull(alarm.getAlarmClockInfo());
        assertTrue(alarm.allowWhileIdle);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    }

    @Test
    public void disabledRemindersAndHeadersGetNoAlarm() {
        Reminder disabled = reminder(10, "Off", fromNow(1, 0), Reminder.REPEAT_NEVER);
        disabled.setDisabled(true);
        AlarmScheduler.scheduleAlarm(app(), disabled);
        AlarmScheduler.scheduleAlarm(app(), new Reminder(20, "Header", fromNow(1, 0), 0, false, true));
        assertEquals(-1, alarmAt(10));
        assertEquals(-1, alarmAt(20));
    }

    @Test
    public void snoozeSetsTheSnoozedCopyAfterTheStoredDuration() {
        // With a 20-minute duration, snoozing reminder 10 must clear notification 10 and set alarm
        // 11 at about now plus 20 minutes; near allows for the clock moving during the test.
        ReminderPreferences.getInstance().setSnoozeDuration(app(), 20);
        notifications.notify(10, new Notification());
        Reminder tea = reminder(10, "Tea", fromNow(0, 0), Reminder.REPEAT_NEVER);
        send(new Intent(app(), SnoozeReceiver.class).putExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING", new Gson().toJson(tea)));
        assertNull(shadowOf(notifications).getNotification(10));
        assertTrue(near(fromNow(0, 20), alarmAt(11)));
        assertTrue(reminderOf(onlyAlarm()).isSnoozed());
        assertEquals("Snoozed for 20 minutes", ShadowToast.getTextOfLatestToast());

        // Snoozing the snoozed copy keeps its id
        send(new Intent(app(), SnoozeReceiver.class).putExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING",
                new Gson().toJson(reminderOf(onlyAlarm()))));
        // The copy already has id 11, so snoozing it again must keep request code 11 rather than
        // use 12, and onlyAlarm shows the old alarm was replaced.
        assertEquals(11, shadowOf(onlyAlarm().operation).getRequestCode());
    }

    @Test
    public void acknowledgeClearsTheReminderAndItsSnoozedCopy() {
        ringing(reminder(30, "Call back", fromNow(0, 0), Reminder.REPEAT_NEVER));
        send(new Intent(app(), AcknowledgeReceiver.class).putExtra("EXTRA_REMINDER_ID", 30));
        // Size zero means the receiver cleared notification 31 of the copy as well as notification
        // 30.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(-1, alarmAt(30));
        assertEquals(-1, alarmAt(31));
        assertEquals("Reminder acknowledged", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithoutTheMainScreenRemovesTheStoredReminder() {
        Reminder bins = reminder(10, "Bins", fromNow(0, 30), Reminder.REPEAT_NEVER);
        store(bins, reminder(20, "Keep", fromNow(2, 0), Reminder.REPEAT_NEVER));
        ringing(bins);

        // Without an EXTRA_REMINDER_ID the receiver changes nothing: both reminders stay stored
        // and both notifications stay shown.
        send(new Intent(app(), DeleteReceiver.class));
        assertEquals(2, stored().size());
        assertEquals(2, shadowOf(notifications).size());

        // With id 10 it removes only that stored reminder, both notifications and the alarms for
        // 10 and its copy 11.
        send(new Intent(app(), DeleteReceiver.class).putExtra("EXTRA_REMINDER_ID", 10));
        assertEquals(1, stored().size());
        assertEquals("Keep", stored().get(0).getTitle());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(-1, alarmAt(10));
        assertEquals(-1, alarmAt(11));
        assertEquals("Reminder deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterBootOverdueRepeatingRemindersMoveOnAndFutureOnesGetTheirAlarms() {
        // Ten hours overdue with a five-hour step: 600 minutes ago becomes 300 ago, then 0, which
        // is not after the boot-time now, and finally 300 minutes ahead.
        Reminder everyFiveHours = reminder(40, "Every 5 hours", fromNow(0, -600), Reminder.REPEAT_CUSTOM_HOURS);
        everyFiveHours.setCustomRepeatingHours(5);
        store(reminder(10, "Weekly", fromNow(-10, 0), Reminder.REPEAT_WEEKLY),
                reminder(20, "Future", fromNow(1, 0), Reminder.REPEAT_NEVER),
                reminder(30, "Past", fromNow(-1, 0), Reminder.REPEAT_NEVER), everyFiveHours);

        // Any action other than boot completed must leave the receiver idle, so the future
        // reminder still has no alarm.
        send(new Intent(app(), BootReceiver.class).setAction("OTHER_ACTION"));
        assertEquals(-1, alarmAt(20));

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Calendar weekly = stored().get(0).getCalendar();
        // Weekly from ten days ago: minus 10 days becomes minus 3 days, then plus 4 days, the
        // first time after now.
        assertEquals(seconds(fromNow(4, 0)), seconds(weekly));
        assertEquals(seconds(weekly), alarmAt(10));
        assertEquals(seconds(stored().get(1).getCalendar()), alarmAt(20));
        // A one-time reminder whose time has passed gets no alarm after boot.
        assertEquals(-1, alarmAt(30));
        assertEquals(seconds(fromNow(0, 300)), seconds(stored().get(3).getCalendar()));
        assertEquals(seconds(fromNow(0, 300)), alarmAt(40));
    }
}
