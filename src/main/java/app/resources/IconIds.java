package app.resources;

import at.mdroid.reminder.plus.R;

/**
 * Class that provides attribute ids for icons
 */
public final class IconIds {

    /**
     * These are attribute ids, not color or stroke values; resolve them through a theme or styled
     * attributes.
     */
    public static final int ICON_COLOR = R.attr.ws_color;
    public static final int ICON_STROKE = R.attr.ws_stroke;
}
