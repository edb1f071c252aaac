package at.mdroid.reminder.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the reminder dialog: an image over a label, both taken from the layout's
 * android:src and android:text.
 */
public class DialogButtonView extends LinearLayout {
    /* Sorted by attribute id, as obtainStyledAttributes expects */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private final ImageView image;
    private final TextView text;

    public DialogButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        image = new ImageView(context);
        text = new TextView(context);
        addView(image);
        addView(text);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        setImage(a.getDrawable(0));
        text.setText(a.getText(1));
        a.recycle();
    }

    public void setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public void setText(String label) {
        text.setText(label);
    }
}
