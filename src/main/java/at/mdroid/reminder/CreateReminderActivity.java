/*
 * Shows a form that creates a new reminder or edits one passed in through the intent, and hands
 * the result back to the caller as a Reminder parcelable. onCreate binds the views, restores any
 * saved reminder and date/time fields, and in edit mode pre-selects the stored repeating option;
 * onStart fills the date and time fields while they are still unset. Date and time dialogs, text
 * watchers, the weekday picker and the radio group callback update the shared fields and clear
 * error markers as the user types or picks. onCreateOrSaveReminderClicked checks every input at
 * once and maps the checked option and custom numbers onto a repeating code. It then finishes with
 * result 300 for a new reminder or 400 for an edit, while a confirmed delete finishes with 200 and
 * the original reminder.
 */
package at.mdroid.reminder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;
import at.mdroid.reminder.views.ClickHandledRadioGroup;

import com.dpro.widgets.WeekdaysPicker;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Calendar;
import java.util.List;

import app.ui.BaseActivity;

import app.reminder.AppDateUtils;

import listener.OnRadioButtonClickListener;

/**
 * Registers itself with the ClickHandledRadioGroup in onCreate, so clicks on any repeating option
 * reach onRadioButtonClicked, which clears stale error markers.
 */
public class CreateReminderActivity extends BaseActivity implements OnRadioButtonClickListener {
    private TextView errorReminderInPastText;
    private TextView errorEmptyCustomRepeatingDaysText;
    private TextView errorNoDaysSelectedText;
    private TextView errorEmptyCustomRepeatingHoursText;
    private ClickHandledRadioGroup repeatingRadioGroup;
    private RadioButton dailyRadioButton;
    private RadioButton weeklyRadioButton;
    private RadioButton monthlyRadioButton;
    private RadioButton quarterlyRadioButton;
    private RadioButton sixMonthlyRadioButton;
    private RadioButton annuallyRadioButton;
    private RadioButton customRepeatingDaysRadioButton;
    private EditText customRepeatingDaysEditText;
    private RadioButton dayChooserRadioButton;
    private WeekdaysPicker weekdaysPicker;
    private RadioButton customRepeatingHoursRadioButton;
    private EditText customRepeatingHoursEditText;
    private CheckBox remindUntilAttendedCheckBox;
    /**
     * The picked date and time are kept as separate fields rather than a Calendar; month is
     * zero-based as in Calendar, and a year of 0 marks the fields as not yet filled, which onStart
     * checks.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    /**
     * True when a reminder came from the saved state or the intent; it decides the dialog start
     * values, the result code and whether the reminder's id is reused.
     */
    private boolean isEditing;
    private Reminder reminder;
    /**
     * These three flags record which fields were marked red by the last save attempt, so watchers
     * and the radio callback only clear a marker that was actually set.
     */
    private boolean titleError;
    private boolean customDaysError;
    private boolean customHoursError;
    private ImageView clearInputButton;
    private LinearLayout furtherRepeatingsContainer;
    /**
     * Mirrors whether the further-repeatings container is shown; toggleFurtherRepeatings reads it
     * to pick the opposite action.
     */
    private boolean isExpanded;
    private InputMethodManager imm;
    private EditText titleInput;
    private ImageView expandCollapseButton;
    private TextView dateText;
    private TextView timeText;
    private TextView errorEmptyReminderText;
    /**
     * A negated attribute in a state set means "not in this state", so these two arrays drive the
     * expand/collapse icon's checked and unchecked drawable states.
     */
    private final int[] uncheckedState = {-android.R.attr.state_checked};
    private final int[] checkedState = {android.R.attr.state_checked};

    private static void dismissDialog(DialogInterface dialog, int id) {
    	dialog.dismiss();
    }

    private void finishWithDeletedReminder() {
        Intent intent = new Intent();
        // The original reminder, not an edited copy, goes back with result code 200, so the
        // receiver gets the id and data of the reminder to remove.
        intent.putExtra("EXTRA_REMINDER_RESULT_PARCELABLE", reminder);
        setResult(200, intent);
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    
    private void markFieldInvalid(EditText editText) {
        // mutate() gives this field its own drawable state, so the red filter does not spread to
        // other views whose backgrounds share the same resource; SRC_ATOP tints only the drawn
        // pixels.
        editText.getBackground().mutate()
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.red),
                        PorterDuff.Mode.SRC_ATOP);
    }

    private void setClearButtonVisible(boolean visible) {
        // Both branches check the current visibility, so repeated calls while the title stays
        // non-empty or empty do not restart the animation on every keystroke.
        if (visible && clearInputButton.getVisibility() != View.VISIBLE) {
            // The button is shrunk and made transparent before it becomes visible, so the scale-up
            // starts from nothing instead of flashing at full size.
            clearInputButton.setAlpha(0f);
            clearInputButton.setScaleX(0);
            clearInputButton.setScaleY(0);
            clearInputButton.setVisibility(View.VISIBLE);

            clearInputButton.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(500)
                    .setInterpolator(new AnticipateOvershootInterpolator())
                    .setListener(null);

        } else if (!visible && clearInputButton.getVisibility() != View.INVISIBLE) {
            clearInputButton.animate()
                    .alpha(0f)
                    .scaleX(0)
                    .scaleY(0)
                    .setDuration(500)
                    .setInterpolator(new AnticipateOvershootInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Visibility only changes once the shrink finishes; INVISIBLE keeps
                            // the button's space in the layout, so the title field does not shift.
                            clearInputButton.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    private void showDeleteConfirmDialog(boolean isRecurringReminder) {
        String title;
        String message;

        // Recurring reminders get their own title and message text; the buttons and their actions
        // are the same for both.
        if (isRecurringReminder) {
            title = getString(R.string.dialog_delete_recurring_title);
            message = getString(R.string.dialog_delete_recurring_message);
        } else {
            title = getString(R.string.dialog_delete_title);
            message = getString(R.string.dialog_delete_message);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_delete_button_delete),
                        (dialog, which) -> {
                            onDeleteConfirmed(dialog, which);
                        })
                .setNegativeButton(getString(R.string.dialog_delete_button_cancel),
                        (dialog, which) -> {
                            dismissDialog(dialog, which);
                        })
                .create()
                .show();
    }

    private void updateDateText() {
        Calendar cal = Calendar.getInstance();
        // Hour, minute and second are zeroed because only the date part is formatted here.
        cal.set(year, month, dayOfMonth, 0, 0, 0);
        dateText.setText(AppDateUtils.formatDate(this, cal));
    }

    private void updateTimeText() {
        timeText.setText(AppDateUtils.formatTime(this, hourOfDay, minute));
    }

    private void clearFieldError(EditText editText) {
        // Also goes through mutate() so it removes the filter from the same per-view drawable that
        // markFieldInvalid tinted.
        editText.getBackground().mutate().clearColorFilter();
    }

    private void collapseFurtherRepeatings() {
        // The second argument merges the state with the view's own drawable state instead of
        // replacing it.
        expandCollapseButton.setImageState(uncheckedState, true);
        furtherRepeatingsContainer.setVisibility(View.GONE);
        isExpanded = false;
    }

    private void expandFurtherRepeatings() {
        expandCollapseButton.setImageState(checkedState, true);
        furtherRepeatingsContainer.setVisibility(View.VISIBLE);
        isExpanded = true;
    }

    private void hideKeyboard() {
    	// Any failure while hiding the keyboard is reported to App Center and printed, then
    	// ignored, so saving, deleting or leaving the screen is never blocked by it.
    	try {
    		imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
    	} catch (Exception e) {
    		Crashes.trackError(e);
    		e.printStackTrace();
    	}
	}
    
    private void clearTitle(View v) {
        titleInput.setText("");
    }

    private void onDateSet(int themeTextColor, DatePicker view, int year, int month, int day) {
        // The fields are read back from the picker view; the callback's own year, month and day
        // arguments carry the same values.
        this.year = view.getYear();
        this.month = view.getMonth();
        this.dayOfMonth = view.getDayOfMonth();
        // Both labels go back to the theme color and the "in the past" error is hidden, since a
        // new date may fix that error; the date is only checked again on save.
        dateText.setTextColor(themeTextColor);
        timeText.setTextColor(themeTextColor);
        errorReminderInPastText.setVisibility(View.INVISIBLE);

        updateDateText();
    }

    private void showDatePicker(int themeTextColor, View view) {
    	hideKeyboard();
        Calendar c;
        // In edit mode the dialog opens at the reminder's stored date, not at a date picked
        // earlier in this session; a new reminder opens at today.
        if (isEditing) {
            c = reminder.getCalendar();
        } else {
            c = Calendar.getInstance();
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        
        new DatePickerDialog(this,
                (picker, pickedYear, pickedMonth, pickedDay) -> {
                    onDateSet(themeTextColor, picker, pickedYear, pickedMonth, pickedDay);
                }, year, month, day).show();
    }

    private void onTimeSet(int themeTextColor, TimePicker view, int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        dateText.setTextColor(themeTextColor);
        timeText.setTextColor(themeTextColor);
        errorReminderInPastText.setVisibility(View.INVISIBLE);

        updateTimeText();
    }

    private void showTimePicker(int themeTextColor, View view) {
    	hideKeyboard();
        Calendar c;
        if (isEditing) {
            c = reminder.getCalendar();
        } else {
            c = Calendar.getInstance();
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The last argument makes the dialog use a 24-hour or 12-hour clock to match the device
        // setting.
        new TimePickerDialog(this,
                (picker, pickedHour, pickedMinute) -> {
                    onTimeSet(themeTextColor, picker, pickedHour, pickedMinute);
                },
                hour,
                minute,
                DateFormat.is24HourFormat(this)).show();
    }

    private void toggleFurtherRepeatings(View view) {
        if (!isExpanded) {
        	// The keyboard is only hidden when expanding, since the opened options would otherwise
        	// sit behind it.
        	hideKeyboard();
            expandFurtherRepeatings();
        } else {
            collapseFurtherRepeatings();
        }
    }

    private void onWeekdaysChanged(View view, int clickedDayOfWeek, List selectedDays) {
        // Picking a weekday selects the day-chooser option, so the chosen days take effect without
        // a separate tap on its radio button.
        if (!dayChooserRadioButton.isChecked()) {
            dayChooserRadioButton.callOnClick();
        }
        // The "no days" error is hidden on any change, even one that deselects the last day; it is
        // shown again only by a later save attempt.
        errorNoDaysSelectedText.setVisibility(View.GONE);
    }

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		// The result is set and finish() called before the dialog is dismissed.
		finishWithDeletedReminder();
	    dialog.dismiss();
	}
	    
	@Override
	public void onRadioButtonClicked() {
        // A click on any option clears the empty-field marker on the custom days input, since that
        // error only applies while that option was chosen.
        if (customDaysError) {
            clearFieldError(customRepeatingDaysEditText);
            errorEmptyCustomRepeatingDaysText.setVisibility(View.GONE);
            customDaysError = false;
        }
		// Focus leaves a custom number field once another option is checked, so the cursor does
		// not remain in an input that no longer applies.
		if (!customRepeatingDaysRadioButton.isChecked() && customRepeatingDaysEditText.hasFocus()) {
	        customRepeatingDaysEditText.clearFocus();
        } 
        if (customHoursError) {
            clearFieldError(customRepeatingHoursEditText);
            errorEmptyCustomRepeatingHoursText.setVisibility(View.GONE);
            customHoursError = false;
        }
        if (!customRepeatingHoursRadioButton.isChecked() && customRepeatingHoursEditText.hasFocus()) {
    		customRepeatingHoursEditText.clearFocus();
        }
        errorNoDaysSelectedText.setVisibility(View.GONE);
	}
	 
    @Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller gets Android's default RESULT_CANCELED and no
		// reminder is created, changed or deleted.
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Runs before setContentView, so the theme is in place when the layout is inflated.
    	AppDateUtils.applyTheme(this);
    	setContentView(R.layout.activity_create_reminder);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (savedInstanceState != null) {
            // State saved by onSaveInstanceState is restored first; a reminder passed in the
            // intent below replaces the restored one.
            reminder = savedInstanceState.getParcelable("SAVE_INSTANCE_REMINDER_PARCELABLE");
            year = savedInstanceState.getInt("SAVE_INSTANCE_YEAR");
            month = savedInstanceState.getInt("SAVE_INSTANCE_MONTH");
            dayOfMonth = savedInstanceState.getInt("SAVE_INSTANCE_DAY_OF_MONTH");
            hourOfDay = savedInstanceState.getInt("SAVE_INSTANCE_HOUR_OF_DAY");
            minute = savedInstanceState.getInt("SAVE_INSTANCE_MINUTE");
        }

        if ((getIntent() != null) && (getIntent().getParcelableExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE") != null)) {
            reminder = getIntent().getParcelableExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE");
            // The extra is removed from this intent object after reading, so later reads of the
            // same intent in this instance no longer find it.
            getIntent().removeExtra("EXTRA_REMINDER_TO_EDIT_PARCELABLE");
        }

        // Edit mode depends only on having a reminder, whichever of the two sources supplied it.
        if (reminder != null) {
            isEditing = true;
        }

        titleInput = findViewById(R.id.title_input);
        clearInputButton = findViewById(R.id.clear_input_button);
        dateText = findViewById(R.id.date);
        timeText = findViewById(R.id.time);
        errorEmptyReminderText = findViewById(R.id.error_empty_reminder_text);
        errorReminderInPastText = findViewById(R.id.error_reminder_in_past);
        errorEmptyCustomRepeatingDaysText = findViewById(R.id.error_empty_custom_repeating_days_text);
        errorEmptyCustomRepeatingHoursText = findViewById(R.id.error_empty_custom_repeating_hours_text);
        errorNoDaysSelectedText = findViewById(R.id.error_no_days_selected_text);
        repeatingRadioGroup = findViewById(R.id.radio_group);
        dailyRadioButton = findViewById(R.id.radio_button_daily);
        weeklyRadioButton = findViewById(R.id.radio_button_weekly);
        monthlyRadioButton = findViewById(R.id.radio_button_monthly);
        quarterlyRadioButton = findViewById(R.id.radio_button_quarterly);
        sixMonthlyRadioButton = findViewById(R.id.radio_button_six_monthly);
        annuallyRadioButton = findViewById(R.id.radio_button_annually);
        customRepeatingDaysRadioButton = findViewById(R.id.radio_button_custom_repeating_days);
        customRepeatingDaysEditText = findViewById(R.id.custom_repeating_days_edit_text);
        dayChooserRadioButton = findViewById(R.id.radio_button_day_chooser);
        weekdaysPicker = findViewById(R.id.weekdays_picker);
        customRepeatingHoursRadioButton = findViewById(R.id.radio_button_custom_repeating_hours);
        customRepeatingHoursEditText = findViewById(R.id.custom_repeating_hours_edit_text);
        expandCollapseButton = findViewById(R.id.button_expand_collapse);
        furtherRepeatingsContainer = findViewById(R.id.further_repeatings_container);
        remindUntilAttendedCheckBox = findViewById(R.id.remind_until_attended_checkbox);

        int themeColorResId = AppDateUtils.resolveThemeAttribute(getTheme(), R.attr.theme_color);
        // Declared final so the date and time click lambdas can capture it; onDateSet and
        // onTimeSet use it to restore label colors after a red error state.
        final int themeTextColor = ContextCompat.getColor(this, themeColorResId);

        // All three inputs start without a tint filter on their backgrounds.
        clearFieldError(titleInput);
        clearFieldError(customRepeatingDaysEditText);
        clearFieldError(customRepeatingHoursEditText);

        // When AppDateUtils.isMonthFirstLocale() returns true, the weekday picker starts its week
        // on Sunday and is redrawn so the new order shows at once.
        if (AppDateUtils.isMonthFirstLocale()) {
            weekdaysPicker.setSundayFirstDay(true);
            weekdaysPicker.redrawDays();
        }

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text hides any earlier empty-title error and shows the clear button;
                // empty text hides the button. Whitespace counts as text here, but the save check
                // trims it.
                if (titleInput.getText() != null) {
                    if (!titleInput.getText().toString().isEmpty()) {
                        if (titleError) {
                            clearFieldError(titleInput);
                            errorEmptyReminderText.setVisibility(View.INVISIBLE);
                            titleError = false;
                        }

                        setClearButtonVisible(true);

                    } else {
                        setClearButtonVisible(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        customRepeatingDaysEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing a number clears that field's error and selects the custom days option if
                // needed. Clearing the field changes neither, so the option stays checked and a
                // save attempt flags it as empty.
                if (customRepeatingDaysEditText.getText() != null) {
                    if (!customRepeatingDaysEditText.getText().toString().isEmpty()) {

                        if (customDaysError) {
                            clearFieldError(customRepeatingDaysEditText);
                            errorEmptyCustomRepeatingDaysText.setVisibility(View.GONE);
                            customDaysError = false;
                        }

                        if (!customRepeatingDaysRadioButton.isChecked()) {
                            customRepeatingDaysRadioButton.callOnClick();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        customRepeatingHoursEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (customRepeatingHoursEditText.getText() != null) {
                    if (!customRepeatingHoursEditText.getText().toString().isEmpty()) {
                        if (customHoursError) {
                            clearFieldError(customRepeatingHoursEditText);
                            errorEmptyCustomRepeatingHoursText.setVisibility(View.GONE);
                            customHoursError = false;
                        }
                        // Same pattern as the custom days watcher: entering hours selects the
                        // custom hours option when it is not yet checked.
                        if (!customRepeatingHoursRadioButton.isChecked()) {
                            customRepeatingHoursRadioButton.callOnClick();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearInputButton.setOnClickListener((view) -> {
        	clearTitle(view);
        });
        repeatingRadioGroup.setOnRadioButtonClickListener(this);

        dateText.setOnClickListener((view) -> {
        	showDatePicker(themeTextColor, view);
        });
        timeText.setOnClickListener((view) -> {
        	showTimePicker(themeTextColor, view);
        });
        expandCollapseButton.setOnClickListener((view) -> {
        	toggleFurtherRepeatings(view);
        });
        weekdaysPicker.setOnWeekdaysChangeListener((view, clickedDayOfWeek, selectedDays) -> {
        	onWeekdaysChanged(view, clickedDayOfWeek, selectedDays);
        });

        // Only on a fresh start: the create button's label stays hidden until the shared-element
        // enter transition ends or is cancelled. After a recreation no transition runs, so the
        // label keeps its normal visibility.
        if (savedInstanceState == null) {
            TextView createReminderTextView = findViewById(R.id.button_create_reminder_textview);
            createReminderTextView.setVisibility(View.INVISIBLE);

            Transition transition = getWindow().getSharedElementEnterTransition();
            transition.addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    createReminderTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    createReminderTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }

        if (isEditing) {
            // The remaining setup only runs when editing and fills every input from the stored
            // reminder.
            setTitle(getString(R.string.activity_label_edit_reminder));

            titleInput.setText(reminder.getTitle());
            try {
                // Puts the cursor after the last character of the title; an
                // IndexOutOfBoundsException is reported and ignored, leaving the default cursor
                // position.
                titleInput.setSelection(titleInput.getText().length());
            } catch (IndexOutOfBoundsException e) {
            	Crashes.trackError(e);
                e.printStackTrace();
            }

            // Each stored repeating code is shown by clicking its radio button. Every option
            // except daily also expands the further-repeatings container so the selection is
            // visible; REPEAT_NEVER matches no branch and leaves no option selected.
            if (reminder.getRepeating() == Reminder.REPEAT_DAILY) {
                dailyRadioButton.callOnClick();

            } else if (reminder.getRepeating() == Reminder.REPEAT_WEEKLY) {
                weeklyRadioButton.callOnClick();
                expandFurtherRepeatings();

            } else if (reminder.getRepeating() == Reminder.REPEAT_MONTHLY) {
                expandFurtherRepeatings();
                monthlyRadioButton.callOnClick();

            } else if (reminder.getRepeating() == Reminder.REPEAT_QUARTERLY) {
                expandFurtherRepeatings();
                quarterlyRadioButton.callOnClick();

            } else if (reminder.getRepeating() == Reminder.REPEAT_SIX_MONTHLY) {
                expandFurtherRepeatings();
                sixMonthlyRadioButton.callOnClick();

            } else if (reminder.getRepeating() == Reminder.REPEAT_ANNUALLY) {
                expandFurtherRepeatings();
                annuallyRadioButton.callOnClick();

            } else if (reminder.getRepeating() == Reminder.REPEAT_CUSTOM_DAYS) {
                expandFurtherRepeatings();
                customRepeatingDaysRadioButton.callOnClick();
                // The text is set after the option is clicked, so the watcher finds the radio
                // already checked and does not click it a second time.
                customRepeatingDaysEditText.setText(String.valueOf(reminder.getCustomRepeatingDays()));

            } else if (reminder.getRepeating() == Reminder.REPEAT_DAY_CHOOSER) {
                expandFurtherRepeatings();
                dayChooserRadioButton.callOnClick();
                // Restores the saved weekdays into the picker; they are read back with
                // getSelectedDays on save.
                weekdaysPicker.setSelectedDays(reminder.getChosenRepeatingDays());

            } else if (reminder.getRepeating() == Reminder.REPEAT_CUSTOM_HOURS) {
                expandFurtherRepeatings();
                customRepeatingHoursRadioButton.callOnClick();
                customRepeatingHoursEditText.setText(String.valueOf(reminder.getCustomRepeatingHours()));

            }

            remindUntilAttendedCheckBox.setChecked(reminder.isRemindUntilAttended());

            LinearLayout deleteAndSaveButtonContainer = findViewById(R.id.delete_and_save_button_container);
            LinearLayout createReminderButton = findViewById(R.id.button_create_reminder);

            // Edit mode replaces the single create button with the delete-and-save pair;
            // onDeleteReminderClicked relies on this, because reminder is only set in edit mode.
            createReminderButton.setVisibility(View.GONE);
            deleteAndSaveButtonContainer.setVisibility(View.VISIBLE);
        }

        titleInput.requestFocus();
    }
    
    public void onCreateOrSaveReminderClicked(View view) {
        // Every check runs before the early return, so all errors show together instead of one per
        // tap.
        boolean isInputInvalid = false;

        String title = null;
        if (titleInput.getText() != null) {
            // The title is trimmed, so input made only of spaces counts as empty, and the trimmed
            // text is what gets stored.
            title = titleInput.getText().toString().trim();
        }
        if (title == null || title.isEmpty()) {
            isInputInvalid = true;
            markFieldInvalid(titleInput);
            errorEmptyReminderText.setVisibility(View.VISIBLE);
            titleError = true;
        }

        Calendar calendar = Calendar.getInstance();
        // set() does not touch the millisecond field, so the calendar keeps the milliseconds it
        // had from getInstance().
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        Calendar now = Calendar.getInstance();
        Calendar minuteFromNow = (Calendar) calendar.clone();
        minuteFromNow.add(Calendar.MINUTE, 1);

        // One minute of grace is allowed. With now at 10:05:30, picking 10:05 gives 10:06:00,
        // which is not before now, so it passes; picking 10:04 gives 10:05:00, which is before
        // now, so it is rejected.
        if (minuteFromNow.before(now)) {
            isInputInvalid = true;
            dateText.setTextColor(
                    ContextCompat.getColor(CreateReminderActivity.this, R.color.red));
            timeText.setTextColor(
                    ContextCompat.getColor(CreateReminderActivity.this, R.color.red));
            errorReminderInPastText.setVisibility(View.VISIBLE);
        }

        // Custom numbers are only checked for being empty here; the number itself is parsed and
        // mapped later.
        if (customRepeatingDaysRadioButton.isChecked()) {
            String customDays = null;
            if (customRepeatingDaysEditText.getText() != null) {
                customDays = customRepeatingDaysEditText.getText().toString();
            }
            if (customDays == null || customDays.isEmpty()) {
                isInputInvalid = true;
                markFieldInvalid(customRepeatingDaysEditText);
                errorEmptyCustomRepeatingDaysText.setVisibility(View.VISIBLE);
                customDaysError = true;
            }
        }
        
        if (dayChooserRadioButton.isChecked() && (weekdaysPicker.noDaySelected())) {
            isInputInvalid = true;
            errorNoDaysSelectedText.setVisibility(View.VISIBLE);
        }

        if (customRepeatingHoursRadioButton.isChecked()) {
            String customHours = null;
            if (customRepeatingHoursEditText.getText() != null) {
                customHours = customRepeatingHoursEditText.getText().toString();
            }
            if (customHours == null || customHours.isEmpty()) {
                isInputInvalid = true;
                markFieldInvalid(customRepeatingHoursEditText);
                errorEmptyCustomRepeatingHoursText.setVisibility(View.VISIBLE);
                customHoursError = true;
            }
        }

        if (isInputInvalid) {
        	return;
        }

        int id;
        // An edit keeps the existing id. A new id is the sum of the title and calendar hash codes;
        // int addition wraps on overflow, so the id can be negative.
        if (isEditing) {
            id = reminder.getId();

        } else {
            id = title.hashCode() + calendar.hashCode();
        }

        // 1 = no repeating, 2..10 = the repeating options in radio button order
        int repeating;
        // The first checked option in this order decides the code; with none checked the reminder
        // does not repeat.
        if (dailyRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_DAILY;
        } else if (weeklyRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_WEEKLY;
        } else if (monthlyRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_MONTHLY;
        } else if (quarterlyRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_QUARTERLY;
        } else if (sixMonthlyRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_SIX_MONTHLY;
        } else if (annuallyRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_ANNUALLY;
        } else if (customRepeatingDaysRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_CUSTOM_DAYS;
        } else if (dayChooserRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_DAY_CHOOSER;
        } else if (customRepeatingHoursRadioButton.isChecked()) {
            repeating = Reminder.REPEAT_CUSTOM_HOURS;
        } else {
            repeating = Reminder.REPEAT_NEVER;
        }

        Reminder newReminder = new Reminder(id, title, calendar, repeating, false, false);

        // Custom day counts that match a fixed option are stored as that option: 0 becomes
        // REPEAT_NEVER, 1 daily, 7 weekly, 365 annually. For example, 14 stays REPEAT_CUSTOM_DAYS
        // with customRepeatingDays 14.
        if (repeating == Reminder.REPEAT_CUSTOM_DAYS) {
            try {
                int customDays = Integer.parseInt(customRepeatingDaysEditText.getText().toString());
                if (customDays == 0) {
                    newReminder.setRepeating(Reminder.REPEAT_NEVER);

                } else if (customDays == 1) {
                    newReminder.setRepeating(Reminder.REPEAT_DAILY);

                } else if (customDays == 7) {
                    newReminder.setRepeating(Reminder.REPEAT_WEEKLY);

                } else if (customDays == 365) {
                    newReminder.setRepeating(Reminder.REPEAT_ANNUALLY);

                } else {
                    newReminder.setCustomRepeatingDays(customDays);
                }

            } catch (NumberFormatException e) {
                newReminder.setCustomRepeatingDays(0);
                newReminder.setRepeating(Reminder.REPEAT_NEVER);
                Crashes.trackError(e);
                e.printStackTrace();
            }

        } else if (repeating == Reminder.REPEAT_DAY_CHOOSER) {
            newReminder.setChosenRepeatingDays(weekdaysPicker.getSelectedDays());
        
        } else if (repeating == Reminder.REPEAT_CUSTOM_HOURS) {
            try {
                int customHours = Integer.parseInt(customRepeatingHoursEditText.getText().toString());
                // Hours map the same way: 0 becomes REPEAT_NEVER and 24 becomes daily; any other
                // value, such as 6, stays REPEAT_CUSTOM_HOURS with that count. A parse failure
                // falls back to not repeating, as for days.
                if (customHours == 0) {
                    newReminder.setRepeating(Reminder.REPEAT_NEVER);

                } else if (customHours == 24) {
                    newReminder.setRepeating(Reminder.REPEAT_DAILY);

                } else {
                    newReminder.setCustomRepeatingHours(customHours);
                }

            } catch (NumberFormatException e) {
                newReminder.setCustomRepeatingHours(0);
                newReminder.setRepeating(Reminder.REPEAT_NEVER);
                Crashes.trackError(e);
                e.printStackTrace();
            }
        }

        newReminder.setRemindUntilAttended(remindUntilAttendedCheckBox.isChecked());

        Intent intent = new Intent();
        intent.putExtra("EXTRA_REMINDER_RESULT_PARCELABLE", newReminder);

        // The result code tells the receiver whether this reminder replaces an existing one (400)
        // or is new (300).
        if (isEditing) {
            setResult(400, intent);
        } else {
            setResult(300, intent);
        }

        // The keyboard is hidden while the title field still has a window token, then the screen
        // closes with the same fade as a delete.
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    public void onDeleteReminderClicked(View view) {
    	hideKeyboard();
        // The dialog wording depends on whether the stored reminder recurs; nothing is deleted
        // until its positive button is tapped.
        showDeleteConfirmDialog(reminder.isRecurring());
    }

    @Override
    protected void onDestroy() {
    	// The null check covers a destroy that happens before onCreate assigned the group;
    	// release() is the group's own cleanup.
    	if (repeatingRadioGroup != null) {
    		repeatingRadioGroup.release();
    	}
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
        	// The toolbar up button behaves like back: the keyboard is hidden and the activity
        	// finishes without a result.
        	hideKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The loaded reminder and the picked date and time are saved. The other field values come
        // back from the views' own saved state.
        if (reminder != null) {
            savedInstanceState.putParcelable("SAVE_INSTANCE_REMINDER_PARCELABLE", reminder);
        }
        savedInstanceState.putInt("SAVE_INSTANCE_YEAR", year);
        savedInstanceState.putInt("SAVE_INSTANCE_MONTH", month);
        savedInstanceState.putInt("SAVE_INSTANCE_DAY_OF_MONTH", dayOfMonth);
        savedInstanceState.putInt("SAVE_INSTANCE_HOUR_OF_DAY", hourOfDay);
        savedInstanceState.putInt("SAVE_INSTANCE_MINUTE", minute);
        // The superclass call comes after the puts and also saves the views' own state into the
        // same bundle.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // This runs on every start, not only after onCreate. Only while the date and time fields
        // are still unset (year 0) does it fill them from the reminder's calendar, or with the
        // current time for a new reminder; a value picked earlier or restored from the saved
        // state is kept when the activity comes back to the foreground.
        super.onStart();
        Calendar cal;
        if (isEditing) {
            cal = reminder.getCalendar();

        } else {
            cal = Calendar.getInstance();
        }
        // After a save-and-restore the restored year is non-zero, so this block is skipped and the
        // restored values stay.
        if (year == 0) {
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

            hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
        }

        // The labels are redrawn from the fields on every start, whether or not this block changed
        // them.
        updateDateText();
        updateTimeText();
    }

}
