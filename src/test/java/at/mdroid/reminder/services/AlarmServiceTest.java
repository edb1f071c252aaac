/*
 * Robolectric tests of the path from a fired alarm to the notification and the rescheduled
 * reminder. fire finds an alarm by its request code, keeps the reminder JSON from its intent and
 * fires it, which runs the receiver on the main looper. runEnqueuedWork checks that the receiver
 * enqueued AlarmService work under job id 1000, then replays that work with the same JSON by
 * calling onHandleWork directly. The repeating and until-attended tests reschedule only after that
 * work runs, while the one-time test expects no work at all.
 */
package at.mdroid.reminder.services;

import static at.mdroid.reminder.Reminders.alarmAt;
import static at.mdroid.reminder.Reminders.app;
import static at.mdroid.reminder.Reminders.fromNow;
import static at.mdroid.reminder.Reminders.near;
import static at.mdroid.reminder.Reminders.reminder;
import static at.mdroid.reminder.Reminders.seconds;
import static at.mdroid.reminder.Reminders.store;
import static at.mdroid.reminder.Reminders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import at.mdroid.reminder.MainActivity;
import at.mdroid.reminder.Reminders;
import at.mdroid.reminder.models.Reminder;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import app.reminder.AlarmScheduler;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    private JobScheduler jobs;

    @Before
    public void setUp() {
        Reminders.reset();
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // JobIntentService keeps its enqueuers, with an earlier test's JobScheduler, in a static map
        try {
            // The private static field is cleared by reflection; without this, the cached enqueuer
            // posts jobs to an earlier test's JobScheduler, and the pending-job check here finds
            // nothing. A renamed field fails setUp with an AssertionError.
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fires the alarm set for that id, as AlarmManager would, and returns its reminder JSON. */
    private String fire(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The scheduler uses the reminder id as the PendingIntent request code, so the request
            // code picks the alarm; the JSON is read before firing so the service work can be
            // replayed with it.
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                String json = shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING");
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return json;
            }
        }
        throw new AssertionError("no alarm for " + id);
    }

    /** Checks AlarmReceiver enqueued the service's work, then runs it as JobScheduler would. */
    private void runEnqueuedWork(String reminderJson) {
        // Fails with a NullPointerException if no job is pending, and otherwise checks that the
        // job targets AlarmService.
        assertEquals(AlarmService.class.getName(), jobs.getPendingJob(1000).getService().getClassName());
        Intent work = new Intent(app(), AlarmService.class).putExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING", reminderJson);
        // setupService builds the service through its lifecycle; calling onHandleWork directly
        // runs the work synchronously instead of through the job.
        Robolectric.setupService(AlarmService.class).onHandleWork(work);
        // Clearing jobs means the next call checks only work enqueued after this one.
        jobs.cancelAll();
    }

    private static String actions(Notification notification) {
        StringBuilder titles = new StringBuilder();
        // Titles are joined with single spaces and the trailing space is trimmed, giving "Snooze
        // Delete"; a notification without actions would throw here.
        for (Notification.Action action : notification.actions) {
            titles.append(action.title).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void aRepeatingReminderIsNotifiedAndMovedToItsNextTime() {
        Reminder daily = reminder(10, "Pills", fromNow(0, 0), Reminder.REPEAT_DAILY);
        store(daily, reminder(20, "Other", fromNow(3, 0), Reminder.REPEAT_NEVER));
        AlarmScheduler.scheduleAlarm(app(), daily);
        String json = fire(10);

        // The notification is posted under the reminder's own id.
        Notification notification = shadowOf(notifications).getNotification(10);
        assertEquals("Reminders", notification.getChannelId());
        assertEquals("Pills", shadowOf(notification).getContentTitle());
        assertEquals("Daily - Tap to open the reminder", shadowOf(notification).getContentText());
        assertEquals("Snooze Delete", actions(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("ACTION_SHOW_REMINDER_DIALOG", tap.getAction());
        assertEquals(10, tap.getIntExtra("EXTRA_REMINDER_ID", 0));
        Intent delete = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("ACTION_SHOW_DELETE_DIALOG", delete.getAction());

        // Only the service work moves a daily reminder: now plus one day, stored and given a new
        // alarm under the same id 10.
        runEnqueuedWork(json);
        Calendar next = fromNow(1, 0);
        assertEquals(seconds(next), seconds(stored().get(0).getCalendar()));
        assertEquals(seconds(next), alarmAt(10));
    }

    @Test
    public void anUntilAttendedReminderIsRemindedOfAgainAfterTheSnoozeDuration() {
        Reminder attended = reminder(30, "Call back", fromNow(0, 0), Reminder.REPEAT_NEVER);
        attended.setRemindUntilAttended(true);
        store(attended);
        AlarmScheduler.scheduleAlarm(app(), attended);
        runEnqueuedWork(fire(30));

        Notification notification = shadowOf(notifications).getNotification(30);
        assertEquals("Tap to open the reminder", shadowOf(notification).getContentText());
        assertEquals("Acknowledge Delete", actions(notification));
        // No duration is set in this test, so the reminding copy is expected about 15 minutes
        // ahead under id 31, while the stored reminder keeps its original time.
        assertTrue(near(fromNow(0, 15), alarmAt(31)));
        assertEquals(seconds(attended.getCalendar()), seconds(stored().get(0).getCalendar()));

        // The reminding copy clears the first notification and keeps its id for the next one
        runEnqueuedWork(fire(31));
        assertNull(shadowOf(notifications).getNotification(30));
        Notification again = shadowOf(notifications).getNotification(31);
        assertEquals(30, shadowOf(again.contentIntent).getSavedIntent().getIntExtra("EXTRA_REMINDER_ID", 0));
        assertTrue(near(fromNow(0, 15), alarmAt(31)));
        Reminder copy = new Gson().fromJson(shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent()
                .getStringExtra("EXTRA_REMINDER_PARCELABLE_AS_STRING"), Reminder.class);
        assertTrue(copy.isSnoozed() && copy.isRemindUntilAttended());
    }

    @Test
    public void aOneTimeReminderIsOnlyNotified() {
        Reminder once = reminder(40, "Once", fromNow(0, 0), Reminder.REPEAT_NEVER);
        AlarmScheduler.scheduleAlarm(app(), once);
        // A one-time reminder is fired without replaying any work: it must be notified, and it
        // must enqueue no job and leave no alarm.
        fire(40);
        assertNotNull(shadowOf(notifications).getNotification(40));
        Intent delete = shadowOf(shadowOf(notifications).getNotification(40).actions[1].actionIntent).getSavedIntent();
        // Unlike the daily reminder's action, which opens MainActivity with
        // ACTION_SHOW_DELETE_DIALOG, this one's delete action goes straight to DeleteReceiver.
        assertEquals(at.mdroid.reminder.broadcastReceivers.DeleteReceiver.class.getName(), delete.getComponent().getClassName());
        assertNull(jobs.getPendingJob(1000));
        assertFalse(alarms.getScheduledAlarms().size() > 0);
    }
}
