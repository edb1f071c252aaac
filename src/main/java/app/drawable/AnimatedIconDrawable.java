package app.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;

import w2.IconAnimator;

/**
 * {@link android.graphics.drawable.Drawable} implementation that provides animated icons
 */
public class AnimatedIconDrawable extends BaseIconDrawable {

    /* The icon animator */
    private IconAnimator animator;

    /**
     * Creates a new drawable
     */
    public AnimatedIconDrawable() {
        // The animator must exist before start, setSpeed or draw, since all of them dereference
        // it.
        initAnimator();
    }

    /**
     * Initializes the icon animator
     */
    private void initAnimator() {

        /* Create and initialize the icon animator */
        animator = new IconAnimator(new IconAnimator.IconAnimatorCallback() {
            @Override
            public void invalidate() {
                // Each animator callback redraws this drawable through its host.
                invalidateSelf();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        animator.start();
    }

    /**
     * Sets the speed of the animation
     *
     * @param speed the speed of the animation
     * @return this {@link AnimatedIconDrawable}
     */
    public AnimatedIconDrawable setSpeed(final int speed) {
        animator.setSpeed(speed);
        // Returns this so a newly created drawable can be configured in one chain.
        return this;
    }

    @Override
    public void draw(final Canvas canvas) {
        Rect bounds = this.getBounds();
        // Bounds are re-read on every draw, so a bounds change takes effect on the next frame.
        animator.setBounds(bounds.right, bounds.bottom, 0, 0);
        animator.draw(canvas);
    }
}
