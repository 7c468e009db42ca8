/*
 * Draws a faint full ring with a 90-degree orange arc on it. A repeating linear animator moves the
 * arc's start angle from 0 to 360 each second, and each update stores the angle and redraws.
 * startAnim and stopAnim control the animation, and detaching cancels it.
 */
package vip.qufenqian.cleaner.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring with an arc that turns round it while the animation runs.
 */
public class CleanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ValueAnimator rotation = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public CleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels, for example 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void startAnim() {
        rotation.start();
    }

    public void stopAnim() {
        rotation.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator so it stops invalidating a view that is off screen.
        rotation.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The full stroke-width inset is more than the half stroke a centered line needs, so the
        // whole ring stays inside the view.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.parseColor("#55888888"));
        canvas.drawOval(oval, paint);
        paint.setColor(Color.parseColor("#FFB600"));
        // Sweeps 90 degrees clockwise from the current angle; at angle 270 the arc runs round to
        // 360.
        canvas.drawArc(oval, angle, 90, false, paint);
    }
}
