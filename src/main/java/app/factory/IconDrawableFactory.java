package app.factory;

import app.drawable.AnimatedIconDrawable;

/**
 * Factory class that creates {@link AnimatedIconDrawable} objects
 */
public class IconDrawableFactory {

    /**
     * Creates a {@link AnimatedIconDrawable} object
     *
     * @return a new {@link AnimatedIconDrawable} object
     */
    public static AnimatedIconDrawable createIconDrawable() {
        // Each call returns a new drawable with its own animator; nothing is shared between
        // callers.
        return new AnimatedIconDrawable();
    }
}
