/*
 * Eagerly created singleton that keeps every setting and the reminder list in one private
 * shared-preferences file. The list is stored as a single JSON string, written and read whole with
 * one shared Gson instance, and each setter saves its edit with apply.
 */
package app.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import at.mdroid.reminder.App;
import at.mdroid.reminder.models.Reminder;

import com.microsoft.appcenter.crashes.Crashes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.google.gson.reflect.TypeToken;

public class ReminderPreferences {

    private static final ReminderPreferences instance = new ReminderPreferences();
    private final Gson jsonHelper = new Gson();

    private ReminderPreferences() {
        super();
    }

    public static ReminderPreferences getInstance() {
        return instance;
    }

    /**
     * Getter for the alarm-clock-mode setting.
     *
     * @param context the context
     * @return whether the alarm-clock-mode is disabled
     */
    public boolean isAlarmClockModeDisabled(Context context) {
        // Defaults to false when never set, so alarm-clock mode stays on until the user disables
        // it.
        return context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).getBoolean("PREFS_ALARM_CLOCK_MODE_DISABLED", false);
    }

    public Uri getNotificationSound(Context context) {
        String uri = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).getString("PREFS_NOTIFICATION_SOUND", null);
        // When no sound was stored this returns null, not a default uri.
        return uri != null ? Uri.parse(uri) : null;
    }

    public ArrayList<Reminder> getReminders(Context context) {
        String jsonString = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).getString("PREFS_REMINDERS_LIST", "");
        ArrayList<Reminder> list;
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Reminder objects rather than untyped maps.
            Type type = new TypeToken<List<Reminder>>() {
            }.getType();
            list = jsonHelper.fromJson(jsonString, type);
        } catch (JsonSyntaxException e) {
            // When JsonSyntaxException is thrown, the error is reported and null is returned, so callers must
            // handle null.
            list = null;
            Crashes.trackError(e);
            e.printStackTrace();
        }

        return list;
    }

    public int getSnoozeDuration(Context context) {
        // Falls back to 15 when nothing was stored; the unit is whatever setSnoozeDuration callers
        // store.
        return context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).getInt("PREFS_SNOOZE_DURATION", 15);
    }

    App.ThemeColor getThemeColor(Context context) {
        int colorIndex = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).getInt("PREFS_THEME_COLOR", 0);
        // The ordinal written by setThemeColor is used as an index, so reordering ThemeColor
        // constants changes which color a saved value maps to, and an index past the last constant
        // throws ArrayIndexOutOfBoundsException.
        return App.ThemeColor.values()[colorIndex];
    }

    public void setNotificationSound(Context context, Uri uri) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).edit();
        // uri must be non-null, and there is no way here to clear the stored sound back to null.
        editor.putString("PREFS_NOTIFICATION_SOUND", uri.toString());
        editor.apply();
    }

    public void setReminders(Context context, ArrayList<Reminder> reminders) {
        // The whole list is serialized each time and replaces the stored one; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        String json = jsonHelper.toJson(reminders);
        SharedPreferences.Editor editor = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).edit();
        editor.putString("PREFS_REMINDERS_LIST", json);
        editor.apply();
    }

    public void setSnoozeDuration(Context context, int duration) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).edit();
        editor.putInt("PREFS_SNOOZE_DURATION", duration);
        editor.apply();
    }

    public void setThemeColor(Context context, App.ThemeColor color) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).edit();
        editor.putInt("PREFS_THEME_COLOR", color.ordinal());
        editor.apply();
    }

    public void setAlarmClockModeDisabled(Context context, boolean alarmClockDisabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SAVED_REMINDERS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PREFS_ALARM_CLOCK_MODE_DISABLED", alarmClockDisabled);
        editor.apply();
    }

}
