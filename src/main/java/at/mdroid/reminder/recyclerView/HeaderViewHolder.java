/*
 * Keeps the title view of a section-header row, looked up once per holder, so that binding only
 * has to set its text.
 */
package at.mdroid.reminder.recyclerView;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.plus.R;

@Keep
class HeaderViewHolder extends RecyclerView.ViewHolder {

    final TextView headerTextView;

    HeaderViewHolder(View cv) {
        super(cv);
        headerTextView = cv.findViewById(R.id.header_text_view);
    }

}
