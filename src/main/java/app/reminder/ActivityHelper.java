package app.reminder;

import android.app.Activity;

/**
 * Helper class bound to an activity.
 */
@SuppressWarnings("unused")
public final class ActivityHelper {

    /**
     * Creates this class instance
     *
     * @param activity  the activity that uses this {@link ActivityHelper}
     * @param closeOnly the close-only flag
     */
    public ActivityHelper(final Activity activity, final boolean closeOnly) {
        // Both arguments are ignored; the instance holds no state, and close has no effect.
        super();
    }

    /**
     * Does nothing.
     */
    public final void close() {
    }

}
