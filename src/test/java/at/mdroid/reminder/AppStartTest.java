/*
 * Stores a one-time and a weekly reminder, resolves the launcher intent limited to this package
 * and checks it names MainActivity, then starts that activity with the same intent. It then checks
 * the theme colour attribute, the root coordinator layout and a card for each stored reminder.
 */
package at.mdroid.reminder;

import static at.mdroid.reminder.Reminders.app;
import static at.mdroid.reminder.Reminders.card;
import static at.mdroid.reminder.Reminders.fromNow;
import static at.mdroid.reminder.Reminders.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher does: the launcher intent resolves to MainActivity, which comes
 * up in the app's theme and layout with the saved reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentStartsMainActivityWithTheSavedReminders() {
        Reminders.reset();
        Reminders.store(reminder(1, "Dentist", fromNow(1, 0), Reminder.REPEAT_NEVER),
                reminder(2, "Gym", fromNow(2, 0), Reminder.REPEAT_WEEKLY));
        // setPackage limits resolution to this app's activities, so no other installed launcher
        // entry can match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // setup runs create, start and resume, so the activity is fully shown before its views are
        // looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TypedValue themeColor = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.theme_color, themeColor, true);
        // Yellow matches YELLOW, the ThemeColor with ordinal 0 that is the default, as no colour
        // is chosen here.
        assertEquals(R.color.yellow, themeColor.resourceId);
        assertNotNull(activity.findViewById(R.id.coordinator_layout));
        assertNotNull(card(activity, "Dentist"));
        assertNotNull(card(activity, "Gym"));
    }
}
