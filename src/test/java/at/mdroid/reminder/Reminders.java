package at.mdroid.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.reminder.ReminderPreferences;

/**
 * Test helper: reminders at times relative to now, kept in the app's preferences.
 */
public final class Reminders {

    private Reminders() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Resets the process-wide state that Robolectric keeps between tests, and picks a time zone
     * in which it is about noon, so that "today" has room on both sides.
     */
    public static void reset() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - hour)));
        App.selectedColor = null;
        App.initialThemeColor = null;
        App.mainActivityRunning = false;
    }

    /** A time the given number of days and minutes from now. */
    public static Calendar fromNow(int days, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    public static Reminder reminder(int id, String title, Calendar calendar, int repeating) {
        return new Reminder(id, title, calendar, repeating, false, false);
    }

    public static void store(Reminder... reminders) {
        ReminderPreferences.getInstance().setReminders(app(), new ArrayList<>(Arrays.asList(reminders)));
    }

    public static List<Reminder> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Reminder>>() {}.getType());
    }

    public static ArrayList<Reminder> stored() {
        return ReminderPreferences.getInstance().getReminders(app());
    }

    /** The main screen's list, laid out so that its rows exist. */
    public static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The card showing that title, or null. */
    public static View card(MainActivity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cardTitle = list.getChildAt(i).findViewById(R.id.card_title);
            if (cardTitle != null && title.contentEquals(cardTitle.getText())) {
                return list.getChildAt(i).findViewById(R.id.card_view);
            }
        }
        return null;
    }

    /** The time of the alarm set for that reminder id, to the second; -1 when there is none. */
    public static long alarmAt(int id) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm.triggerAtTime / 1000;
            }
        }
        return -1;
    }

    public static long seconds(Calendar calendar) {
        return calendar.getTimeInMillis() / 1000;
    }

    /** Whether an alarm time in seconds lies within a minute of that time. */
    public static boolean near(Calendar expected, long actualSeconds) {
        return Math.abs(seconds(expected) - actualSeconds) <= 60;
    }
}
