package app.res;

import at.mdroid.reminder.plus.R;

/**
 * Class that holds resource-ids for styles
 */
public final class StyleIds {

    /**
     * A style resource id from the generated R class, fixed at build time.
     */
    public static final int STYLE_DEFAULT = R.style.App;
}
