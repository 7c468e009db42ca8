/*
 * Records finger strokes as smoothed curves and draws them. Each touch-down starts a new contour
 * at the finger. Each move adds a quadratic Bézier whose control point is the previous raw touch
 * point and whose end point is the midpoint between that point and the new one. As a result, the
 * curve passes through midpoints instead of the jittery raw samples. The path is never cleared, so
 * earlier strokes stay visible.
 */
package vip.qufenqian.crayfish.view.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * @Description: 普通手势轨迹View
 */

public class NormalGestureTrackView extends View {

    private Paint paint;
    private float lastX;
    /**
     * Last raw touch position; it serves as the next curve's control point.
     */
    private float lastY;

    private float midX;
    /**
     * Where the path currently ends: the midpoint reached by the last curve, or the touch-down
     * point.
     */
    private float midY;

    private Path trackPath = new Path();

    public NormalGestureTrackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(trackPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                lastX = event.getX();
                lastY = event.getY();
                midX = lastX;
                midY = lastY;
                trackPath.moveTo(midX,midY);
                // Returning true on down is what makes the view receive the following move events.
                return true;
            }
            case MotionEvent.ACTION_UP:{
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // The new end point is the midpoint between the previous and current touch
                // positions.
                float curX = (lastX+event.getX())/2;
                float curY = (lastY+event.getY())/2;
                // rQuadTo takes coordinates relative to the path's last point, which is mid. For
                // example, mid (0,0), last (10,0) and touch (20,10) give cur (15,5), so the call
                // is rQuadTo(10,0,15,5).
                trackPath.rQuadTo(lastX-midX,lastY-midY,curX-midX,curY-midY);
                lastX = event.getX();
                lastY = event.getY();
                midX = curX;
                midY = curY;
                postInvalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }
}
