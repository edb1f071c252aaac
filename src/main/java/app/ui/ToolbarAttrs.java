package app.ui;

import at.mdroid.reminder.plus.R;

/**
 * Class that provides theme attributes
 */
public final class ToolbarAttrs {

    /**
     * Order matters: index 0 is the title color and index 1 the subtitle color when these are
     * obtained together.
     */
    public static final int[] THEME_ATTRS = {R.attr.toolbar_title_color,
            R.attr.toolbar_subtitle_color};
}
