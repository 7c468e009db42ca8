/*
 * Draws a circle and then a check mark inside it, stroke by stroke, in a 2-second animation that
 * starts 3 seconds after the view is constructed. The constructor builds one path with two
 * contours, the circle and the check-mark polyline. It then starts an animator whose value, stored
 * in progress, runs from 0 to 2. Each animation update triggers a redraw. Each draw appends to
 * visiblePath the share of the current contour that matches progress, using PathMeasure.
 */
package vip.qufenqian.crayfish.view.test;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import vip.qfq.common.R;

public class MyGetPosTanView extends View {
    private Paint paint;
    private Path visiblePath;
    /**
     * Animated value from 0 to 2: the range 0 to 1 traces the circle and the range 1 to 2 traces
     * the check mark.
     */
    private float progress;

    private float centerX = 100;
    private float centerY = 100;
    private float radius = 50;

    private Path iconPath;
    private PathMeasure measure;

    /**
     * Makes sure the measure moves to the second contour exactly once. Moving again would step
     * past the last contour.
     */
    private boolean contourDone = false;

    public MyGetPosTanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        BitmapFactory.decodeResource(getResources(), R.drawable.btn_more_gray);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLACK);
        visiblePath = new Path();
        iconPath = new Path();
        buildPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPartialPath(canvas);
    }

    private void buildPath() {
        iconPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        iconPath.moveTo(centerX - radius / 2, centerY);
        iconPath.lineTo(centerX, centerY + radius / 2);
        iconPath.lineTo(centerX + radius / 2, centerY - radius / 3);

        // The measure starts on the first contour, the circle, whose length is 2π·50 ≈ 314.16.
        measure = new PathMeasure(iconPath, false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(2000);
        animator.setStartDelay(3000);
        animator.start();
    }

    private void drawPartialPath(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Log.e("iws", "===========length:" + measure.getLength() + " " + progress);
        // PathMeasure.getSegment appends to visiblePath rather than replacing it. Each frame
        // therefore adds a prefix of the current contour. For example, progress 0.5 adds the first
        // ≈157 units of the circle.
        if (progress < 1) {
            measure.getSegment(0, measure.getLength() * progress, visiblePath, true);
        } else if (!contourDone) {
            contourDone = true;
            // 绘制完整的第一个 contour（圆）
            measure.getSegment(0, measure.getLength(), visiblePath, true);
            measure.nextContour();  // 切换到下一个 contour
        } else {
            // The check mark is ≈35.4 + ≈48.6 ≈ 84 units long. At progress 1.5, the first ≈42
            // units are added.
            measure.getSegment(0, measure.getLength() * (progress - 1), visiblePath, true);
        }
        canvas.drawPath(visiblePath, paint);
    }

}
