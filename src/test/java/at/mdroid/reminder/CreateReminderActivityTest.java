/*
 * Drives CreateReminderActivity under Robolectric, both started for a result from MainActivity and
 * built on its own, and checks creating, editing, deleting, validation, repeat choice and leaving.
 * When MainActivity starts it, the editor is built from the intent MainActivity asked to start,
 * its result is handed back through returnToMain, and the test then checks the toast, the cards,
 * the stored reminders and the alarms. The result codes seen are 300 for create, 400 for save and
 * 200 for delete, all under request code 111. Every test begins with Reminders.reset.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateReminderActivityTest {
    /**
     * Kept so returnToMain can pause and resume MainActivity around the result.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        Reminders.reset();
    }

    private void startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Runs any tasks queued on the main looper during setup before the test acts on the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor MainActivity asked for, created from that intent. */
    private ActivityController<CreateReminderActivity> editorFor(ShadowActivity.IntentForResult started) {
        // 111 is the request code MainActivity uses for the editor in both the add and the edit
        // paths tested here.
        assertEquals(111, started.requestCode);
        assertEquals(CreateReminderActivity.class.getName(), started.intent.getComponent().getClassName());
        // Building from started.intent gives the editor the same extras MainActivity put in, such
        // as the reminder to edit.
        return Robolectric.buildActivity(CreateReminderActivity.class, started.intent).setup();
    }

    private CreateReminderActivity newEditor() {
        // A blank intent, so the editor opens empty as for a new reminder.
        return Robolectric.buildActivity(CreateReminderActivity.class).setup().get();
    }

    /** Hands the editor's result back to MainActivity as Android does: result, then resume. */
    private void returnToMain(ShadowActivity.IntentForResult started, Activity editor) {
        mainController.pause();
        // The original intent is passed back so MainActivity can match the result to its request.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        mainController.resume();
        // Lets queued work from the result and the resume finish before the tests check the toast
        // and the cards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity editor, Calendar date) {
        // Clicking the date field opens the picker, taken next as the latest dialog.
        editor.findViewById(R.id.date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as DatePickerDialog's do, so the month passes unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the picked date is in place before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /** Creates a reminder with the given title and repeat option and returns what the editor gave back. */
    private static Reminder create(CreateReminderActivity editor, int repeatOption, int fieldId, String field) {
        type(editor, R.id.title_input, "Water the plants");
        pickDate(editor, fromNow(1, 0));
        // A repeatOption or fieldId of 0 means that step is skipped.
        if (repeatOption != 0) {
            editor.findViewById(repeatOption).performClick();
        }
        if (fieldId != 0) {
            type(editor, fieldId, field);
        }
        editor.findViewById(R.id.button_create_reminder).performClick();
        // The editor finishing with 300 shows the input passed validation; a rejected entry keeps
        // it open.
        assertTrue(editor.isFinishing());
        assertEquals(300, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getParcelableExtra("EXTRA_REMINDER_RESULT_PARCELABLE");
    }

    @Test
    public void createAddsTheReminderSetsItsAlarmAndSavesIt() {
        // An existing reminder shows the new one is added beside it, not in its place.
        store(reminder(10, "Call mum", fromNow(2, 0), Reminder.REPEAT_NEVER));
        startMain();
        // The floating button asks MainActivity to start the editor for a result, read next as
        // started.
        main.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CreateReminderActivity editor = editorFor(started).get();

        type(editor, R.id.title_input, "Dentist");
        Calendar tomorrow = fromNow(1, 0);
        pickDate(editor, tomorrow);
        editor.findViewById(R.id.radio_button_daily).performClick();
        ((android.widget.CheckBox) editor.findViewById(R.id.remind_until_attended_checkbox)).setChecked(true);
        editor.findViewById(R.id.button_create_reminder).performClick();
        returnToMain(started, editor);

        assertEquals("Reminder added", ShadowToast.getTextOfLatestToast());
        assertTrue(card(main, "Dentist") != null && card(main, "Call mum") != null);
        // The test does not rely on the storage order of the two reminders, so the new one is
        // picked by title.
        Reminder saved = stored().get(0).getTitle().equals("Dentist") ? stored().get(0) : stored().get(1);
        assertEquals(2, stored().size());
        assertEquals(Reminder.REPEAT_DAILY, saved.getRepeating());
        assertTrue(saved.isRemindUntilAttended());
        // Only the day of month is compared, as that is what pickDate sets.
        assertEquals(tomorrow.get(Calendar.DATE), saved.getCalendar().get(Calendar.DATE));
        // The alarm is set for the stored time under the saved reminder's id.
        assertEquals(seconds(saved.getCalendar()), alarmAt(saved.getId()));
    }

    @Test
    public void tappingACardEditsItAndSaveUpdatesCardAlarmAndStorage() {
        // Starts with fields the editor must fill back in, chosen weekdays and remind until
        // attended, plus a second reminder to show the edit touches only this one.
        Reminder weekdays = reminder(20, "Gym", fromNow(3, 0), Reminder.REPEAT_DAY_CHOOSER);
        weekdays.setChosenRepeatingDays(List.of(Calendar.MONDAY, Calendar.THURSDAY));
        weekdays.setRemindUntilAttended(true);
        store(weekdays, reminder(21, "Bins", fromNow(4, 0), Reminder.REPEAT_NEVER));
        startMain();
        // Tapping a card asks MainActivity to start the editor for that reminder.
        card(main, "Gym").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CreateReminderActivity editor = editorFor(started).get();

        // The editor opens with each field of the stored reminder filled in.
        assertEquals("Gym", ((EditText) editor.findViewById(R.id.title_input)).getText().toString());
        assertTrue(((RadioButton) editor.findViewById(R.id.radio_button_day_chooser)).isChecked());
        // With the day-chooser option checked, the further repeat options show, holding the
        // weekday picker with Monday and Thursday.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.further_repeatings_container).getVisibility());
        assertEquals(List.of(Calendar.MONDAY, Calendar.THURSDAY),
                ((com.dpro.widgets.WeekdaysPicker) editor.findViewById(R.id.weekdays_picker)).getSelectedDays());
        assertTrue(((android.widget.CheckBox) editor.findViewById(R.id.remind_until_attended_checkbox)).isChecked());
        // An edit shows the delete and save buttons, which the editor uses in place of the create
        // button.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.delete_and_save_button_container).getVisibility());

        type(editor, R.id.title_input, "Gym class");
        // Switching to custom hours with a count of 6 replaces the weekday repeat.
        editor.findViewById(R.id.radio_button_custom_repeating_hours).performClick();
        type(editor, R.id.custom_repeating_hours_edit_text, "6");
        editor.findViewById(R.id.button_save).performClick();
        // 400 marks a save of an existing reminder, against 300 for a new one.
        assertEquals(400, shadowOf(editor).getResultCode());
        returnToMain(started, editor);

        assertEquals("Reminder saved", ShadowToast.getTextOfLatestToast());
        // The old card is replaced, not kept beside the new one.
        assertTrue(card(main, "Gym class") != null && card(main, "Gym") == null);
        // The edited reminder keeps first place in storage and its id, so its alarm is still found
        // under 20.
        Reminder saved = stored().get(0);
        assertEquals("Gym class", saved.getTitle());
        assertEquals(Reminder.REPEAT_CUSTOM_HOURS, saved.getRepeating());
        assertEquals(6, saved.getCustomRepeatingHours());
        assertEquals(seconds(saved.getCalendar()), alarmAt(20));
    }

    @Test
    public void editorOpensFilledInForEachKindOfRepeat() {
        Reminder everyDays = reminder(30, "Filter", fromNow(2, 0), Reminder.REPEAT_CUSTOM_DAYS);
        everyDays.setCustomRepeatingDays(10);
        // The intent is built directly, with the reminder to edit under
        // EXTRA_REMINDER_TO_EDIT_PARCELABLE.
        Intent intent = new Intent(app(), CreateReminderActivity.class).putExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE", everyDays);
        CreateReminderActivity editor = Robolectric.buildActivity(CreateReminderActivity.class, intent).setup().get();
        assertTrue(((RadioButton) editor.findViewById(R.id.radio_button_custom_repeating_days)).isChecked());
        // The count of a custom-days reminder is written back into its field.
        assertEquals("10", ((EditText) editor.findViewById(R.id.custom_repeating_days_edit_text)).getText().toString());

        Reminder monthly = reminder(31, "Rent", fromNow(2, 0), Reminder.REPEAT_MONTHLY);
        // putExtra replaces the earlier reminder, so the same intent starts a second editor for a
        // monthly one.
        intent.putExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE", monthly);
        editor = Robolectric.buildActivity(CreateReminderActivity.class, intent).setup().get();
        assertTrue(((RadioButton) editor.findViewById(R.id.radio_button_monthly)).isChecked());
        // Only the option matching the reminder's repeat is checked.
        assertFalse(((RadioButton) editor.findViewById(R.id.radio_button_daily)).isChecked());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheReminder() {
        store(reminder(40, "Passport", fromNow(5, 0), Reminder.REPEAT_ANNUALLY),
                reminder(41, "Taxes", fromNow(6, 0), Reminder.REPEAT_NEVER));
        startMain();
        card(main, "Passport").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CreateReminderActivity editor = editorFor(started).get();

        editor.findViewById(R.id.button_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A recurring reminder gets the recurring wording in the confirmation title.
        assertEquals("Delete recurring reminder?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains queued work after confirming, before the result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, shadowOf(editor).getResultCode());
        returnToMain(started, editor);

        assertEquals("Reminder deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(card(main, "Passport") == null && card(main, "Taxes") != null);
        assertEquals(1, stored().size());
        // Deleting also cancels the alarm, so alarmAt reports -1 for id 40.
        assertEquals(-1, alarmAt(40));
    }

    @Test
    public void oneTimeDeleteUsesThePlainWording() {
        Intent intent = new Intent(app(), CreateReminderActivity.class)
                .putExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE", reminder(42, "Milk", fromNow(1, 0), Reminder.REPEAT_NEVER));
        CreateReminderActivity editor = Robolectric.buildActivity(CreateReminderActivity.class, intent).setup().get();
        editor.findViewById(R.id.button_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A one-time reminder gets the plain wording.
        assertEquals("Delete reminder?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button only closes the dialog; nothing is deleted and the editor stays
        // open.
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void eachMistakeMarksItsFieldAndKeepsTheScreenOpen() {
        CreateReminderActivity editor = newEditor();
        // A title of only spaces counts as empty, yesterday is in the past, and custom days with
        // no count is a third error.
        type(editor, R.id.title_input, "   ");
        pickDate(editor, fromNow(-1, 0));
        editor.findViewById(R.id.radio_button_custom_repeating_days).performClick();
        editor.findViewById(R.id.button_create_reminder).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_empty_reminder_text).getVisibility());
        // All three errors show at once, so validation checks every field rather than stopping at
        // the first.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_reminder_in_past).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_empty_custom_repeating_days_text).getVisibility());

        editor = newEditor();
        type(editor, R.id.title_input, "Walk");
        // Only the missing hour count is at fault here.
        editor.findViewById(R.id.radio_button_custom_repeating_hours).performClick();
        editor.findViewById(R.id.button_create_reminder).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_empty_custom_repeating_hours_text).getVisibility());
        // The title error is hidden with INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.error_empty_reminder_text).getVisibility());

        editor.findViewById(R.id.radio_button_day_chooser).performClick();
        // Choosing another repeat option removes the custom-hours error with GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.error_empty_custom_repeating_hours_text).getVisibility());
        editor.findViewById(R.id.button_create_reminder).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_no_days_selected_text).getVisibility());

        // Choosing a day clears the error, and the reminder repeats on that day
        ViewGroup picker = editor.findViewById(R.id.weekdays_picker);
        // The picker's first child is taken as one weekday button; clicking it selects that day.
        picker.getChildAt(0).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.error_no_days_selected_text).getVisibility());
        editor.findViewById(R.id.button_create_reminder).performClick();
        // With one weekday chosen the reminder passes and keeps just that day.
        assertTrue(editor.isFinishing());
        Reminder created = shadowOf(editor).getResultIntent().getParcelableExtra("EXTRA_REMINDER_RESULT_PARCELABLE");
        assertEquals(Reminder.REPEAT_DAY_CHOOSER, created.getRepeating());
        assertEquals(1, created.getChosenRepeatingDays().size());
    }

    @Test
    public void customCountsThatMatchAPresetAreSavedAsThatPreset() {
        int days = R.id.radio_button_custom_repeating_days;
        int daysField = R.id.custom_repeating_days_edit_text;
        // A count equal to a preset is stored as the preset: 0 days means no repeat, 1 daily, 7
        // weekly, 365 annually.
        assertEquals(Reminder.REPEAT_NEVER, create(newEditor(), days, daysField, "0").getRepeating());
        assertEquals(Reminder.REPEAT_DAILY, create(newEditor(), days, daysField, "1").getRepeating());
        assertEquals(Reminder.REPEAT_WEEKLY, create(newEditor(), days, daysField, "7").getRepeating());
        assertEquals(Reminder.REPEAT_ANNUALLY, create(newEditor(), days, daysField, "365").getRepeating());
        // A count with no preset, such as 5, stays custom and keeps its number.
        Reminder everyFiveDays = create(newEditor(), days, daysField, "5");
        assertEquals(Reminder.REPEAT_CUSTOM_DAYS, everyFiveDays.getRepeating());
        assertEquals(5, everyFiveDays.getCustomRepeatingDays());

        int hours = R.id.radio_button_custom_repeating_hours;
        int hoursField = R.id.custom_repeating_hours_edit_text;
        // For hours, 0 means no repeat and 24 means daily, while 3 stays a custom hourly repeat.
        assertEquals(Reminder.REPEAT_NEVER, create(newEditor(), hours, hoursField, "0").getRepeating());
        assertEquals(Reminder.REPEAT_DAILY, create(newEditor(), hours, hoursField, "24").getRepeating());
        assertEquals(Reminder.REPEAT_CUSTOM_HOURS, create(newEditor(), hours, hoursField, "3").getRepeating());
    }

    @Test
    public void typingACountChoosesItsOptionAndClickingTheChosenOptionAgainLeavesNoRepeat() {
        CreateReminderActivity editor = newEditor();
        // Typing a count alone checks the custom-days option.
        type(editor, R.id.custom_repeating_days_edit_text, "3");
        assertTrue(((RadioButton) editor.findViewById(R.id.radio_button_custom_repeating_days)).isChecked());
        // Choosing weekly unchecks custom days, as the group keeps at most one option checked.
        editor.findViewById(R.id.radio_button_weekly).performClick();
        assertFalse(((RadioButton) editor.findViewById(R.id.radio_button_custom_repeating_days)).isChecked());

        // create clicks weekly again, and clicking the checked option unchecks it, so the reminder
        // is saved with no repeat.
        assertEquals(Reminder.REPEAT_NEVER, create(editor, R.id.radio_button_weekly, 0, null).getRepeating());
    }

    @Test
    public void backAndUpLeaveWithoutAResult() {
        CreateReminderActivity editor = newEditor();
        type(editor, R.id.title_input, "Unsaved");
        // Leaving with back sets no result, so the caller sees RESULT_CANCELED and the typed title
        // is dropped.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        editor = newEditor();
        // The up arrow, android.R.id.home, ends the editor the same way.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void aPickedDateStaysWhenTheScreenComesBackOrIsRecreated() {
        ActivityController<CreateReminderActivity> controller = Robolectric.buildActivity(CreateReminderActivity.class).setup();
        Calendar inTwoDays = fromNow(2, 0);
        // The date is picked before the screen is paused, stopped, restarted and then recreated.
        pickDate(controller.get(), inTwoDays);
        controller.pause().stop().restart().start().resume();
        // recreate replaces the activity with a new instance, so controller.get() below returns
        // that one.
        controller.recreate();

        type(controller.get(), R.id.title_input, "Dentist");
        controller.get().findViewById(R.id.button_create_reminder).performClick();
        Reminder created = shadowOf(controller.get()).getResultIntent().getParcelableExtra("EXTRA_REMINDER_RESULT_PARCELABLE");
        // The new instance still holds the picked day, so the created reminder falls on it.
        assertEquals(inTwoDays.get(Calendar.DATE), created.getCalendar().get(Calendar.DATE));
    }
}
