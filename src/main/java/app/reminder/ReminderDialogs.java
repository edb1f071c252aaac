/*
 * Builds the main activity's dialogs: a delete confirmation, a help dialog and a detail dialog for
 * one reminder. The detail dialog's buttons go to private handlers that dismiss it first and then
 * call the activity to edit, snooze, acknowledge or delete; deleting a recurring reminder goes
 * through the confirmation dialog instead. The detail dialog's icon replays on a timer that stops
 * once the dialog is no longer showing.
 */
package app.reminder;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import at.mdroid.reminder.MainActivity;
import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;
import at.mdroid.reminder.views.DialogButtonView;

import app.drawable.AnimatedIconDrawable;
import app.factory.IconDrawableFactory;

import androidx.appcompat.content.res.AppCompatResources;

import tarek360.animated.icons.AnimatedIconView;

/**
 * Provides the dialogs shown by {@link MainActivity}.
 */
public class ReminderDialogs {

    private final MainActivity activity;
    private final LayoutInflater inflater;

    /**
     * The inflater is taken once from the activity and reused for every dialog layout.
     */
    public ReminderDialogs(final MainActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    private static void closeDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Each handler dismisses first, so the detail dialog does not remain on screen behind whatever
     * the activity shows next.
     */
    private void onEditClicked(AlertDialog dialog, Reminder reminder, View view) {
        dialog.dismiss();
        activity.editReminder(reminder, null);
    }

    private void onAcknowledgeClicked(AlertDialog dialog, Reminder reminder, View view) {
        dialog.dismiss();
        activity.acknowledgeReminder(reminder.getId());
    }

    private void onSnoozeClicked(AlertDialog dialog, Reminder reminder, View view) {
        dialog.dismiss();
        activity.snoozeReminder(reminder);
    }

    private void onDeleteClicked(AlertDialog dialog, Reminder reminder, View view) {
        dialog.dismiss();
        // Only recurring reminders ask for confirmation; a one-off reminder is removed by id at
        // once.
        if (reminder.isRecurring()) showDeleteConfirmation(reminder.getId());
        else activity.removeReminderById(reminder.getId());
    }

    /**
     * Only the id is captured, so the positive button removes whichever entry holds that id at
     * click time.
     */
    public void showDeleteConfirmation(final int reminderId) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_delete_title))
                .setMessage(activity.getString(R.string.dialog_delete_message))
                .setPositiveButton(activity.getString(R.string.dialog_delete_button_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        activity.removeReminderById(reminderId);
                        di.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_delete_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.help_title);
        builder.setView(inflater.inflate(R.layout.dialog_help, null));
        builder.setPositiveButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int i) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // tint the positive button with the theme color
            final int color = ContextCompat.getColor(activity, AppDateUtils.resolveThemeAttribute(activity.getTheme(), R.attr.theme_color));
            // The dialog's buttons are only reachable after it is shown, so the tint is applied in
            // an on-show listener rather than right after create.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface di) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                }
            });
        }
        dialog.show();
    }

    public void showReminderDialog(final Reminder reminder) {
        // A null reminder shows no dialog.
        if (reminder == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = inflater.inflate(R.layout.dialog_reminder, null);
        builder.setView(view);

        // The dialog is created before any listener so the lambdas below can capture it and
        // dismiss it.
        AlertDialog dialog = builder.create();

        final AnimatedIconView animatedIconView = view.findViewById(R.id.animatedIconView);

        // The factory returns a new drawable each call, so every detail dialog has its own
        // animator.
        AnimatedIconDrawable drawable = IconDrawableFactory.createIconDrawable().setSpeed(0);
        animatedIconView.setAnimatedIcon(drawable);

        // The repeat description is filled in and made visible only for repeating reminders.
        if (reminder.getRepeating() != Reminder.REPEAT_NEVER) {
            TextView repeatingText = view.findViewById(R.id.dialog_repeating);
            repeatingText.setText(ReminderUtils.describeRepeating(activity, reminder));
            repeatingText.setVisibility(View.VISIBLE);
        }

        TextView titleField = view.findViewById(R.id.dialog_title);
        // The scrolling movement method lets a long title scroll inside its text view.
        titleField.setMovementMethod(new ScrollingMovementMethod());
        titleField.setText(reminder.getTitle());

        DialogButtonView buttonEdit = view.findViewById(R.id.dialog_button_edit);
        DialogButtonView buttonSnooze = view.findViewById(R.id.dialog_button_snooze);
        DialogButtonView buttonDelete = view.findViewById(R.id.dialog_button_delete);
        ImageView closeButton = view.findViewById(R.id.dialog_button_close_window);

        closeButton.setOnClickListener(v -> closeDialog(dialog, v));
        buttonEdit.setOnClickListener(v -> onEditClicked(dialog, reminder, v));
        // For remind-until-attended reminders the snooze button is repurposed with the acknowledge
        // icon, label and action.
        if (reminder.isRemindUntilAttended()) {
            buttonSnooze.setImage(AppCompatResources.getDrawable(activity, R.drawable.ic_acknowledge));
            buttonSnooze.setText(activity.getString(R.string.dialog_button_acknowledge));
            buttonSnooze.setOnClickListener(v -> onAcknowledgeClicked(dialog, reminder, v));
        } else {
            buttonSnooze.setOnClickListener(v -> onSnoozeClicked(dialog, reminder, v));
        }
        buttonDelete.setOnClickListener(v -> onDeleteClicked(dialog, reminder, v));

        // Showing the dialog before posting the timer means the first isShowing check finds it
        // visible.
        dialog.show();

        // The no-argument Handler binds to the calling thread's looper, so each run happens on the
        // thread that showed the dialog.
        final Handler handler = new Handler();

        // Both values are milliseconds for postDelayed.
        final int delay = 1500;
        final int repeat = 4000;

        // The runnable reposts itself: the icon animates at 1.5 s, then at 5.5 s, 9.5 s and so on,
        // until the dialog is dismissed or its activity is destroyed.
        handler.postDelayed(new Runnable() {
            public void run() {
                // This check is the only thing that ends the chain; no callback is ever removed,
                // so a run after dismissal returns without reposting.
                if (!dialog.isShowing() || activity.isDestroyed()) return;
                animatedIconView.startAnimation();
                handler.postDelayed(this, repeat);
            }
        }, delay);
    }
}
