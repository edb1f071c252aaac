/*
 * Drives the main screen under Robolectric and checks what it shows and schedules for reminders
 * stored beforehand. Each test resets shared state and the time zone first, then stores reminders
 * at times relative to now, and only then calls start, because the screen reads storage during
 * setup. Assertions read rows from the laid-out list, the stored list, and the alarms that the
 * shadow alarm manager holds for each request code. Snackbar checks idle the main looper first, so
 * that posted work has already run.
 */
package at.mdroid.reminder;

import static at.mdroid.reminder.Reminders.alarmAt;
import static at.mdroid.reminder.Reminders.card;
import static at.mdroid.reminder.Reminders.fromNow;
import static at.mdroid.reminder.Reminders.list;
import static at.mdroid.reminder.Reminders.reminder;
import static at.mdroid.reminder.Reminders.seconds;
import static at.mdroid.reminder.Reminders.store;
import static at.mdroid.reminder.Reminders.stored;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;
import at.mdroid.reminder.recyclerView.SwipeDeleteCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start, so tests that never call start leave it null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test so that "now" falls near noon in the default time zone and the
        // static App fields start empty; otherwise cards meant for today could fall into another
        // group, and theme state could leak from one test into the next.
        Reminders.reset();
    }

    /**
     * Builds the activity and takes it through create, start and resume, then drains the main
     * looper so that work posted during setup, such as filling the list, has run before any
     * assertion.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows' first text view: header labels and card titles. */
    private List<String> rows() {
        // Laying the list out through the helper is what makes a view holder exist for each
        // adapter position read below.
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
            // relies on every row fitting the helper's fixed height.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.card_title);
            // Header rows have no card title view, so the lookup falls back to the header label;
            // for example, position 0 yields "Today" and position 1 a card title.
            rows.add((title != null ? title : (TextView) row.findViewById(R.id.header_text_view)).getText().toString());
        }
        return rows;
    }

    private String text(int position, int id) {
        // Uses the same lookup as rows, but for one view of one row, such as the days indicator of
        // the card at position 3.
        return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRemindersUnderTheirHeadersSortedByTime() {
        // A time one hour from now stays within today, because reset puts "now" near noon.
        Reminder later = reminder(10, "Later today", fromNow(0, 60), Reminder.REPEAT_NEVER);
        Reminder inThreeDays = reminder(20, "In three days", fromNow(3, 0), Reminder.REPEAT_WEEKLY);
        // Only this card should show the until-attended marker.
        inThreeDays.setRemindUntilAttended(true);
        // The reminders are stored out of time order, so the expected rows prove that the screen
        // sorts them.
        store(inThreeDays, reminder(30, "Tomorrow", fromNow(1, 0), Reminder.REPEAT_NEVER),
                reminder(40, "Last week", fromNow(-7, 0), Reminder.REPEAT_NEVER),
                reminder(50, "Yesterday", fromNow(-1, 0), Reminder.REPEAT_NEVER), later);
        start();

        // Groups appear as Today, Upcoming and Past, each with its cards in ascending time; in
        // Past, last week comes before yesterday.
        assertEquals(List.of("Today", "Later today", "Upcoming", "Tomorrow", "In three days",
                "Past", "Last week", "Yesterday"), rows());
        // Positions count the headers too: 0 Today, 1 Later today, 2 Upcoming, 3 Tomorrow, 4 In
        // three days.
        assertEquals("tomorrow", text(3, R.id.card_days_indicator_text));
        assertEquals("in 3 days", text(4, R.id.card_days_indicator_text));
        assertEquals("Weekly", text(4, R.id.card_repeating));
        assertEquals(View.VISIBLE, list(activity).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.card_until_attended).getVisibility());
        // The card for tomorrow is not until-attended, so its marker stays hidden.
        assertEquals(View.GONE, list(activity).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card_until_attended).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_reminders_text).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheNoRemindersText() {
        start();
        // The text is checked only after 400 ms of scheduled main-looper tasks have run, not
        // straight after setup.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_reminders_text).getVisibility());
    }

    private void clickSnackbarAction() {
        // The first idle makes sure the snackbar is shown before its action button is looked up;
        // the second lets the undo finish.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackbarText() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void swipingTheLastCardOfAGroupRemovesItsHeaderAndUndoPutsBothBack() {
        Reminder today = reminder(10, "Today's", fromNow(0, 60), Reminder.REPEAT_NEVER);
        store(today, reminder(20, "Soon", fromNow(2, 0), Reminder.REPEAT_NEVER),
                reminder(30, "Later", fromNow(3, 0), Reminder.REPEAT_NEVER));
        start();

        RecyclerView list = list(activity);
        // Swipes the only card of the Today group, at position 1 below its header; the callback is
        // called directly rather than through a touch gesture.
        new SwipeDeleteCallback(activity).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        // Once its last card is gone, the Today header goes too, and the deletion reaches storage,
        // which is left with two reminders.
        assertEquals(List.of("Upcoming", "Soon", "Later"), rows());
        assertEquals(2, stored().size());
        assertEquals("Reminder deleted", snackbarText());

        clickSnackbarAction();
        // Undo restores both the header and the card to their old places and sets the reminder's
        // alarm again at its own time, to the second.
        assertEquals(List.of("Today", "Today's", "Upcoming", "Soon", "Later"), rows());
        assertEquals(seconds(today.getCalendar()), alarmAt(10));
        assertEquals(3, stored().size());
    }

    @Test
    public void swipingACardThatIsNotTheLastOfItsGroupKeepsTheHeader() {
        store(reminder(20, "Soon", fromNow(2, 0), Reminder.REPEAT_NEVER),
                reminder(30, "Later", fromNow(3, 0), Reminder.REPEAT_NEVER));
        start();
        // Position 2 is the second card after the Upcoming header; END deletes just as START does
        // in the previous test.
        new SwipeDeleteCallback(activity).onSwiped(list(activity).findViewHolderForAdapterPosition(2), ItemTouchHelper.END);
        // The header stays because one card still sits under it.
        assertEquals(List.of("Upcoming", "Soon"), rows());
        clickSnackbarAction();
        assertEquals(List.of("Upcoming", "Soon", "Later"), rows());
    }

    @Test
    public void longPressDisablesAndAgainEnablesACard() {
        Reminder rent = reminder(10, "Rent", fromNow(2, 0), Reminder.REPEAT_MONTHLY);
        store(rent, reminder(20, "Bins", fromNow(3, 0), Reminder.REPEAT_NEVER));
        start();
        // Alarms are looked up by request code, which the test expects to equal the reminder id.
        assertEquals(seconds(rent.getCalendar()), alarmAt(10));

        // Rent is the first card, at position 1 below the Upcoming header.
        card(activity, "Rent").performLongClick();
        assertEquals("Reminder disabled", snackbarText());
        // A disabled card is expected to have view type 2, no alarm and the stored flag set; the
        // second long press reverses all three, back to type 0 and the original alarm time.
        assertEquals(2, list(activity).getAdapter().getItemViewType(1));
        assertEquals(-1, alarmAt(10));
        // Rent was stored first, and index 0 relies on storage keeping that order.
        assertTrue(stored().get(0).isDisabled());

        card(activity, "Rent").performLongClick();
        assertEquals("Reminder enabled", snackbarText());
        assertEquals(0, list(activity).getAdapter().getItemViewType(1));
        assertEquals(seconds(rent.getCalendar()), alarmAt(10));
        assertFalse(stored().get(0).isDisabled());
    }

    @Test
    public void menuOpensHelpAndSettingsWithTheRemindersWithoutHeaders() {
        store(reminder(10, "Rent", fromNow(2, 0), Reminder.REPEAT_MONTHLY),
                reminder(20, "Old", fromNow(-3, 0), Reminder.REPEAT_NEVER));
        start();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Only checks that the help dialog has content, not what it says.
        assertNotNull(help.findViewById(android.R.id.content));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings screen is started for a result, and the test expects request code 222.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(222, settings.requestCode);
        // The reminders reach the settings screen as a JSON string extra; the list shows headers,
        // yet both passed entries are plain reminders.
        List<Reminder> passed = Reminders.fromJson(settings.intent.getStringExtra("EXTRA_REMINDERS_FOR_SETTINGS_AS_STRING"));
        assertEquals(2, passed.size());
        assertFalse(passed.get(0).isHeader() || passed.get(1).isHeader());
    }

    @Test
    public void onStartAnOverdueRepeatingReminderMovesToItsNextTimeAndIsSaved() {
        // Thirty minutes before the present clock time, one day ago, repeating daily.
        Calendar yesterday = fromNow(-1, -30);
        store(reminder(10, "Pills", yesterday, Reminder.REPEAT_DAILY),
                reminder(20, "Once", fromNow(-1, 0), Reminder.REPEAT_NEVER));
        start();
        // Expected next time: today at now minus 30 minutes is already past, so the daily step
        // moves one more day on, to tomorrow at that time.
        Calendar next = fromNow(0, -30);
        next.add(Calendar.DATE, 1);
        // Saving may reorder the list, so Pills is picked out by its id.
        Reminder pills = stored().get(0).getId() == 10 ? stored().get(0) : stored().get(1);
        assertEquals(seconds(next), seconds(pills.getCalendar()));
        assertEquals(seconds(next), alarmAt(10));
        // A past one-time reminder keeps its time and gets no alarm.
        assertEquals(-1, alarmAt(20));
        // Having moved to tomorrow, Pills is now listed under Upcoming, while Once stays under
        // Past.
        assertEquals(List.of("Upcoming", "Pills", "Past", "Once"), rows());
    }
}
