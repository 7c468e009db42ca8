/*
 * Animates COUNT packets with a frame Runnable that reposts itself every 16 ms. Each frame
 * advances elapsed and invalidates the view. onDraw places each packet from elapsed plus its
 * random column, speed and start delay. elapsed of -1 means idle and draws nothing. startRain
 * refills the arrays and restarts the loop, and once elapsed reaches 4000 the loop stops and calls
 * the stop listener.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Red packets falling over the screen for a few seconds; the stop listener hears when the rain is over.
 */
public class RedPacketRainView extends View {
    private static final int COUNT = 24;
    private static final long DURATION_MS = 4000;
    private static final long FRAME_MS = 16;

    public interface OnRedPacketRainStopListener {
        void onStop();
    }

    private final Paint packetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The arrays are parallel by index. xs is a fraction of the free width (0..1), speeds runs
     * from 0.4 to 1.0, and delays runs from 0 to 2000 ms.
     */
    private final float[] xs = new float[COUNT];
    private final float[] speeds = new float[COUNT];
    private final float[] delays = new float[COUNT];
    private final RectF rect = new RectF();
    private OnRedPacketRainStopListener stopListener;
    /**
     * -1 marks "not raining", and onDraw returns early on it.
     */
    private long elapsed = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Time advances by whole frames, not measured time. If frames run late, the rain lasts
            // longer than 4 s on the clock.
            elapsed += FRAME_MS;
            invalidate();
            if (elapsed < DURATION_MS) {
                postDelayed(this, FRAME_MS);
            } else {
                // The invalidate above is drawn after this reset. The last frame therefore comes
                // out empty and the view clears before onStop runs.
                elapsed = -1;
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        }
    };

    public RedPacketRainView(Context context) {
        this(context, null);
    }

    public RedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        packetPaint.setColor(Color.parseColor("#E53935"));
        coinPaint.setColor(Color.parseColor("#FFC107"));
    }

    public void setOnRedPacketRainStopListener(OnRedPacketRainStopListener listener) {
        this.stopListener = listener;
    }

    public void startRain() {
        Random random = new Random();
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            speeds[i] = 0.4f + random.nextFloat() * 0.6f;
            delays[i] = random.nextFloat() * DURATION_MS / 2;
        }
        // Removing any pending frame first keeps a restart mid-rain from running two loops, which
        // would advance elapsed twice per frame time.
        removeCallbacks(frame);
        elapsed = 0;
        post(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (elapsed < 0) {
            return;
        }
        float w = getWidth(), h = getHeight(), size = w / 10;
        for (int i = 0; i < COUNT; i++) {
            // t is the progress since this packet's own start, and it stays negative while its
            // delay lasts.
            float t = (elapsed - delays[i]) / (float) DURATION_MS;
            if (t < 0) {
                continue;
            }
            // y starts at -size, just above the top, and moves 2·speed·(h+size) per DURATION_MS.
            // For example, speed 0.5 with no delay reaches y = h, off the bottom, at t = 1. Speed
            // 0.4 with a 2000 ms delay ends at t = 0.5, still mid-screen.
            float x = xs[i] * (w - size), y = t * speeds[i] * 2 * (h + size) - size;
            // Each packet is a tenth of the width wide and 1.3 times as tall, with the coin
            // centred at 65% of its height.
            rect.set(x, y, x + size, y + size * 1.3f);
            canvas.drawRoundRect(rect, size / 8, size / 8, packetPaint);
            canvas.drawCircle(x + size / 2, y + size * 0.65f, size / 5, coinPaint);
        }
    }
}
