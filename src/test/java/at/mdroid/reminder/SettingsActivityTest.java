/*
 * Tests the settings screen as the main screen opens it. Each test starts the main activity,
 * clicks the settings menu item and builds the settings activity from the intent that was started,
 * so it receives the reminders passed in. Changes that the main screen must pick up are carried
 * back by backToMain, which presses Back, hands the settings result to the paused main activity
 * and resumes it. Outside activities are faked by registering resolve info for their intents, and
 * file pickers are answered with files in a temporary folder. Assertions read views, toasts,
 * stored preferences and the alarms held by the shadow alarm manager.
 */
package at.mdroid.reminder;

import static at.mdroid.reminder.Reminders.alarmAt;
import static at.mdroid.reminder.Reminders.app;
import static at.mdroid.reminder.Reminders.card;
import static at.mdroid.reminder.Reminders.fromNow;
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

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.reminder.ReminderPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Each test gets a fresh folder, removed afterwards, for export targets and import sources.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The main screen's start request, kept so that its intent can be reused to rebuild the
     * settings screen or to deliver its result.
     */
    private ShadowActivity.IntentForResult opened;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // Also clears the static App colour fields, which the theme test relies on when it builds
        // a fresh main screen.
        Reminders.reset();
    }

    /** Starts the main screen and opens the settings from its menu. */
    private void openSettings() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Uses the real menu handler, so the intent carries exactly the extras that the main
        // screen sets.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        opened = shadowOf(main).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup();
        settings = controller.get();
    }

    /** Leaves the settings by Back and hands their result to the main screen. */
    private void backToMain() {
        // Back is where the settings screen sets its result, and the check confirms that it
        // finished.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The result is delivered as on a real return: the main screen is paused, receives the
        // result, is resumed, and then the looper is drained so that the reload runs.
        mainController.pause();
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        mainController.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets an activity of some other app handle that intent. */
    private static void handled(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Handler";
        // Only registers an activity in another package so the intent resolves; nothing runs when
        // the intent is started.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void filePickersAvailable() {
        // Export and import open these pickers, so both intents are registered before the settings
        // screen is opened.
        handled(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/json"));
        handled(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/json"));
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static int themeColor(Activity activity) {
        TypedValue value = new TypedValue();
        // Reads the attribute's resource id from the current theme, which shows which colour the
        // activity was themed with.
        activity.getTheme().resolveAttribute(R.attr.theme_color, value, true);
        return value.resourceId;
    }

    /** Picks a file in the picker the settings opened for that request code. */
    private void pick(int requestCode, File file) {
        // Takes the most recent intent started for a result, so call this right after the button
        // that opens the picker.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // Answers with a file URI in the result data, and the settings screen reads or writes that
        // file.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the text as UTF-8 into a new file in the temporary folder.
     */
    private File file(String content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void snoozeDurationSnapsToFivesAndIsSavedOnlyWhenLeaving() {
        openSettings();
        SeekBar bar = settings.findViewById(R.id.snoozeDurationSeekbar);
        // Progress 10 shows 15 minutes, and moving to 22 shows 25, a value on a five-minute step.
        assertEquals(10, bar.getProgress());
        assertEquals("15 minutes", text(R.id.snoozeDurationTextview));
        // Calls the listener directly, as a drag by the user would, with fromUser set.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 22, true);
        assertEquals("25 minutes", text(R.id.snoozeDurationTextview));
        // Still the old value, because nothing is saved while the screen is open.
        assertEquals(15, ReminderPreferences.getInstance().getSnoozeDuration(app()));

        backToMain();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(25, ReminderPreferences.getInstance().getSnoozeDuration(app()));
    }

    @Test
    public void aThemeColourRecreatesTheScreenAndTheMainScreenTakesIt() {
        openSettings();
        // Yellow is the expected colour when none has been chosen.
        assertEquals(R.color.yellow, themeColor(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.color_chooser_yellow_selected).getVisibility());

        // Choosing a colour recreates the activity, so the controller's current instance is
        // fetched again before the checks.
        settings.findViewById(R.id.color_chooser_blue_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings = controller.get();
        assertEquals(R.color.blue_light, themeColor(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.color_chooser_blue_light_selected).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.color_chooser_yellow_selected).getVisibility());

        backToMain();
        // Fetched again in case taking the colour recreated the main screen.
        main = mainController.get();
        assertEquals(R.color.blue_light, themeColor(main));

        // With the static colour fields cleared, a new main screen still picks blue, so the choice
        // is kept in storage and not only in memory.
        Reminders.reset();
        assertEquals(R.color.blue_light, themeColor(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void turningAlarmClockModeOffSetsTheFutureAlarmsAgainAsExactOnes() {
        // One future and one past reminder, to see which of them get alarms back.
        Reminder dentist = reminder(10, "Dentist", fromNow(1, 0), Reminder.REPEAT_NEVER);
        store(dentist, reminder(20, "Past", fromNow(-1, 0), Reminder.REPEAT_NEVER));
        openSettings();
        SwitchCompat alarmClock = settings.findViewById(R.id.improve_accuracy_alarm_clock_switch);
        assertTrue(alarmClock.isChecked());
        // The switch starts on; one click turns alarm clock mode off, and that is stored at once.
        alarmClock.performClick();
        assertTrue(ReminderPreferences.getInstance().isAlarmClockModeDisabled(app()));

        backToMain();
        // Only the future reminder is scheduled again, at its own time.
        assertEquals(seconds(dentist.getCalendar()), alarmAt(10));
        assertEquals(-1, alarmAt(20));
        // With one alarm set, index 0 is the dentist's; it must be a plain exact alarm, without
        // alarm clock info, that may fire while the device is idle.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        assertNull(alarm.getAlarmClockInfo());
        assertTrue(alarm.allowWhileIdle);
    }

    @Test
    public void batteryOptimisationOpensItsScreenWhereOneResolves() {
        openSettings();
        SwitchCompat battery = settings.findViewById(R.id.improve_accuracy_battery_switch);
        // While no activity resolves the battery settings action, the switch is disabled and the
        // subtitle says so.
        assertFalse(battery.isEnabled());
        assertEquals("Not available on this device", text(R.id.improve_accuracy_battery_subtitle));

        handled(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        // A new settings activity is built from the same intent, so the switch is set up again
        // with the handler registered and the exemption in place.
        settings = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
        battery = settings.findViewById(R.id.improve_accuracy_battery_switch);
        // Enabled because the action now resolves, and checked because the app is already exempt.
        assertTrue(battery.isEnabled() && battery.isChecked());
        battery.performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationSettingsOpenTheRemindersChannel() {
        openSettings();
        // The sound row is hidden, and the settings row opens the system page for the channel.
        assertEquals(View.GONE, settings.findViewById(R.id.notification_sound_container).getVisibility());
        settings.findViewById(R.id.notification_settings_container).performClick();
        Intent channel = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        // The intent opens the settings of the app's "Reminders" channel.
        assertEquals("Reminders", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(app().getPackageName(), channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void exportWritesTheRemindersToTheChosenDocument() throws Exception {
        store(reminder(10, "Dentist", fromNow(1, 0), Reminder.REPEAT_NEVER), reminder(20, "Gym", fromNow(2, 0), Reminder.REPEAT_WEEKLY));
        filePickersAvailable();
        openSettings();
        settings.findViewById(R.id.settings_export_button).performClick();
        // The target already holds 2400 characters of other text, more than the export writes, so
        // parsing the file afterwards also proves that no old tail was left behind.
        File exported = file("an older, longer backup ".repeat(100));
        // The test expects the export picker under request code 222.
        pick(222, exported);
        assertEquals("Reminders saved", ShadowToast.getTextOfLatestToast());
        List<Reminder> written = Reminders.fromJson(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, written.size());

        settings.findViewById(R.id.settings_export_button).performClick();
        // A file inside a folder that does not exist cannot be opened for writing, and that must
        // end in the failure toast.
        pick(222, new File(folder.getRoot(), "missing/backup.json"));
        assertEquals("The reminders could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportIsDisabledWithoutReminders() {
        filePickersAvailable();
        openSettings();
        // With storage empty, the export button is disabled and its text says why.
        assertFalse(settings.findViewById(R.id.settings_export_button).isEnabled());
        assertEquals("No reminders to export", text(R.id.settings_export_button_text));
    }

    @Test
    public void importAsksBeforeReplacingAndTheMainScreenTakesTheImportedReminders() throws Exception {
        Reminder old = reminder(10, "Old", fromNow(1, 0), Reminder.REPEAT_NEVER);
        store(old);
        filePickersAvailable();
        openSettings();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Sets an alarm for the old reminder as the app would, so the test can see that importing
        // cancels it.
        app.reminder.AlarmScheduler.scheduleAlarm(app(), old);
        Reminder future = reminder(30, "Imported", fromNow(3, 0), Reminder.REPEAT_NEVER);
        // One imported reminder lies in the future and one in the past.
        String json = new Gson().toJson(List.of(future, reminder(40, "Imported past", fromNow(-3, 0), Reminder.REPEAT_NEVER)));

        settings.findViewById(R.id.settings_import_button).performClick();
        // The test expects the import picker under request code 333; a valid file first raises a
        // dialog asking whether to replace the current reminders.
        pick(333, file(json));
        AlertDialog overwrite = (AlertDialog) ShadowDialog.getLatestDialog();
        overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reminders imported", ShadowToast.getTextOfLatestToast());

        // The imported reminders reach the main screen through the settings result.
        backToMain();
        assertNull(card(main, "Old"));
        assertNotNull(card(main, "Imported"));
        assertNotNull(card(main, "Imported past"));
        // The old reminder is replaced, not merged: storage holds only the two imported ones.
        assertEquals(2, stored().size());
        assertEquals(-1, alarmAt(10));
        assertEquals(seconds(future.getCalendar()), alarmAt(30));
        // The past import gets no alarm, which leaves only the alarm for the future one.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aRejectedOrDeclinedImportLeavesTheListAsItWas() throws Exception {
        store(reminder(10, "Old", fromNow(1, 0), Reminder.REPEAT_NEVER));
        filePickersAvailable();
        openSettings();
        settings.findViewById(R.id.settings_import_button).performClick();
        // An empty array and text that is not JSON are each rejected with their own toast, before
        // any dialog appears.
        pick(333, file("[]"));
        assertEquals("The file holds no reminders", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.settings_import_button).performClick();
        pick(333, file("{ not json"));
        assertEquals("The file holds no valid reminders", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.settings_import_button).performClick();
        // This file is valid, but the replace dialog is declined with its negative button.
        pick(333, file(new Gson().toJson(List.of(reminder(30, "New", fromNow(3, 0), Reminder.REPEAT_NEVER)))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        backToMain();
        // Since nothing was imported, the result carries no imported-reminders extra, and the main
        // screen keeps its list.
        assertNull(shadowOf(settings).getResultIntent().getStringExtra("EXTRA_IMPORTED_REMINDERS_AS_STRING"));
        assertNotNull(card(main, "Old"));
        assertNull(card(main, "New"));
    }

    @Test
    public void versionAndPrivacyPolicyShowAsALink() {
        openSettings();
        TextView privacy = settings.findViewById(R.id.privacy_policy_text);
        // The text starts with the version, followed by the privacy policy link.
        assertTrue(privacy.getText().toString().startsWith("Version 2.7.3"));
        // The link must be a URL span within the text, and the link movement method makes it
        // tappable.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals("https://policy.example/privacy", links[0].getURL());
        assertTrue(privacy.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
    }
}
