/*
 * Shows a shared list of reminders in a RecyclerView as header rows, active cards or disabled
 * cards. getItemViewType picks the kind from each reminder's flags, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it in. Taps and long presses on a card go back
 * to the activity, which edits the reminder or toggles whether it is enabled. The list is held by
 * reference, so whoever changes it must also notify the adapter.
 */
package at.mdroid.reminder.recyclerView;

import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.MainActivity;
import at.mdroid.reminder.models.Reminder;
import at.mdroid.reminder.plus.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.reminder.ReminderUtils;
import app.reminder.AppDateUtils;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the caller passed in, so list positions are the positions on screen.
     */
    private final ArrayList<Reminder> reminders;
    private final MainActivity activity;

    public ReminderAdapter(MainActivity activity , ArrayList<Reminder> reminders) {
        this.activity = activity;
        this.reminders = reminders;
    }

    private void onReminderClick(Reminder reminder, View v) {
        activity.editReminder(reminder, v);
    }

    /**
     * Returning true consumes the long press, so it does not also count as a click.
     */
    private boolean onReminderLongClick(Reminder reminder, View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        activity.toggleReminderEnabled(reminder);
        return true;
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    // view types: 0 = active card, 2 = disabled card, 4 = header
    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so a header that is also disabled still gets type 4.
        Reminder reminder = reminders.get(position);
        if (reminder.isHeader()) {
            return 4;
        } else if (reminder.isDisabled()) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Reminder reminder = reminders.get(i);
        // Both card layouts use ReminderViewHolder, so one cast covers every type other than 4.
        if (viewHolder.getItemViewType() != 4) {
            ReminderViewHolder cvVH = (ReminderViewHolder) viewHolder;
            cvVH.cardTitle.setText(reminder.getTitle());
            // Only enabled cards get their icon set here; a disabled card keeps the icon from its
            // layout.
            if (!reminder.isDisabled()) {
                if (Reminder.CATEGORY_PAST == reminder.getCategory()) {
                    cvVH.cardImage.setImageResource(R.drawable.ic_reminder_past);
                } else {
                    cvVH.cardImage.setImageResource(R.drawable.ic_reminder);
                }
            }
            // Each branch below sets both the text and the visibility, because holders are
            // recycled and anything left unset would still show the previous reminder's values.
            if (reminder.getCalendar() != null) {
                cvVH.cardDate.setText(AppDateUtils.formatDate(activity, reminder.getCalendar()));
                cvVH.cardTime.setText(AppDateUtils.formatTime(activity, reminder.getCalendar().get(Calendar.HOUR_OF_DAY), reminder.getCalendar().get(Calendar.MINUTE)));
            } else {
                cvVH.cardDate.setText("");
                cvVH.cardTime.setText("");
            }
            if (reminder.getRepeating() != Reminder.REPEAT_NEVER) {
                cvVH.cardRepeating.setText(ReminderUtils.describeRepeating(activity, reminder));
                cvVH.cardRepeatingImage.setVisibility(View.VISIBLE);
                cvVH.cardRepeating.setVisibility(View.VISIBLE);
            } else {
                cvVH.cardRepeatingImage.setVisibility(View.GONE);
                cvVH.cardRepeating.setVisibility(View.GONE);
            }
            if (reminder.isRemindUntilAttended()) {
                cvVH.cardUntilAttendedImageView.setVisibility(View.VISIBLE);
                cvVH.cardUntilAttendedTextView.setVisibility(View.VISIBLE);
            } else {
                cvVH.cardUntilAttendedImageView.setVisibility(View.GONE);
                cvVH.cardUntilAttendedTextView.setVisibility(View.GONE);
            }

            // Only upcoming reminders show a day count: 1 day or less shows the tomorrow text, and
            // 3 days shows x_days formatted with 3. INVISIBLE, unlike GONE, keeps the indicator's
            // space in the layout.
            if (Reminder.CATEGORY_UPCOMING == reminder.getCategory()) {
                int daysFromToday = AppDateUtils.daysFromToday(reminder.getCalendar());
                if (daysFromToday <= 1) {
                    cvVH.cardDaysIndicatorText.setText(activity.getString(R.string.tomorrow));
                } else {
                    cvVH.cardDaysIndicatorText.setText(activity.getString(R.string.x_days, daysFromToday));
                }
                cvVH.cardDaysIndicatorText.setVisibility(View.VISIBLE);
                cvVH.cardDaysIndicatorView.setVisibility(View.VISIBLE);
            } else {
                cvVH.cardDaysIndicatorText.setVisibility(View.INVISIBLE);
                cvVH.cardDaysIndicatorView.setVisibility(View.INVISIBLE);
            }
            // Listeners are attached again on every bind so that they capture the reminder now at
            // this position, not one from an earlier use of this recycled holder.
            cvVH.cardView.setOnClickListener((v) -> onReminderClick(reminder, v));
            cvVH.cardView.setOnLongClickListener((v) -> onReminderLongClick(reminder, v));
        } else {
            final HeaderViewHolder headerVH = (HeaderViewHolder) viewHolder;
            headerVH.headerTextView.setText(reminder.getTitle());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 0 and 2 differ only in layout; every other type builds a header holder.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card, viewGroup, false);
            return new ReminderViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_disabled, viewGroup, false);
            return new ReminderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recyclerview_header, viewGroup, false);
            return new HeaderViewHolder(itemView);
        }
    }
}
