/*
 * Shows the reminder list, grouped under past, today and upcoming headers, and keeps alarms,
 * notifications and stored data in step with every change to it. The reminders list is shared with
 * the adapter, so each mutation is followed by an adapter notification and by saveReminders(),
 * which stores the list without headers. Headers are rebuilt on each onResume by removeHeaders()
 * and categorizeReminders(). Results from the create/edit screen (request 111) and settings
 * (request 222) come back through onActivityResult. Deletion requests from the dialog or a
 * broadcast are routed by whether the activity is started.
 */
package at.mdroid.reminder;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;
import at.mdroid.reminder.recyclerView.ReminderAdapter;
import at.mdroid.reminder.recyclerView.SwipeDeleteCallback;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.microsoft.appcenter.crashes.Crashes;

import app.ui.BaseActivity;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationManagerCompat;

import app.reminder.ActivityHelper;
import app.reminder.AlarmScheduler;
import app.reminder.AppDateUtils;
import app.reminder.ReminderDialogs;
import app.reminder.ReminderPreferences;
import app.reminder.ReminderUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.microsoft.appcenter.AppCenter;

import com.google.gson.reflect.TypeToken;

public class MainActivity extends BaseActivity {
	/**
	 * Posts the delayed empty-state animation; onPause and updateEmptyState clear it so it does
	 * not play after the list fills or the screen leaves.
	 */
	private Handler emptyStateHandler = null;
	private Runnable showEmptyTextRunnable = null;
	private ReminderAdapter reminderAdapter = null;
	private ReminderDialogs dialogHelper = null;
	/**
	 * Same list instance the adapter renders, so in-place changes here are what the RecyclerView
	 * shows once notified.
	 */
	private ArrayList<Reminder> reminders = null;
	/**
	 * Fixed header entries with ids 1111, 2222 and 3333 and no calendar; they are removed by
	 * reference before saving or backup.
	 */
	private Reminder pastHeader = null, todayHeader = null, upcomingHeader = null;
	private RecyclerView recyclerView = null;
	private FloatingActionButton createReminderFab = null;
	private NotificationManagerCompat notificationManagerCompat = null;
	private BroadcastReceiver deleteReceiver = null;
	private ActivityHelper ratingPrompt = null;
	/**
	 * True between onStart and onStop; picks between animated deletion with undo and silent
	 * removal.
	 */
	private boolean isStarted = false;
	private LinearLayout linearLayout;

	/**
	 * Request 111 returns 300 for a new reminder, 400 for a saved edit and 200 for a delete;
	 * request 222 returns settings results as extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 111) {
			// Hide the rating prompt if a reminder was created, edited or deleted
			if ((resultCode == 300 || resultCode == 400 || resultCode == 200) && !isLoggable()) {
				// ratingPrompt is only built when isLoggable() is false, so the same check guards
				// this call.
				ratingPrompt.close();
			}

			if (resultCode == 300 || resultCode == 400) {
				final Reminder reminder = intent.getParcelableExtra("EXTRA_REMINDER_RESULT_PARCELABLE");
				if (reminder == null) {
					return;
				}
				// New reminders are appended at the end; they get their category and position when
				// onResume rebuilds the headers.
				if (resultCode == 300) {
					// This is a new reminder, so add it to the list
					reminders.add(reminder);
					Toast.makeText(this, R.string.toast_new_reminder_added, Toast.LENGTH_LONG).show();
				} else {
					// This is an edit after the Save button was pressed
					for (Reminder _reminder : reminders) {
						// Copies fields into the existing instance instead of replacing it, so the
						// adapter's entry and its list position stay the same.
						if (_reminder.getId() == reminder.getId()) {
							_reminder.setTitle(reminder.getTitle());
							_reminder.setCalendar(reminder.getCalendar());
							_reminder.setRepeating(reminder.getRepeating());
							_reminder.setCustomRepeatingDays(reminder.getCustomRepeatingDays());
							_reminder.setChosenRepeatingDays(reminder.getChosenRepeatingDays());
							_reminder.setCustomRepeatingHours(reminder.getCustomRepeatingHours());
							_reminder.setRemindUntilAttended(reminder.isRemindUntilAttended());
							// A saved edit always re-enables the reminder, even if it was disabled
							// before editing.
							_reminder.setDisabled(false);
							break;
						}
					}
					// Id plus one is the snoozed copy's id, so a pending snooze of the edited
					// reminder is dropped.
					AlarmScheduler.cancelAlarm(this, reminder.getId() + 1);
					Toast.makeText(this, R.string.toast_reminder_saved, Toast.LENGTH_LONG).show();
				}
				// Runs for both new and edited reminders; scheduling with the same id is expected
				// to replace the earlier alarm.
				AlarmScheduler.scheduleAlarm(this, reminder);
				saveReminders();
			} else if (resultCode == 200) {
				final Reminder reminder = intent.getParcelableExtra("EXTRA_REMINDER_RESULT_PARCELABLE");
				if (reminder == null) {
					return;
				}

				// Cancels its alarms and notifications, removes it and, if it was the last of its
				// category, the header above it, then saves.
				removeReminder(reminder);
				Toast.makeText(this, R.string.toast_reminder_deleted, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 222) {

			if (resultCode == RESULT_OK) {
				// An import replaces the whole list; an invalid payload leaves the list unchanged
				// and only shows a toast.
				if (intent.getStringExtra("EXTRA_IMPORTED_REMINDERS_AS_STRING") != null) {
					// Previously backed up reminders were imported.
					final Gson jsonHelper = new Gson();
					final String remindersAsString = intent.getStringExtra("EXTRA_IMPORTED_REMINDERS_AS_STRING");
					if (remindersAsString != null) {
						try {
							// Parsed as a List but assigned to ArrayList; this relies on Gson
							// creating an ArrayList for a List type.
							final ArrayList<Reminder> importedReminders = jsonHelper.fromJson(remindersAsString, new TypeToken<List<Reminder>>() {
							}.getType());
							if (importedReminders != null && !importedReminders.isEmpty()) {
								// One timestamp is used for both loops, so cancelling and
								// rescheduling agree on which reminders are still in the future.
								final Calendar rightNow = Calendar.getInstance();
								// cancel all existing alarms
								for (Reminder reminder : reminders) {
									// Headers have no calendar, so they are skipped before calling
									// after().
									if (!reminder.isHeader() && reminder.getCalendar().after(rightNow)) {
										AlarmScheduler.cancelAlarm(this, reminder.getId());
									}
								}
								reminders.clear();
								reminders.addAll(importedReminders);
								// reschedule alarms for imported reminders
								for (Reminder reminder : reminders) {
									// Only future one-time reminders get a new alarm here;
									// repeating reminders are not scheduled in this loop.
									if (reminder.getCalendar().after(rightNow)) {
										if (reminder.getRepeating() == Reminder.REPEAT_NEVER) {
											AlarmScheduler.scheduleAlarm(this, reminder);
										}
									}
								}
								// An empty or null import returns before this point and saves
								// nothing.
								saveReminders();
							}
						} catch (JsonSyntaxException exception) {
							Toast.makeText(this, R.string.imported_reminders_invalid, Toast.LENGTH_SHORT).show();
							Crashes.trackError(exception);
							exception.printStackTrace();
						}
					}

				}
				// Every future reminder's alarm is cancelled and only future one-time ones are
				// scheduled again, so the new alarm mode takes effect.
				if (intent.getBooleanExtra("EXTRA_ALARM_CLOCK_MODE_CHANGED", false)) {
					// Reschedule the upcoming alarms so that the changed alarm mode is used
					final Calendar rightNow = Calendar.getInstance();
					for (Reminder reminder : reminders) {
						if (!reminder.isHeader() && reminder.getCalendar().after(rightNow)) {
							AlarmScheduler.cancelAlarm(this, reminder.getId());
							if (reminder.getRepeating() == Reminder.REPEAT_NEVER) {
								AlarmScheduler.scheduleAlarm(this, reminder);
							}
						}
					}
				}

				if (intent.getBooleanExtra("EXTRA_THEME_CHANGED", false)) {
					// Theme changed, apply it now
					ReminderPreferences.getInstance().setThemeColor(this, App.selectedColor);
					// Posts recreate to the main looper instead of calling it while the result is
					// still being delivered.
					new Handler(Looper.getMainLooper()).postDelayed(this::recreate, 1);
				}
			}
		}
	}


	/**
	 * Builds the header entries, loads stored reminders, wires the list, swipe delete and FAB, and
	 * registers the delete receiver; the list is not categorized here but in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppDateUtils.applyTheme(this);
		setContentView(R.layout.activity_main);
		// Static flag cleared again in onDestroy.
		App.mainActivityRunning = true;
		pastHeader = new Reminder(1111, getString(R.string.header_past), null, 0, false, true);
		todayHeader = new Reminder(2222, getString(R.string.header_today), null, 0, false, true);
		upcomingHeader = new Reminder(3333, getString(R.string.header_upcoming), null, 0, false, true);

		createReminderFab = findViewById(R.id.fab);
		createReminderFab.setOnClickListener(this::openCreateReminder);
		final ArrayList<Reminder> retrieved = ReminderPreferences.getInstance().getReminders(this);
		// A null result from preferences becomes an empty list, so later code never needs a null
		// check on reminders except updateEmptyState.
		reminders = retrieved != null ? retrieved : new ArrayList<>();
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		reminderAdapter = new ReminderAdapter(this, reminders);
		recyclerView.setAdapter(reminderAdapter);

		// Swipes are handled by SwipeDeleteCallback, which is given this activity.
		final SwipeDeleteCallback callback = new SwipeDeleteCallback(this);
		final ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(recyclerView);

		notificationManagerCompat = NotificationManagerCompat.from(this);

		linearLayout = findViewById(R.id.no_reminders_text);
		dialogHelper = new ReminderDialogs(this);

		emptyStateHandler = new Handler(Looper.getMainLooper());
		// Kept as a field so the same Runnable can be posted and later removed from the handler.
		showEmptyTextRunnable = () -> animateNoRemindersIn();

		// Create the notification channel for new versions of Android
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only from API 26, so older versions skip this block.
			final String CHANNEL_ID = "Reminders";
			final CharSequence CHANNEL_NAME = getString(R.string.channel_name);
			final String CHANNEL_DESCRIPTION = getString(isLoggable() ? R.string.channel_description_plus : R.string.channel_description);
			final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

			final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, CHANNEL_IMPORTANCE);
			notificationChannel.setDescription(CHANNEL_DESCRIPTION);

			final NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		if (!isLoggingEnabled() && !isLoggable()) {
			AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET", Crashes.class);
		}
		if (!isLoggable()) {
			// Only created when isLoggable() is false; other uses of ratingPrompt check the same
			// condition first.
			ratingPrompt = new ActivityHelper(this, isLoggingEnabled());
		}

		deleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An absent extra yields 0, which is ignored, so only broadcasts carrying a real
				// id delete anything.
				int reminderId = intent.getIntExtra("EXTRA_REMINDER_ID", 0);
				if (reminderId != 0) {
					deleteReminderById(reminderId);
				}
			}
		};
		// Not exported, so broadcasts from other apps cannot reach it; unregistered in onDestroy.
		ContextCompat.registerReceiver(this, deleteReceiver, new IntentFilter("DELETE_REMINDER_IN_MAIN_ACTIVITY_RECEIVER"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Cancels both alarms and shown notifications for the reminder and its snoozed copy.
	 */
	private void cancelReminderAlarms(int reminderId) {
		cancelAlarms(reminderId);
		cancelNotifications(reminderId);
	}

	/**
	 * Helper method. Cancels the scheduled alarms of a reminder and of its snoozed copy.
	 *
	 * @param reminderId The reminder id for which to cancel the alarms.
	 */
	private void cancelAlarms(int reminderId) {
		AlarmScheduler.cancelAlarm(this, reminderId);
		// Snoozed copies use id + 1, e.g. reminder 500 snoozes as 501, so both ids are cancelled.
		AlarmScheduler.cancelAlarm(this, reminderId + 1);
	}

	/**
	 * Helper method. Cancels the shown notifications of a reminder and of its snoozed copy.
	 *
	 * @param reminderId The reminder id for which to cancel the notifications.
	 */
	private void cancelNotifications(int reminderId) {
		notificationManagerCompat.cancel(reminderId);
		notificationManagerCompat.cancel(reminderId + 1);
	}

	/**
	 * When started, deletes with animation and an undo snackbar; otherwise removes it and its
	 * orphaned header without notifying the adapter and shows a toast, and onResume rebuilds the
	 * view later.
	 */
	private void deleteReminderById(int id) {
		Reminder reminderToDelete = null;
		int reminderToDeleteIndex = -1;
		for (int i = 0; i < reminders.size(); i++) {
			if (reminders.get(i).getId() == id) {
				reminderToDeleteIndex = i;
				reminderToDelete = reminders.get(i);
				break;
			}
		}
		if (reminderToDeleteIndex != -1 && reminderToDelete != null) {
			if (isStarted) {
				deleteReminderAt(reminderToDeleteIndex);
			} else {
				removeReminderAndHeader(reminderToDelete, reminderToDeleteIndex);
				Toast.makeText(this, getString(R.string.toast_reminder_deleted), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Removes a specified reminder from the reminder list and cancels any existing notifications/alarms for it.
	 *
	 * @param toRemove A Reminder to be removed.
	 */
	private void removeReminder(Reminder toRemove) {
		int index = -1;
		for (int i = 0; i < reminders.size(); i++) {
			if (reminders.get(i).getId() == toRemove.getId()) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			removeReminderAndHeader(toRemove, index);
		}
	}

	/**
	 * Assumes a category's header sits just before its first reminder, so when the removed
	 * reminder leaves no entry of its category, index - 1 is taken as that header. Example:
	 * [TodayHeader, A, UpcomingHeader, B], removing A at 1 leaves [TodayHeader, UpcomingHeader, B]
	 * and then removes index 0. The bounds checks keep a stale index from throwing.
	 */
	private void removeReminderAndHeader(Reminder tempReminder, int index) {
		cancelReminderAlarms(tempReminder.getId());
		if (index >= 0 && index < reminders.size()) {
			reminders.remove(index);
		}

		// Look at the other reminders and see if there's still one in the same category as tempReminder
		boolean hasReminderInThatCategory = false;
		for (Reminder reminder : reminders) {
			if (reminder.getCategory() == tempReminder.getCategory()) {
				hasReminderInThatCategory = true;
				break;
			}
		}
		if (!hasReminderInThatCategory && index - 1 >= 0 && index - 1 < reminders.size()) {
			reminders.remove(index - 1);
		}
		saveReminders();
	}

	/**
	 * Strips the headers by reference, then recategorizes and re-inserts them so categories follow
	 * the current time.
	 */
	private void removeHeaders() {
		reminders.remove(pastHeader);
		reminders.remove(todayHeader);
		reminders.remove(upcomingHeader);
		// categorizeReminders on an empty list would only clear it, so it is skipped.
		if (!reminders.isEmpty()) {
			categorizeReminders();
		}
		reminderAdapter.notifyDataSetChanged();
	}

	private void openCreateReminder(View v) {
		// If this is a new reminder, transform the FAB into an empty card
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, createReminderFab, "create_reminder_button");
		Intent createReminderActivityIntent = new Intent(this, CreateReminderActivity.class);
		// Same request code as editing, so the result comes back through the 111 branch of
		// onActivityResult.
		startActivityForResult(createReminderActivityIntent, 111, options.toBundle());
	}

	private void animateNoRemindersIn() {
		linearLayout.setScaleX(0.0f);
		linearLayout.setScaleY(0.0f);
		linearLayout.setVisibility(View.VISIBLE);
		// Grows the empty-state view from zero to full size in 300 ms with a slight overshoot.
		linearLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new OvershootInterpolator()).setListener(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(deleteReceiver);
		App.mainActivityRunning = false;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so onResume, which runs after it, can act on its action.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			// With no reminders the extra is left out, and settings gets no backup string.
			if (reminders != null) {
				if (!reminders.isEmpty()) {
					// Pass the reminders without headers for the backup
					ArrayList<Reminder> remindersForBackup = new ArrayList<>(reminders);
					// Works on a copy so the shown list keeps its headers.
					remindersForBackup.remove(pastHeader);
					remindersForBackup.remove(todayHeader);
					remindersForBackup.remove(upcomingHeader);
					final Gson jsonHelper = new Gson();
					settingsIntent.putExtra("EXTRA_REMINDERS_FOR_SETTINGS_AS_STRING", jsonHelper.toJson(remindersForBackup));
				}
			}
			// Saves the current color so a theme change made in settings can be compared with it.
			App.previousTheme = App.selectedColor;
			// Returns through the 222 branch of onActivityResult.
			startActivityForResult(settingsIntent, 222);
			return true;
		} else if (id == R.id.action_help) {
			dialogHelper.showHelpDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Passing null drops every pending post, including a queued empty-state animation.
		emptyStateHandler.removeCallbacksAndMessages(null);
		linearLayout.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so reminders whose time has passed move into the right group.
		removeHeaders();
		updateEmptyState();

		if (getIntent() != null) {
			// Check if an Intent with an action to show a dialog has been received
			if ("ACTION_SHOW_REMINDER_DIALOG".equals(getIntent().getAction())) {
				// A missing id yields 0 and is passed on to the lookup and dialog as is.
				int reminderId = getIntent().getIntExtra("EXTRA_REMINDER_ID", 0);
				final Reminder reminderForDialog = ReminderUtils.findReminderById(reminders, reminderId);
				dialogHelper.showReminderDialog(reminderForDialog);
				// Clearing the intent stops the same action from being handled again on the next
				// resume.
				setIntent(null);
			} else if ("ACTION_SHOW_DELETE_DIALOG".equals(getIntent().getAction())) {
				final int reminderId = getIntent().getIntExtra("EXTRA_REMINDER_ID", 0);
				// Shown notifications are cleared before the delete confirmation appears.
				cancelNotifications(reminderId);
				dialogHelper.showDeleteConfirmation(reminderId);
				setIntent(null);
			} else if ("at.mdroid.reminder.CREATE_NEW_REMINDER".equals(getIntent().getAction())) {
				// Cleared first so the create screen is not opened again when this activity
				// resumes afterward.
				setIntent(null);
				// If this is a new reminder, transform the FAB into an empty card
				ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, createReminderFab, "create_reminder_button");
				Intent createReminderActivityIntent = new Intent(this, CreateReminderActivity.class);
				startActivityForResult(createReminderActivityIntent, 111, options.toBundle());
			}
		}
	}

	/**
	 * Moves repeating reminders forward on each start and saves only when that reported a change.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isStarted = true;

		boolean needsUpdate = ReminderUtils.advanceRepeatingReminders(this, reminders);
		if (needsUpdate) {
			saveReminders();
		}
	}

	@Override
	protected void onStop() {
		isStarted = false;
		super.onStop();
	}

	/**
	 * Reverses deleteReminderAt. A category of -1 means the header was kept; otherwise the header
	 * goes back at index - 1 before the reminder goes back at index. Example: deleting at 1 from
	 * [TodayHeader, A] removed both, so undo inserts TodayHeader at 0 and A at 1.
	 */
	private void undoDelete(int category, int index, Reminder reminder, View v) {
		if (category > -1) {
			// Re-add the header of the category: 1 = past, 2 = today, 3 = upcoming
			switch (category) {
				case Reminder.CATEGORY_PAST:
					reminders.add(index - 1, pastHeader);
					reminderAdapter.notifyItemInserted(index - 1);
					break;
				case Reminder.CATEGORY_TODAY:
					reminders.add(index - 1, todayHeader);
					reminderAdapter.notifyItemInserted(index - 1);
					break;
				case Reminder.CATEGORY_UPCOMING:
					reminders.add(index - 1, upcomingHeader);
					reminderAdapter.notifyItemInserted(index - 1);
			}
			// Scroll up so that a header re-added as the first item is visible
			if (index - 1 == 0) {
				// After a header returns at position 0, the list scrolls there to show it.
				recyclerView.scrollToPosition(0);
			}
		}

		reminders.add(index, reminder);
		reminderAdapter.notifyItemInserted(index);
		updateEmptyState();

		// Only a future time gets its alarm back; a past reminder is restored without one.
		if (reminder.getCalendar() != null && (reminder.getCalendar().after(Calendar.getInstance()))) {
			AlarmScheduler.scheduleAlarm(this, reminder);
		}
		saveReminders();
	}

	/**
	 * Public entry point that always takes the animated delete-with-undo path, whatever isStarted
	 * is.
	 */
	public void removeReminderById(int id) {
		int reminderIndex = -1;
		for (int i = 0; i < reminders.size(); i++) {
			if (reminders.get(i).getId() == id) {
				reminderIndex = i;
				break;
			}
		}
		if (reminderIndex > -1) {
			deleteReminderAt(reminderIndex);
		}
	}

	/**
	 * Clears the reminder's alarms and notifications and keeps it in the list.
	 */
	public void acknowledgeReminder(int reminderId) {
		cancelReminderAlarms(reminderId);
		Snackbar.make(findViewById(R.id.coordinator_layout), this.getResources().getString(R.string.toast_reminder_acknowledged), Snackbar.LENGTH_LONG).show();
	}

	/**
	 * Creates a one-time copy that exists only as an alarm and is never added to the list.
	 * Example: a 10-minute duration at 14:00 and reminder id 500 schedule id 501 for 14:10.
	 */
	public void snoozeReminder(Reminder forWhichReminder) {
		int snoozeDuration = ReminderPreferences.getInstance().getSnoozeDuration(this);
		Calendar snoozeTime = Calendar.getInstance();
		snoozeTime.add(Calendar.MINUTE, snoozeDuration);
		// The snoozed copy uses the id after the reminder's own id
		int idForReminder = forWhichReminder.getId() + 1;

		// Schedule a reminder. Notice that the reminder will not be added to the ReminderList
		Reminder snoozedReminder = new Reminder(idForReminder, forWhichReminder.getTitle(), snoozeTime, Reminder.REPEAT_NEVER, true, false);
		// The copy's flags differ from the header entries': true in the fifth argument, false in
		// the sixth.
		AlarmScheduler.scheduleAlarm(this, snoozedReminder);
		Snackbar.make(findViewById(R.id.coordinator_layout),
				this.getResources().getQuantityString(R.plurals.toast_reminder_snoozed, snoozeDuration, snoozeDuration), Snackbar.LENGTH_LONG).show();
	}

	/**
	 * Results return through the 111 branch of onActivityResult with code 400 or 200.
	 */
	public void editReminder(Reminder reminder, View view) {
		// Any notifications of this reminder are cancelled before the editor opens.
		cancelNotifications(reminder.getId());
		Intent editReminderActivityIntent = new Intent(this, CreateReminderActivity.class);
		editReminderActivityIntent.putExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE", reminder);
		// Without a view, or for a disabled reminder, the editor opens with no shared-element
		// transition.
		if (view == null || reminder.isDisabled()) {
			startActivityForResult(editReminderActivityIntent, 111);
		} else {
			View textView = view.findViewById(R.id.card_title);
			startActivityForResult(editReminderActivityIntent, 111, ActivityOptionsCompat.makeSceneTransitionAnimation(this, textView, "reminder_text").toBundle());
		}
	}

	/**
	 * Disabling cancels both alarms; enabling schedules again only when its time is still ahead.
	 */
	public void toggleReminderEnabled(Reminder reminder) {
		if (!reminder.isDisabled()) {
			// Mark as disabled and cancel its alarms, then save it
			reminder.setDisabled(true);
			Snackbar.make(findViewById(R.id.coordinator_layout), R.string.reminder_disabled, Snackbar.LENGTH_LONG).show();

			cancelAlarms(reminder.getId());
		} else {
			// Mark as enabled, schedule it if still valid and then save it
			reminder.setDisabled(false);
			Snackbar.make(findViewById(R.id.coordinator_layout), R.string.reminder_enabled, Snackbar.LENGTH_LONG).show();

			if (reminder.getCalendar().after(Calendar.getInstance())) {
				AlarmScheduler.scheduleAlarm(this, reminder);
			}
		}
		// Runs in both branches, so a shown notification is removed either way.
		cancelNotifications(reminder.getId());
		reminderAdapter.notifyDataSetChanged();
		saveReminders();
	}

	/**
	 * Removes a reminder from view and cancels notifications.
	 *
	 * @param pos The reminder to remove's position in the ReminderList.
	 */
	public void deleteReminderAt(int pos) {
		// reminders.get throws for an index out of range; the null check only covers a stored
		// null.
		final Reminder reminder = reminders.get(pos);
		if (reminder == null) {
			return;
		}
		cancelReminderAlarms(reminder.getId());
		reminders.remove(pos);
		// The removal is animated instead of rebuilding the whole list.
		reminderAdapter.notifyItemRemoved(pos);
		boolean hasReminderInThatCategory = false;
		for (Reminder _reminder : reminders) {
			if (_reminder.getCategory() == reminder.getCategory()) {
				hasReminderInThatCategory = true;
				break;
			}
		}
		// The header is taken to be at pos - 1. Example: [TodayHeader, A, UpcomingHeader, B],
		// deleting B at 3 leaves no upcoming entry, so UpcomingHeader at 2 is removed too.
		if (!hasReminderInThatCategory) {
			reminders.remove(pos - 1);
			reminderAdapter.notifyItemRemoved(pos - 1);
		}
		// A category is passed only when its header was removed, so undo knows to re-insert it.
		showDeletedSnackbar(reminder, pos, hasReminderInThatCategory ? -1 : reminder.getCategory());
		updateEmptyState();
		saveReminders();
	}

	@SuppressLint("ShowToast")
	private void showDeletedSnackbar(Reminder reminder, int pos, int category) {
		Snackbar.make(findViewById(R.id.coordinator_layout), R.string.snackbar_reminder_deleted, Snackbar.LENGTH_LONG).setDuration(5000).setAction(R.string.snackbar_undo,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						undoDelete(category, pos, reminder, view);
					}
				}).show();
	}

	private void saveReminders() {
		// Remove the headers because it's easier to generate them again in onResume()
		// than to calculate where they should be put on a later date
		ArrayList<Reminder> toStore = new ArrayList<>(reminders);
		// Headers are removed by reference, so only the three header instances are dropped.
		toStore.remove(pastHeader);
		toStore.remove(todayHeader);
		toStore.remove(upcomingHeader);
		ReminderPreferences.getInstance().setReminders(this, toStore);
	}

	private void updateEmptyState() {
		if (reminders == null || reminders.isEmpty()) {
			// Shows the empty-state view after 300 ms, which hides it during a short gap before
			// items arrive.
			emptyStateHandler.postDelayed(showEmptyTextRunnable, 300);
		} else {
			// Cancels a pending animation so the view does not appear over a list that has items.
			emptyStateHandler.removeCallbacksAndMessages(null);
			linearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Helper method. Separates the reminders into today's reminders, past reminders and upcoming reminders.</br>
	 * Inserts the appropriate headers in between.
	 */
	private void categorizeReminders() {
		// Today means strictly after now and before 23:59:59 of the current day. A time exactly
		// equal to now is neither before nor after, so it falls into upcoming. The milliseconds of
		// endOfToday come from getInstance and are left unchanged.
		Calendar rightNow = Calendar.getInstance();
		// Example at 14:00: 09:00 today is past, 18:00 is today, tomorrow at 08:00 is upcoming.
		Calendar endOfToday = Calendar.getInstance();
		endOfToday.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), 23, 59, 59);
		// Groups stay null when empty, so a category with no reminders gets no header.
		ArrayList<Reminder> todayReminders = null, pastReminders = null, upcomingReminders = null;
		// Sort the reminders in the appropriate groups
		for (Reminder reminder : reminders) {
			// Entries without a calendar, headers included, go into no group and are not put back
			// after the clear.
			if (reminder.getCalendar() != null) {
				if (reminder.getCalendar().before(rightNow)) {
					reminder.setCategory(Reminder.CATEGORY_PAST);
					if (pastReminders == null) {
						pastReminders = new ArrayList<>();
					}
					pastReminders.add(reminder);
				} else if (reminder.getCalendar().after(rightNow) && reminder.getCalendar().before(endOfToday)) {
					reminder.setCategory(Reminder.CATEGORY_TODAY);
					if (todayReminders == null) {
						todayReminders = new ArrayList<>();
					}
					todayReminders.add(reminder);
				} else {
					reminder.setCategory(Reminder.CATEGORY_UPCOMING);
					if (upcomingReminders == null) {
						upcomingReminders = new ArrayList<>();
					}
					upcomingReminders.add(reminder);
				}
			}
		}
		// Do the necessary re-arrangements in the ReminderList
		reminders.clear();
		// Groups are added as today, then upcoming, then past, each sorted by Reminder's natural
		// order behind its header.
		if (todayReminders != null) {
			Collections.sort(todayReminders);
			todayReminders.add(0, todayHeader);
			reminders.addAll(todayReminders);
		}
		if (upcomingReminders != null) {
			Collections.sort(upcomingReminders);
			upcomingReminders.add(0, upcomingHeader);
			reminders.addAll(upcomingReminders);
		}
		if (pastReminders != null) {
			Collections.sort(pastReminders);
			pastReminders.add(0, pastHeader);
			reminders.addAll(pastReminders);
		}
	}
}
