/*
 * Settings screen for snooze length, theme colour, the notification sound (below API 26), battery
 * and alarm-clock options, and importing or exporting reminders as JSON text. onCreate reads the
 * caller's reminders JSON and stored preferences, wires the views and builds the document intents.
 * The sound picker, import and export round trips come back through onActivityResult, which tells
 * them apart by request code. Theme changes go through App.selectedColor and recreate(). Snooze
 * and import results stay in fields until finishWithResult, reached from both back and the up
 * button, saves the snooze value and reports theme, import and alarm-clock changes to the caller.
 */
package at.mdroid.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import app.reminder.FileUtils;
import app.reminder.ReminderPreferences;
import app.reminder.AppDateUtils;

import com.google.gson.reflect.TypeToken;
import androidx.core.text.HtmlCompat;
import app.ui.BaseActivity;

public class SettingsActivity extends BaseActivity {
    /**
     * Result extra: true when App.selectedColor differs from App.initialThemeColor.
     */
    private static final String EXTRA_THEME_CHANGED = "EXTRA_THEME_CHANGED";
    /**
     * Result extra carrying the raw JSON of an accepted import, or null when no file was accepted.
     */
    private static final String EXTRA_IMPORTED_REMINDERS_AS_STRING = "EXTRA_IMPORTED_REMINDERS_AS_STRING";
    /**
     * Input extra with the caller's current reminders as JSON; its presence enables export and
     * makes import ask before overwriting.
     */
    private static final String EXTRA_REMINDERS_FOR_SETTINGS_AS_STRING = "EXTRA_REMINDERS_FOR_SETTINGS_AS_STRING";
    /**
     * Result extra: true when the alarm-clock setting ends in a different state than when the
     * screen opened.
     */
    private static final String EXTRA_ALARM_CLOCK_MODE_CHANGED = "EXTRA_ALARM_CLOCK_MODE_CHANGED";

    /**
     * onActivityResult routes each of the three round trips by these distinct request codes.
     */
    private static final int RINGTONE_PICKER_REQUEST_CODE = 111;
    private static final int REQUEST_CODE_IMPORT_REMINDERS = 333;
    private static final int REQUEST_CODE_EXPORT_REMINDERS = 222;

    /**
     * Null when the caller sent no reminders; export is then disabled and imports are accepted
     * without the overwrite dialog.
     */
    private String remindersForSettings;
    /**
     * Current sound, handed to the picker as its preselected entry; only set below API 26.
     */
    private Uri ringtoneUri;
    private TextView notificationSoundText;
    /**
     * Check-mark views for the ten theme colours; showSelectedColorIndicator shows the one
     * matching App.selectedColor.
     */
    private ImageView yellowSelected;
    private ImageView greenSelected;
    private ImageView pinkSelected;
    private ImageView purpleSelected;
    private ImageView blueSelected;
    private ImageView yellowLightSelected;
    private ImageView greenLightSelected;
    private ImageView pinkLightSelected;
    private ImageView purpleLightIndicator;
    private ImageView blueLightIndicator;
    private Intent exportIntent;
    private Intent importIntent;
    /**
     * JSON text of an accepted import, passed back on finish; cleared at the start of every
     * successful import result.
     */
    private String importedRemindersJson;
    private TextView snoozeDurationText;
    /**
     * Read from preferences in onCreate and compared with snoozeDuration, so finishWithResult
     * writes only when the value changed.
     */
    private int initialSnoozeDuration;
    private int snoozeDuration;
    private SwitchCompat batteryOptimizationSwitch;
    private PowerManager powerManager;
    /**
     * True when some activity handles the battery-optimisation settings action; it gates both the
     * switch setup and the resync in onStart.
     */
    private boolean batteryOptimizationSupported;
    private SwitchCompat alarmClockSwitch;
    /**
     * Below API 23 both flags keep their default false, so the reported changed flag is then
     * false.
     */
    private boolean alarmClockModeDisabled;
    private boolean initialAlarmClockModeDisabled;

    private void onNotificationSoundTextClicked(View view) {
        launchRingtonePicker();
    }

    /**
     * The view argument only fits the click-listener shape; the switch's own toggle on click is
     * replaced by the real state in onStart when the user returns.
     */
    private void launchBatterySettings(Intent intent, View view) {
        startActivity(intent);
    }

    /**
     * Written to preferences at once, unlike snooze; a checked switch means alarm-clock mode is
     * on, so the stored flag is its inverse.
     */
    private void onAlarmClockSwitchToggled(View view) {
        alarmClockModeDisabled = !alarmClockSwitch.isChecked();
        ReminderPreferences.getInstance().setAlarmClockModeDisabled(this, alarmClockModeDisabled);
    }

    /**
     * Positive action of the overwrite dialog; it accepts the file by storing its raw text, the
     * same as an import with no existing reminders. The dialog arguments are unused.
     */
    private void confirmOverwriteImport(String fileContent, DialogInterface dialogInterface, int i) {
        importedRemindersJson = fileContent;
        Toast.makeText(this, getString(R.string.file_imported), Toast.LENGTH_LONG).show();
    }

    /**
     * Requests a notification-type sound; the pick returns to onActivityResult under
     * RINGTONE_PICKER_REQUEST_CODE.
     */
    private void launchRingtonePicker() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.choose_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
        startActivityForResult(intent, RINGTONE_PICKER_REQUEST_CODE);
    }

    /**
     * Never hides an indicator; each call only makes visible the marker for App.selectedColor.
     */
    private void showSelectedColorIndicator() {
        switch (App.selectedColor) {
            case YELLOW:
                yellowSelected.setVisibility(View.VISIBLE);
                break;
            case GREEN:
                greenSelected.setVisibility(View.VISIBLE);
                break;
            case PINK:
                pinkSelected.setVisibility(View.VISIBLE);
                break;
            case PURPLE:
                purpleSelected.setVisibility(View.VISIBLE);
                break;
            case BLUE:
                blueSelected.setVisibility(View.VISIBLE);
                break;
            case YELLOW_LIGHT:
                yellowLightSelected.setVisibility(View.VISIBLE);
                break;
            case GREEN_LIGHT:
                greenLightSelected.setVisibility(View.VISIBLE);
                break;
            case PINK_LIGHT:
                pinkLightSelected.setVisibility(View.VISIBLE);
                break;
            case PURPLE_LIGHT:
                purpleLightIndicator.setVisibility(View.VISIBLE);
                break;
            case BLUE_LIGHT:
                blueLightIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The snooze value is persisted only here. Example: opened at 10 and slid to 20, then left: 20
     * is written; slid back to 10 before leaving: nothing is written. The import extra stays null
     * unless a file was accepted.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        if (initialSnoozeDuration != snoozeDuration) {
            ReminderPreferences.getInstance().setSnoozeDuration(this, snoozeDuration);
        }
        resultIntent.putExtra(EXTRA_THEME_CHANGED, (App.initialThemeColor != App.selectedColor));
        resultIntent.putExtra(EXTRA_IMPORTED_REMINDERS_AS_STRING, importedRemindersJson);
        resultIntent.putExtra(EXTRA_ALARM_CLOCK_MODE_CHANGED, (initialAlarmClockModeDisabled != alarmClockModeDisabled));
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Shows the sound's display title; a null Ringtone or any exception falls back to the
     * choose_sound label, and the exception is reported to App Center Crashes.
     */
    private void updateSoundTitle(Uri soundUri) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
            if (ringtone != null) {
                notificationSoundText.setText(ringtone.getTitle(this));
            } else {
                notificationSoundText.setText(R.string.choose_sound);
            }
        } catch (Exception e) {
            Crashes.trackError(e);
            e.printStackTrace();
            notificationSoundText.setText(R.string.choose_sound);
        }
    }

    /**
     * Cancel has no listener, so it only dismisses, and importedRemindersJson stays null from the
     * reset in onActivityResult.
     */
    private void showOverwriteDialog(String fileContent) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.overwrite_title)
                .setMessage(R.string.overwrite_message)
                .setPositiveButton(R.string.overwrite_ok, (dialogInterface, i) -> confirmOverwriteImport(fileContent, dialogInterface, i))
                .setNegativeButton(R.string.overwrite_cancel, null)
                .create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK && requestCode == RINGTONE_PICKER_REQUEST_CODE) {
            Uri soundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (soundUri != null) {
                // file: URIs are rejected on API 24 and 25
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && soundUri.toString().contains("file:")) {
                    Toast.makeText(this, getString(R.string.invalid_sound_file), Toast.LENGTH_LONG).show();
                    return;
                }
                // A file: URI rejected above returns before the title, field and preference are
                // touched; otherwise the field keeps the choice preselected for the next picker
                // launch.
                updateSoundTitle(soundUri);
                ringtoneUri = soundUri;
                ReminderPreferences.getInstance().setNotificationSound(this, soundUri);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMPORT_REMINDERS) {
            // Clearing first means a later import that fails, is empty or has its overwrite
            // cancelled also drops an earlier accepted one.
            importedRemindersJson = null;
            ArrayList<Reminder> importedReminders = null;
            if (data != null) {
                Gson jsonHelper = new Gson();
                String fileContent = FileUtils.readTextFile(this, data.getData());
                if (fileContent != null) {
                    try {
                        // Parsed only to validate the file and test for emptiness; the caller
                        // receives the unparsed fileContent, not this list.
                        importedReminders = jsonHelper.fromJson(fileContent, new TypeToken<List<Reminder>>() {}.getType());
                    } catch (JsonSyntaxException jsonException) {
                        Toast.makeText(this, R.string.invalid_file, Toast.LENGTH_LONG).show();
                        Crashes.trackError(jsonException);
                        jsonException.printStackTrace();
                    }
                }
                // A null list, from an unreadable file or a failed parse, ends here with no
                // message beyond the syntax-error toast.
                if (importedReminders != null) {
                    if (importedReminders.isEmpty()) {
                        Toast.makeText(this, getString(R.string.empty_file), Toast.LENGTH_LONG).show();
                    } else if (remindersForSettings != null) {
                        showOverwriteDialog(fileContent);
                    } else {
                        importedRemindersJson = fileContent;
                        Toast.makeText(this, getString(R.string.file_imported), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EXPORT_REMINDERS) {
            if (data != null) {
                // Writes the caller's JSON unchanged; the export button is disabled when it is
                // null.
                if (FileUtils.writeTextFile(this, data.getData(), remindersForSettings)) {
                    Toast.makeText(this, getString(R.string.file_saved), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.file_save_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.file_save_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with the change flags instead of a plain finish.
        finishWithResult();
    }

    public void onColorChooserBlueClicked(View view) {
        // Each colour handler does nothing when that colour is already selected, avoiding a
        // needless recreate.
        if (App.selectedColor != App.ThemeColor.BLUE) {
            App.selectedColor = App.ThemeColor.BLUE;
            // App.selectedColor is static, so it survives recreate(). The new activity applies it
            // in onCreate through AppDateUtils.applyTheme, and showSelectedColorIndicator marks it
            // on fresh views.
            recreate();
        }
    }

    public void onColorChooserBlueLightClicked(View view) {
        if (App.selectedColor != App.ThemeColor.BLUE_LIGHT) {
            App.selectedColor = App.ThemeColor.BLUE_LIGHT;
            recreate();
        }
    }

    public void onColorChooserGreenClicked(View view) {
        if (App.selectedColor != App.ThemeColor.GREEN) {
            App.selectedColor = App.ThemeColor.GREEN;
            recreate();
        }
    }

    public void onColorChooserGreenLightClicked(View view) {
        if (App.selectedColor != App.ThemeColor.GREEN_LIGHT) {
            App.selectedColor = App.ThemeColor.GREEN_LIGHT;
            recreate();
        }
    }

    public void onColorChooserPinkClicked(View view) {
        if (App.selectedColor != App.ThemeColor.PINK) {
            App.selectedColor = App.ThemeColor.PINK;
            recreate();
        }
    }

    public void onColorChooserPinkLightClicked(View view) {
        if (App.selectedColor != App.ThemeColor.PINK_LIGHT) {
            App.selectedColor = App.ThemeColor.PINK_LIGHT;
            recreate();
        }
    }

    public void onColorChooserPurpleClicked(View view) {
        if (App.selectedColor != App.ThemeColor.PURPLE) {
            App.selectedColor = App.ThemeColor.PURPLE;
            recreate();
        }
    }

    public void onColorChooserPurpleLightClicked(View view) {
        if (App.selectedColor != App.ThemeColor.PURPLE_LIGHT) {
            App.selectedColor = App.ThemeColor.PURPLE_LIGHT;
            recreate();
        }
    }

    public void onColorChooserYellowClicked(View view) {
        if (App.selectedColor != App.ThemeColor.YELLOW) {
            App.selectedColor = App.ThemeColor.YELLOW;
            recreate();
        }
    }

    public void onColorChooserYellowLightClicked(View view) {
        if (App.selectedColor != App.ThemeColor.YELLOW_LIGHT) {
            App.selectedColor = App.ThemeColor.YELLOW_LIGHT;
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the views inflated next use
        // App.selectedColor.
        AppDateUtils.applyTheme(this);
        setContentView(R.layout.activity_settings);
        LinearLayout rateContainer;
        TextView privacyPolicyText;
        PackageManager packageManager = getPackageManager();
        if (getIntent() != null) {
            remindersForSettings = getIntent().getStringExtra(EXTRA_REMINDERS_FOR_SETTINGS_AS_STRING);
        }
        initialSnoozeDuration = ReminderPreferences.getInstance().getSnoozeDuration(this);
        snoozeDuration = initialSnoozeDuration;
        SeekBar snoozeSeekbar = findViewById(R.id.snoozeDurationSeekbar);
        snoozeDurationText = findViewById(R.id.snoozeDurationTextview);
        // The listener field is set when the object is built, so it is non-null here; it ignores
        // the setProgress call below because fromUser is false.
        snoozeSeekbar.setOnSeekBarChangeListener(snoozeSeekbarChangeListener);
        // Progress is duration minus 5, the inverse of the listener's mapping: a stored 15 gives
        // progress 10, which maps back to 10/5*5+5 = 15.
        snoozeSeekbar.setProgress(initialSnoozeDuration - 5);
        snoozeDurationText.setText(getString(R.string.snooze_duration_text, initialSnoozeDuration));
        // Below API 26 the notification-settings block is hidden and the in-app sound picker is
        // shown instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LinearLayout notificationSettingsContainer;
            LinearLayout notificationSoundContainer = findViewById(R.id.notification_sound_container);
            notificationSettingsContainer = findViewById(R.id.notification_settings_container);
            notificationSettingsContainer.setVisibility(View.GONE);
            notificationSoundContainer.setVisibility(View.VISIBLE);
            notificationSoundText = findViewById(R.id.currentNotificationSoundTextView);
            notificationSoundText.setOnClickListener(this::onNotificationSoundTextClicked);
            Uri notificationSoundUri = ReminderPreferences.getInstance().getNotificationSound(this);
            // With no saved choice, fall back to the system default notification sound; on
            // SecurityException the URI stays null and updateSoundTitle is still called with it.
            if (notificationSoundUri == null) {
                try {
                    notificationSoundUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                } catch (SecurityException e) {
                    Crashes.trackError(e);
                    e.printStackTrace();
                }
            }
            ringtoneUri = notificationSoundUri;
            updateSoundTitle(notificationSoundUri);
        }
        yellowSelected = findViewById(R.id.color_chooser_yellow_selected);
        greenSelected = findViewById(R.id.color_chooser_green_selected);
        pinkSelected = findViewById(R.id.color_chooser_pink_selected);
        purpleSelected = findViewById(R.id.color_chooser_purple_selected);
        blueSelected = findViewById(R.id.color_chooser_blue_selected);
        yellowLightSelected = findViewById(R.id.color_chooser_yellow_light_selected);
        greenLightSelected = findViewById(R.id.color_chooser_green_light_selected);
        pinkLightSelected = findViewById(R.id.color_chooser_pink_light_selected);
        purpleLightIndicator = findViewById(R.id.color_chooser_purple_light_selected);
        blueLightIndicator = findViewById(R.id.color_chooser_blue_light_selected);
        showSelectedColorIndicator();
        // No reminders from the caller: the export button is disabled and labelled as having
        // nothing to export.
        if (remindersForSettings == null) {
            LinearLayout exportRemindersButton = findViewById(R.id.settings_export_button);
            TextView exportRemindersButtonText = findViewById(R.id.settings_export_button_text);
            exportRemindersButton.setEnabled(false);
            exportRemindersButtonText.setText(R.string.no_reminders_to_export);
        }
        // Battery and alarm-clock options need API 23; below that their container keeps its layout
        // visibility and the related fields keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent batteryOptimizationIntent;
            ConstraintLayout batteryOptimizationLayout = findViewById(R.id.improve_accuracy_container);
            batteryOptimizationSwitch = findViewById(R.id.improve_accuracy_battery_switch);
            batteryOptimizationIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            // resolveActivity returns null when no installed activity handles the action.
            batteryOptimizationSupported = !(batteryOptimizationIntent.resolveActivity(packageManager) == null);
            if (batteryOptimizationSupported) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Clicking opens the system settings rather than changing anything here; onStart
                // reads the real exemption when the user comes back.
                batteryOptimizationSwitch.setOnClickListener(view -> launchBatterySettings(batteryOptimizationIntent, view));
            } else {
                batteryOptimizationSwitch.setEnabled(false);
                batteryOptimizationSwitch.setChecked(false);
                TextView batteryOptimizationSubtitle = findViewById(R.id.improve_accuracy_battery_subtitle);
                batteryOptimizationSubtitle.setText(R.string.battery_optimization_description_disabled);
            }
            alarmClockSwitch = findViewById(R.id.improve_accuracy_alarm_clock_switch);
            alarmClockModeDisabled = ReminderPreferences.getInstance().isAlarmClockModeDisabled(this);
            initialAlarmClockModeDisabled = alarmClockModeDisabled;
            // The switch shows alarm-clock mode as on when the stored disabled flag is false.
            alarmClockSwitch.setChecked(!alarmClockModeDisabled);
            alarmClockSwitch.setOnClickListener(this::onAlarmClockSwitchToggled);
            batteryOptimizationLayout.setVisibility(View.VISIBLE);
        }
        rateContainer = findViewById(R.id.reminder_plus_container);
        // The rate section is hidden unconditionally.
        rateContainer.setVisibility(View.GONE);
        privacyPolicyText = findViewById(R.id.privacy_policy_text);
        // LinkMovementMethod makes the HTML anchor in this text clickable.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyText.setText(HtmlCompat.fromHtml("Version 2.7.3" + " - <a href=\"https://policy.example/privacy\">Privacy policy</a>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        // ACTION_CREATE_DOCUMENT lets the user pick where to save a JSON file under a suggested
        // name; ACTION_GET_CONTENT below lets them pick one to read.
        exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
        exportIntent.setType("application/json");
        exportIntent.putExtra(Intent.EXTRA_TITLE, "SimpleReminder");
        importIntent = new Intent(Intent.ACTION_GET_CONTENT);
        importIntent.addCategory(Intent.CATEGORY_OPENABLE);
        importIntent.setType("application/json");
        // If either intent cannot be resolved the whole import and export section is hidden, so
        // neither button can launch an unhandled intent.
        if ((exportIntent.resolveActivity(packageManager) == null) || (importIntent.resolveActivity(packageManager) == null)) {
            LinearLayout importExportContainer = findViewById(R.id.export_import_reminders_container);
            importExportContainer.setVisibility(View.GONE);
        }
    }

    public void onEditNotificationSettingsClicked(View view) {
        // Does nothing below API 26, where onCreate hides this option; otherwise opens the system
        // page for the channel with id "Reminders".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Reminders");
            startActivity(intent);
        }
    }

    public void onExportRemindersClicked(View view) {
        // Reachable only with reminders present, since onCreate disables the button when
        // remindersForSettings is null.
        startActivityForResult(exportIntent, REQUEST_CODE_EXPORT_REMINDERS);
    }

    public void onGooglePlayButtonClicked(View view) {
        // Targets this package name with ".plus" appended; the market: scheme is tried first, then
        // the web listing, and if neither resolves the error is only logged.
        final String appPackageName = getPackageName() + ".plus";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException exception) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                Crashes.trackError(anfe);
                anfe.printStackTrace();
            }
        }
    }

    public void onImportRemindersClicked(View view) {
        startActivityForResult(importIntent, REQUEST_CODE_IMPORT_REMINDERS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves through the same path as back, so changes are reported to the
        // caller.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and on every return to this screen, so the switch mirrors
        // whether the package is currently exempt from battery optimisation; the null checks cover
        // devices where onCreate set neither field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && batteryOptimizationSwitch != null && powerManager != null && batteryOptimizationSupported) {
            batteryOptimizationSwitch.setChecked(powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName()));
        }
    }

    /**
     * Maps seekbar progress to a snooze duration in steps of 5, offset by 5 to match onCreate's
     * setProgress.
     */
    private SeekBar.OnSeekBarChangeListener snoozeSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the value, so onCreate's setProgress leaves snoozeDuration at
            // the stored value.
            if (fromUser) {
                // Snap to multiples of 5, starting at 5
                int value = progress / 5 * 5 + 5;
                // Example: progress 12 gives 12/5*5+5 = 15, and progress 10 to 14 all give 15; the
                // value stays in memory until finishWithResult saves it.
                snoozeDuration = value;
                snoozeDurationText.setText(getString(R.string.snooze_duration_text, value));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };
}
