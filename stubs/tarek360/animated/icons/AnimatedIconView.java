/*
 * Stand-in for the animated icons library's view, which no registry reached here serves.
 * Written from this project's calls: it shows an icon drawable and starts its animation.
 */
package tarek360.animated.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.drawable.BaseIconDrawable;

public class AnimatedIconView extends View {
    private BaseIconDrawable icon;

    public AnimatedIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedIcon(BaseIconDrawable icon) {
        this.icon = icon;
        icon.setCallback(this);
        invalidate();
    }

    /**
     * Starts one pass of the icon's animation.
     */
    public void startAnimation() {
        if (icon != null) {
            icon.start();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == icon || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon != null) {
            icon.setBounds(0, 0, getWidth(), getHeight());
            icon.draw(canvas);
        }
    }
}
