/*
 * Holds two attribute-id arrays and named constants for positions in them: MODE values 0 and 1
 * cover the two entries of ANIMATED_ATTRS, and STATE values 0 to 6 cover the seven entries of
 * BUTTON_ATTRS.
 */
package app.res;

import at.mdroid.reminder.plus.R;

/**
 * Class that holds attribute arrays and the indices into them
 */
public final class WidgetIds {

    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;

    public static final int STATE_FIRST = 0;
    public static final int STATE_SECOND = 1;
    public static final int STATE_THIRD = 2;
    public static final int STATE_FOURTH = 3;
    public static final int STATE_FIFTH = 4;
    public static final int STATE_SIXTH = 5;
    public static final int STATE_SEVENTH = 6;

    public static final int[] ANIMATED_ATTRS = new int[]{R.attr.ws_name, R.attr.ws_animated};
    /**
     * Entry order must match the STATE constants, so inserting or reordering an attribute shifts
     * every index after it.
     */
    public static final int[] BUTTON_ATTRS = new int[]{
            android.R.attr.layout_gravity, R.attr.state_invalid, R.attr.state_s1, R.attr.state_s2,
            R.attr.state_pressed, R.attr.disabled_alpha, R.attr.disabled_state};
}
