/*
 * Stand-in for the animated icons library's animator, which no registry reached here serves.
 * Written from this project's calls; it draws one plain solid circle that bounces once a pass.
 */
package w2;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class IconAnimator {

    public interface IconAnimatorCallback {
        void invalidate();
    }

    private static final long BASE_DURATION = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private int left;
    private int top;
    private float progress;

    public IconAnimator(final IconAnimatorCallback callback) {
        paint.setColor(0xFFFFA000);
        animator.setDuration(BASE_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            callback.invalidate();
        });
    }

    /**
     * Runs one animation pass, one invalidate() per frame.
     */
    public void start() {
        animator.start();
    }

    /**
     * Each step of speed shortens a pass: 0 takes a second, 1 half of it, and so on.
     */
    public void setSpeed(int speed) {
        animator.setDuration(BASE_DURATION / (speed + 1));
    }

    public void setBounds(int width, int height, int left, int top) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

    public void draw(Canvas canvas) {
        float radius = Math.min(width, height) / 4f;
        float lift = (float) Math.sin(Math.PI * progress) * radius;
        canvas.drawCircle(left + width / 2f, top + height / 2f - lift, radius, paint);
    }
}
