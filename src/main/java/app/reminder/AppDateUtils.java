/*
 * Static helpers for the reminder screens: theme selection, calendar arithmetic and localized text
 * for dates, times and sets of weekdays. applyTheme caches the theme color in static App fields so
 * later activities reuse it without reading preferences again. Day and hour differences come from
 * raw millisecond spans truncated by TimeUnit, and daysFromToday first moves both ends to
 * midnight. describeDays uses isMonthFirstLocale to order the days and dayName to turn Calendar
 * day constants into localized names.
 */
package app.reminder;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.TypedValue;

import at.mdroid.reminder.App;
import at.mdroid.reminder.plus.R;
import app.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppDateUtils {
    /**
     * Shared formatters used by formatDate; each pattern has a fixed locale, independent of the
     * device locale.
     */
    private static final SimpleDateFormat germanDateFormat =
        new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.GERMAN);
    private static final SimpleDateFormat englishDateFormat =
        new SimpleDateFormat("EEE, MMM d yyyy", Locale.ENGLISH);

    /**
     * Sets the activity theme from App.selectedColor and must run before the activity inflates its
     * views. The first call reads the stored color and also records it as App.initialThemeColor;
     * later calls reuse the cached value.
     */
    public static void applyTheme(BaseActivity context) {
        if (App.selectedColor == null) {
            App.initialThemeColor = App.selectedColor = ReminderPreferences.getInstance().getThemeColor(context);
        }

        // Each color constant maps to its dark or light style, and any constant not listed falls
        // back to the yellow dark theme.
        switch (App.selectedColor) {
        case YELLOW:
            context.setTheme(R.style.AppTheme_Yellow);
            break;
        case GREEN:
            context.setTheme(R.style.AppTheme_Green);
            break;
        case PINK:
            context.setTheme(R.style.AppTheme_Pink);
            break;
        case PURPLE:
            context.setTheme(R.style.AppTheme_Purple);
            break;
        case BLUE:
            context.setTheme(R.style.AppTheme_Blue);
            break;
        case YELLOW_LIGHT:
            context.setTheme(R.style.AppThemeLight_Yellow);
            break;
        case GREEN_LIGHT:
            context.setTheme(R.style.AppThemeLight_Green);
            break;
        case PINK_LIGHT:
            context.setTheme(R.style.AppThemeLight_Pink);
            break;
        case PURPLE_LIGHT:
            context.setTheme(R.style.AppThemeLight_Purple);
            break;
        case BLUE_LIGHT:
            context.setTheme(R.style.AppThemeLight_Blue);
            break;
        default:
            context.setTheme(R.style.AppTheme_Yellow);
            break;
        }
    }

    public static int daysBetween(Calendar c1, Calendar c2) {
        final long millis = c2.getTimeInMillis() - c1.getTimeInMillis();

        // TimeUnit.convert truncates toward zero, so a span of 47 hours gives 1 and a span of
        // minus 36 hours gives -1; the result is negative when c2 is before c1.
        return (int)TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS);
    }

    public static int hoursBetween(Calendar c1, Calendar c2) {
        final long millis = c2.getTimeInMillis() - c1.getTimeInMillis();

        // Truncates the same way, so 90 minutes gives 1.
        return (int)TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS);
    }

    private static String dayName(Context context, int day, boolean shortName) {
        // Expects Calendar day constants, SUNDAY (1) to SATURDAY (7); any other value gives an
        // empty string.
        switch (day) {
        case Calendar.SUNDAY:
            return context.getString(shortName ? R.string.su : R.string.sunday);
        case Calendar.MONDAY:
            return context.getString(shortName ? R.string.mo : R.string.monday);
        case Calendar.TUESDAY:
            return context.getString(shortName ? R.string.tu : R.string.tuesday);
        case Calendar.WEDNESDAY:
            return context.getString(shortName ? R.string.we : R.string.wednesday);
        case Calendar.THURSDAY:
            return context.getString(shortName ? R.string.th : R.string.thursday);
        case Calendar.FRIDAY:
            return context.getString(shortName ? R.string.fr : R.string.friday);
        case Calendar.SATURDAY:
            return context.getString(shortName ? R.string.sa : R.string.saturday);
        default:
            return "";
        }
    }

    public static int daysFromToday(Calendar c) {
        // Works on a clone so the caller's calendar keeps its time of day.
        Calendar c1 = (Calendar)c.clone();
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // Because both ends sit at midnight, the time of day no longer matters: with now at 23:00
        // and c at 01:00 the next day, the result is 1, not 0.
        return daysBetween(today, c1);
    }

    public static String formatDate(Context context, Calendar c) {
        // Picks the pattern from the app's language string resource, not the device locale; only
        // "de" gets the German pattern.
        String locale = context.getString(R.string.language);
        if ("de".equals(locale)) {
            return germanDateFormat.format(c.getTime());
        }

        return englishDateFormat.format(c.getTime());
    }

    public static String formatTime(Context context, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        final SimpleDateFormat sdf;
        // Follows the device's 12/24-hour setting, so 14 and 5 give "14:05" or, in an English
        // locale, "2:05 PM".
        if (DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        }

        return sdf.format(c.getTime());
    }

    public static int monthOf(long timestamp) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // Calendar months are zero-based, so January gives 0.
        return cal.get(Calendar.MONTH);
    }

    static String describeDays(Context context, List<Integer> oDays) {
        if (oDays == null || oDays.isEmpty()) {
            // A null or empty list yields the chooser label instead of day names.
            return context.getString(R.string.radio_button_day_chooser);
        }

        // Copied so the reordering below leaves the caller's list unchanged.
        final List<Integer> days = new ArrayList<>(oDays);

        // Sunday is listed last where the week does not start on Sunday
        if (!isMonthFirstLocale() && days.contains(Calendar.SUNDAY)) {
            // Removes index 0, not the Sunday value, so this moves Sunday to the end only when
            // Sunday is first, as in a list sorted by Calendar constants.
            days.remove(0);
            days.add(Calendar.SUNDAY);
        }

        // One to three days use full names joined by the localized "and" string, so the list 2, 4
        // gives Monday, then the "and" text, then Wednesday.
        if (days.size() == 1) {
            return dayName(context, days.get(0), false);
        } else if (days.size() == 2) {
            return dayName(context, days.get(0), false) +
                context.getString(R.string.and) +
                dayName(context, days.get(1), false);
        } else if (days.size() == 3) {
            return dayName(context, days.get(0), false) + ", " +
                dayName(context, days.get(1), false) +
                context.getString(R.string.and) +
                dayName(context, days.get(2), false);
        } else {
            // Four or more days switch to short names separated by commas, with no "and".
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < days.size(); i++) {
                b.append(dayName(context, days.get(i), true));
                if (i < days.size() - 1) { b.append(", "); }
            }
            return b.toString();
        }
    }

    public static boolean isMonthFirstLocale() {
        // Only the default locale's country code decides; describeDays uses this to keep Sunday at
        // the start for these four countries.
        String country = Locale.getDefault().getCountry();

        return "US".equals(country) ||
            "CA".equals(country) ||
            "CN".equals(country) ||
            "JP".equals(country);
    }

    public static int resolveThemeAttribute(Resources.Theme theme, int attrId) {
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(attrId, tv, true);
        // Stays 0 when the attribute is not found, because the fresh TypedValue is then left
        // unchanged.
        return tv.resourceId;
    }

    public static int yearOf(long timestamp) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        // Counts years since 1970, so a timestamp in the epoch year gives 0.
        return cal.get(Calendar.YEAR) - 1970;
    }
}
