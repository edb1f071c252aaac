/*
 * Opens the main screen through the intents that notifications, shortcuts and broadcasts send, and
 * checks the reminder and delete dialogs and what their buttons change. Every test starts from
 * three stored reminders: a one-time one tomorrow, a weekly one in two days and a past one that
 * repeats until attended. start builds the activity with an intent and returns the latest dialog.
 * deliver hands a further intent to the running activity by pausing it, passing the new intent and
 * resuming it, as a second notification tap would. Effects are read back from cards, storage,
 * snackbars, alarms by request code and posted notifications.
 */
package at.mdroid.reminder;

import static at.mdroid.reminder.Reminders.alarmAt;
import static at.mdroid.reminder.Reminders.app;
import static at.mdroid.reminder.Reminders.card;
import static at.mdroid.reminder.Reminders.fromNow;
import static at.mdroid.reminder.Reminders.near;
import static at.mdroid.reminder.Reminders.reminder;
import static at.mdroid.reminder.Reminders.store;
import static at.mdroid.reminder.Reminders.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.mdroid.reminder.broadcastReceivers.DeleteReceiver;
import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReminderDialogTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Reminders.reset();
        // This reminder is in the past and repeats until attended, so its dialog offers
        // Acknowledge instead of Snooze.
        Reminder attended = reminder(30, "Call back", fromNow(-1, 0), Reminder.REPEAT_NEVER);
        attended.setRemindUntilAttended(true);
        store(reminder(10, "Dentist", fromNow(1, 0), Reminder.REPEAT_NEVER),
                reminder(20, "Gym", fromNow(2, 0), Reminder.REPEAT_WEEKLY), attended);
    }

    private static Intent action(String action, int id) {
        // Every action carries the reminder id in this extra, and the screen looks the reminder up
        // by it.
        return new Intent(app(), MainActivity.class).setAction(action).putExtra("EXTRA_REMINDER_ID", id);
    }

    private Dialog start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the activity showed no dialog during this test.
        return ShadowDialog.getLatestDialog();
    }

    /** A new intent for the running single-top screen, as a notification tap delivers it. */
    private void deliver(Intent intent) {
        // The activity is paused before the new intent and resumed after it, matching how the
        // platform delivers an intent to a running single-top activity.
        controller.pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder dialog shown for a notification tap on that reminder. */
    private Dialog reminderDialog(int id) {
        return start(action("ACTION_SHOW_REMINDER_DIALOG", id));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The label under a DialogButtonView's image. */
    private static String label(Dialog dialog, int id) {
        // Index 1 assumes that the button view's second child, after the image, is its label.
        return ((TextView) ((ViewGroup) dialog.findViewById(id)).getChildAt(1)).getText().toString();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm(int button) {
        // Works only while the confirmation is the newest dialog, so call it right after the
        // action that opens it.
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        assertEquals("Delete reminder?", text(confirmation, androidx.appcompat.R.id.alertTitle));
        confirmation.getButton(button).performClick();
        // Lets the deletion or dismissal posted by the button run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbar() {
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void aNotificationTapShowsTheReminderAndSnoozeSetsTheSnoozedCopy() {
        // Id 20 is the weekly reminder, so the repeat label is shown.
        Dialog dialog = reminderDialog(20);
        assertTrue(dialog.isShowing());
        assertEquals("Gym", text(dialog, R.id.dialog_title));
        assertEquals("Weekly", text(dialog, R.id.dialog_repeating));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_repeating).getVisibility());
        assertEquals("Snooze", label(dialog, R.id.dialog_button_snooze));
        // Runs 1.6 seconds of delayed main-looper tasks before the button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        click(dialog, R.id.dialog_button_snooze);
        assertFalse(dialog.isShowing());
        // The snoozed copy's alarm sits under request code 21, one above the reminder's id; near
        // allows a minute of slack for the time that passes between setting and checking.
        assertTrue(near(fromNow(0, 15), alarmAt(21)));
        // The test expects 15 minutes as the snooze length when no other length has been set.
        assertEquals("Snoozed for 15 minutes", snackbar());
    }

    @Test
    public void deleteRemovesAOneTimeReminderAtOnceAndAsksFirstForARepeatingOne() {
        Dialog dialog = reminderDialog(10);
        // A one-time reminder has no repeat label.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_repeating).getVisibility());
        // A one-time reminder needs no confirmation, so its card and stored entry go at once.
        click(dialog, R.id.dialog_button_delete);
        assertNull(card(activity, "Dentist"));
        assertEquals(2, stored().size());

        deliver(action("ACTION_SHOW_REMINDER_DIALOG", 20));
        // A second tap, this time for the weekly reminder; its delete only opens a confirmation,
        // so the card is still there until that is accepted.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_button_delete);
        assertNotNull(card(activity, "Gym"));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(card(activity, "Gym"));
        assertEquals(1, stored().size());
    }

    @Test
    public void anUntilAttendedReminderIsAcknowledgedInsteadOfSnoozed() {
        // Posts a notification under the reminder's id so the test can see that acknowledging
        // cancels it.
        app().getSystemService(NotificationManager.class).notify(30, new android.app.Notification());
        Dialog dialog = reminderDialog(30);
        assertEquals("Acknowledge", label(dialog, R.id.dialog_button_snooze));
        click(dialog, R.id.dialog_button_snooze);
        assertEquals("Reminder acknowledged", snackbar());
        // Acknowledging sets no snoozed copy, so no alarm is found under the id one above the
        // reminder's.
        assertEquals(-1, alarmAt(31));
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void editOpensTheEditorAndCloseOnlyCloses() {
        Dialog dialog = reminderDialog(20);
        // Close dismisses the dialog without starting any activity.
        click(dialog, R.id.dialog_button_close_window);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        deliver(action("ACTION_SHOW_REMINDER_DIALOG", 20));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_button_edit);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateReminderActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the whole reminder as a parcelable, not just its id.
        Reminder toEdit = editor.getParcelableExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE");
        assertEquals(20, toEdit.getId());
    }

    @Test
    public void theIconStopsAnimatingOnceTheDialogOrItsScreenIsGone() {
        click(reminderDialog(20), R.id.dialog_button_close_window);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A zero duration means no main-looper task is left queued, so nothing keeps animating
        // after the dialog closes.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        deliver(action("ACTION_SHOW_REMINDER_DIALOG", 20));
        // Tears the screen down while the dialog is still showing; the same check must hold
        // afterwards.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void theDeleteDialogActionAsksAndDeletesOnConfirm() {
        start(action("ACTION_SHOW_DELETE_DIALOG", 20));
        // Declining closes the confirmation and keeps the card.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(card(activity, "Gym"));

        deliver(action("ACTION_SHOW_DELETE_DIALOG", 20));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertNull(card(activity, "Gym"));
    }

    @Test
    public void anUnknownIdShowsNoDialog() {
        // Id 99 matches no stored reminder.
        assertNull(reminderDialog(99));
    }

    @Test
    public void theShortcutActionOpensTheEditor() {
        // The shortcut intent names the class explicitly, so the activity is built with it like
        // any other launch.
        start(new Intent("at.mdroid.reminder.CREATE_NEW_REMINDER").setClass(app(), MainActivity.class));
        assertEquals(CreateReminderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theNotificationDeleteActionRemovesTheCardWhileTheScreenRuns() {
        start(new Intent(app(), MainActivity.class));
        // Setting up the screen is expected to create the notification channel with this id.
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("Reminders"));

        // A delete broadcast, as a notification action sends it, reaches the running screen, which
        // drops the card as well as the stored entry.
        app().sendBroadcast(new Intent(app(), DeleteReceiver.class).putExtra("EXTRA_REMINDER_ID", 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(card(activity, "Dentist"));
        assertEquals(2, stored().size());
    }
}
