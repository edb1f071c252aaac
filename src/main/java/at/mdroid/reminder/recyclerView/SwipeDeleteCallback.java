/*
 * Lets the user swipe reminder cards left or right to delete them, fading the card and drawing a
 * delete icon while it moves. getMovementFlags allows swiping only for ReminderViewHolder rows, so
 * header rows cannot move, and dragging is off. A finished swipe passes the row's adapter position
 * to the activity, which does the deletion.
 */
package at.mdroid.reminder.recyclerView;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import at.mdroid.reminder.MainActivity;
import at.mdroid.reminder.plus.R;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {

    private final MainActivity activity;
    private final Drawable deleteIcon;

    public SwipeDeleteCallback(MainActivity activity) {
        this.activity = activity;
        // May be null; swipes then still fade the card but draw no icon.
        this.deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_delete);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        activity.deleteReminderAt(viewHolder.getAbsoluteAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0 and swipe flags allow both directions; any other holder gets no
        // movement at all.
        if (viewHolder instanceof ReminderViewHolder) return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
        else return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final View itemView = viewHolder.itemView;
            // Alpha falls linearly with distance: on a list 1000 px wide, a dX of -250 gives 0.75,
            // and a full-width swipe gives 0.
            itemView.setAlpha(1f - Math.abs(dX) / recyclerView.getWidth());
            if (deleteIcon != null) {
                // The icon sits 80 px in from one side and is centred vertically: for an item 200
                // px tall and an icon 48 px tall, its top is 76 px below the item's top.
                final int iconMargin = 80;
                final int itemViewHeight = (itemView.getBottom() - itemView.getTop());
                final int iconWidth = deleteIcon.getIntrinsicWidth();
                final int iconHeight = deleteIcon.getIntrinsicWidth();
                final int iconTop = itemView.getTop() + (itemViewHeight - iconHeight) / 2;
                final int iconBottom = iconTop + iconHeight;
                final int iconLeft;
                final int iconRight;
                // A swipe to the left uncovers the right side, so the icon goes there; a dX of 0
                // or more puts it on the left.
                if (dX < 0) {
                    iconLeft = itemView.getRight() - iconMargin - iconWidth;
                    iconRight = itemView.getRight() - iconMargin;
                } else {
                    iconLeft = itemView.getLeft() + iconMargin;
                    iconRight = itemView.getLeft() + iconMargin + iconWidth;
                }
                deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
                deleteIcon.draw(c);
            }
        }
        // The default implementation moves the item view by dX and dY so that it follows the
        // finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
