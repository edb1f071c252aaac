package app.drawable;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base class of the icon drawables that animate when started
 */
public abstract class BaseIconDrawable extends Drawable {

    /**
     * Starts one pass of the icon's animation
     */
    public abstract void start();

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
