/*
 * Caches the views of one reminder card so the adapter can fill them on each bind without looking
 * them up again.
 */
package at.mdroid.reminder.recyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.plus.R;

/**
 * Shared by the active and the disabled card layouts. Both layouts must therefore contain every id
 * below, with a view of the type each field expects.
 */
@Keep
class ReminderViewHolder extends RecyclerView.ViewHolder {

    /**
     * cardView gets the click and long-click listeners; the other views take the text, icons and
     * visibility that the adapter sets.
     */
    final CardView cardView;
    final TextView cardTitle;
    final TextView cardDate;
    final TextView cardTime;
    final TextView cardRepeating;
    final ImageView cardRepeatingImage;
    final ImageView cardImage;
    final ImageView cardUntilAttendedImageView;
    final TextView cardUntilAttendedTextView;
    final TextView cardDaysIndicatorText;
    /**
     * Typed only as View, so this id may refer to any kind of view in either layout.
     */
    final View cardDaysIndicatorView;

    ReminderViewHolder(View cv) {
        super(cv);
        cardView = cv.findViewById(R.id.card_view);
        cardTitle = cv.findViewById(R.id.card_title);
        cardDate = cv.findViewById(R.id.card_date);
        cardTime = cv.findViewById(R.id.card_time);
        cardRepeating = cv.findViewById(R.id.card_repeating);
        cardRepeatingImage = cv.findViewById(R.id.card_repeating_image);
        cardImage = cv.findViewById(R.id.card_image);
        cardUntilAttendedImageView = cv.findViewById(R.id.card_until_attended_image);
        cardUntilAttendedTextView = cv.findViewById(R.id.card_until_attended);
        cardDaysIndicatorText = cv.findViewById(R.id.card_days_indicator_text);
        cardDaysIndicatorView = cv.findViewById(R.id.card_days_indicator);
    }

}
