/*
 * Draws a full-screen guide overlay over an Activity that darkens the screen, cuts a hole around
 * one anchor view, outlines it and joins it with a line to a caption. The Builder collects the
 * options and build() creates the view. show() then attaches it inside a RelativeLayout added to
 * the Activity's content view. Each tap on the overlay moves to the next anchor and caption from
 * the map. After the last entry the overlay removes itself. Layout listeners keep the content's
 * screen position current, and onDraw subtracts it from the anchor's screen position to get
 * coordinates inside the overlay.
 */
package vip.qufenqian.crayfish.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vip.qufenqian.crayfish.util.DensityUtil;

public class InnerGuideView extends View {
    private Context context;
    private int backgroundColor = Color.argb(180, 0, 0, 0);
    private View anchorView;
    /**
     * After onDraw this holds the anchor's position relative to the content view. The anchor
     * layout listener and the click handler briefly store raw screen coordinates here.
     */
    private int[] anchorLocation = new int[2];
    private Iterator<View> viewIterator;
    private Iterator<String> textIterator;
    /**
     * Screen position of the content view, refreshed by the content layout listener and subtracted
     * from the anchor position in onDraw.
     */
    private int[] contentLocation = new int[2];
    private int textColor = Color.WHITE;
    /**
     * 0 cuts a rectangle, 1 an oval and 2 a rounded rectangle. Any other value cuts no hole and
     * draws a solid rectangular border.
     */
    private int shape = 0;
    private boolean drawBorder = true;
    private int cornerRadius = 10;
    private ViewGroup contentView;
    private String text;
    /**
     * Position of the last ACTION_UP. The click listener reads it to test whether the tap landed
     * on the anchor.
     */
    private float[] touchPoint = new float[2];
    private int lastAnchorId = 0;
    private ViewTreeObserver.OnGlobalLayoutListener contentLayoutListener, anchorLayoutListener;

    /**
     * Needs a built instance whose map had at least one entry. The Activity's window is set to
     * full brightness while the guide shows.
     */
    public void show() {
        // A guide without entries has no anchor to show.
        if (anchorView == null) {
            return;
        }
        try {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            contentView.addView(layout);
            setWindowBrightness((Activity) context, 255);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with the dim color first, so the CLEAR drawing below can punch a
        // transparent hole through it.
        canvas.drawColor(backgroundColor);
        // The anchor's screen location is read on each draw, so a draw without a layout before it
        // does not subtract the content offset again.
        anchorView.getLocationOnScreen(anchorLocation);
        // 将屏幕坐标转换为相对于content的坐标
        anchorLocation[0] -= contentLocation[0];
        anchorLocation[1] -= contentLocation[1];
        // 用CLEAR模式在锚点View处挖出设定的图形
        Paint eraser = new Paint();
        // CLEAR leaves transparent pixels in this view's own layer, which the constructor makes a
        // software layer.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The rectangle hole is padded 10 px beyond the anchor on every side.
        RectF rectf = new RectF(anchorLocation[0]-10, anchorLocation[1]-10,
                anchorLocation[0]+anchorView.getWidth()+10, anchorLocation[1]+anchorView.getHeight()+10);
        // For a 100 px wide anchor at x, the oval runs from x-20.7 to x+120.7. That is 141.4 px,
        // centred on the anchor and about √2 times its width, so the ellipse passes near the
        // anchor's corners. Because the halving is integer division, odd sizes lose half a pixel.
        RectF rectOval = new RectF((anchorLocation[0] - anchorView.getWidth() / 2 * 0.414f),
                (anchorLocation[1] - anchorView.getHeight() / 2 * 0.414f), (anchorLocation[0] + anchorView.getWidth() * 1.207f),
                (anchorLocation[1] + anchorView.getHeight() * 1.207f));

        switch (shape) {
            case 0:
                canvas.drawRect(rectf, eraser);
                break;
            case 1:
                canvas.drawOval(rectOval, eraser);
                break;
            case 2:
                canvas.drawRoundRect(new RectF(anchorLocation[0]-10, anchorLocation[1]-10,
                        anchorLocation[0]+anchorView.getWidth()+10, anchorLocation[1]+anchorView.getHeight()+10)
                        , cornerRadius, cornerRadius, eraser);
                break;
        }

        if (drawBorder) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            Path path = new Path();
            // The border sits 18 px out, 8 px outside the 10 px hole, so the dashes stay on the
            // dimmed area.
            rectf = new RectF(anchorLocation[0]-18, anchorLocation[1]-18,
                    anchorLocation[0]+anchorView.getWidth()+18, anchorLocation[1]+anchorView.getHeight()+18);
            path.addRect(rectf, Path.Direction.CW);
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10}, 0);
            PathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
            PathEffect composePathEffect = new ComposePathEffect(dashPathEffect, cornerPathEffect);
            if (shape == 2) {
                paint.setPathEffect(composePathEffect);
            }
            if (shape == 0) {
                paint.setPathEffect(dashPathEffect);
            }
            if (shape == 1) {
                // The oval border is the hole's oval grown by 8 px on each side.
                rectOval = new RectF((anchorLocation[0] - anchorView.getWidth() / 2 * 0.414f - 8), (anchorLocation[1] - anchorView.getHeight() / 2 * 0.414f - 8), (anchorLocation[0] + anchorView.getWidth() * 1.207f + 8), (anchorLocation[1] + anchorView.getHeight() * 1.207f + 8));
                path.reset();
                path.addOval(rectOval, Path.Direction.CW);
                paint.setPathEffect(dashPathEffect);
            }
            canvas.drawPath(path, paint);
        }
        // 文字描述的文本总是不能超出content的范围
        int linePadding = DensityUtil.dp2px(70.0F);
        float[] lineAnchor = new float[2];
        float[] textAnchor = new float[2];
        int contentCenterX = getWidth() / 2, contentCenterY = getHeight() / 2;
        int y1 = anchorLocation[1] + anchorView.getHeight();
        int y2 = anchorLocation[1];
        int x1 = anchorLocation[0];
        int x3 = anchorLocation[0] + anchorView.getWidth();
        boolean drawUpLine = true;
        // y1 is the anchor's bottom and y2 its top. An anchor whose bottom reaches the vertical
        // centre gets its caption above, unless it straddles the centre with more of its height
        // above the centre.
        if (y1 >= contentCenterY) {
            if (y2 > contentCenterY) {
                textAnchor[1] = y2 - linePadding;
                lineAnchor[0] = x1 + (x3 - x1) / 2;
                if (shape == 1) {
                    lineAnchor[1] = y2 - anchorView.getHeight() / 2 * 0.414f - 8;
                } else {
                    lineAnchor[1] = y2 - 18;
                }
            } else if (contentCenterY - y2 > y1 - contentCenterY) {
                textAnchor[1] = getHeight() - y1 < linePadding ? (contentCenterY + 2 * linePadding) : y1 + linePadding;
                drawUpLine = false;
                lineAnchor[0] = x1 + (x3 - x1) / 2;
                if (shape == 1) {
                    lineAnchor[1] = y1 + anchorView.getHeight() / 2 * 0.414f + 8;
                } else {
                    lineAnchor[1] = y1 + 18;
                }
            } else {
                // The caption goes above. If the anchor's top is within linePadding of the view's
                // top, the caption falls back to two paddings above the centre.
                textAnchor[1] = y2 < linePadding ? contentCenterY - 2 * linePadding : y2 - linePadding;
                lineAnchor[0] = x1 + (x3 - x1) / 2;
                if (shape == 1) {
                    lineAnchor[1] = y2 - anchorView.getHeight() / 2 * 0.414f - 8;
                } else {
                    lineAnchor[1] = y2 - 18;
                }
            }
        } else {
            // The anchor lies wholly in the upper half, so the caption goes one padding below it.
            drawUpLine = false;
            textAnchor[1] = y1 + linePadding;
            lineAnchor[0] = x1 + (x3 - x1) / 2;
            if (shape == 1) {
                lineAnchor[1] = y1 + anchorView.getHeight() / 2 * 0.414f + 8;
            } else {
                lineAnchor[1] = y1 + 18;
            }
        }
        // The longest line by character count sets the caption width used for placement, and its
        // height serves as the line height.
        String[] strings = text.split("\n");
        String maxLengthString = "";
        for (String s : strings) {
            if (s.length() > maxLengthString.length()) {
                maxLengthString = s;
            }
        }
        Rect text_rect = new Rect();
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(DensityUtil.dp2px(24.0F));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.getTextBounds(maxLengthString, 0, maxLengthString.length(), text_rect);
        int centerx = (x1 + x3) / 2;
        // A caption wider than the anchor is kept 20 px inside the view. For example, with a 1080
        // px view, anchor centre 1000 and text width 400: offset is 1000+200+20-1080 = 140, so the
        // text starts at 660 and ends at 1060.
        if (anchorView.getWidth() < text_rect.width() && centerx != contentCenterX) {
            if (x3 > contentCenterX) {
                int r = text_rect.width() / 2;
                int offset = centerx + r + 20 - getWidth();
                textAnchor[0] = centerx - r - (offset <= 0 ? 0 : offset);
            } else {
                // Mirror case. With anchor centre 100 and width 400, the text would start at -100;
                // offset is -120, so it starts at 20.
                int l = centerx - text_rect.width() / 2;
                int offset = l - 20;
                textAnchor[0] = l - (offset >= 0 ? 0 : offset);
            }
        } else {
            textAnchor[0] = centerx - text_rect.width() / 2;
        }
        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true); //设置画笔的锯齿效果
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dp2px(2.0F));

        // Going up, the line runs from the caption's bottom to the anchor's top. Going down, it
        // runs from the anchor's bottom to the caption's baseline anchor.
        float lineStartY = drawUpLine ? textAnchor[1] + text_rect.height() : y1;
        float lineStopY = drawUpLine ? y2 : textAnchor[1];

        // Both ends are trimmed by 20 px so the line does not touch the caption or the anchor.
        canvas.drawLine(centerx, lineStartY + 20, centerx, lineStopY - 20, linePaint);

        if (strings.length == 1) {
            // drawText takes a baseline, so a caption below the anchor is pushed down by one text
            // height to start under the line's end.
            canvas.drawText(text, textAnchor[0], textAnchor[1] + (drawUpLine ? 0 : text_rect.height()), textPaint);
        } else {

            // Above the anchor the last line sits at textAnchor, so the block ends above the line.
            float delta = drawUpLine ? textAnchor[1] - (strings.length - 1) * (text_rect.height() + 20) : textAnchor[1] + text_rect.height();
            // textAnchor[0] is the left edge of the widest line. A narrower line is shifted right
            // by half the difference; a 200 px line in a 400 px block starts 100 px further right.
            int maxWidth = text_rect.width();
            for (String s : strings) {
                textPaint.getTextBounds(s, 0, s.length(), text_rect);
                canvas.drawText(s, textAnchor[0] - (text_rect.width() - maxWidth) / 2, delta, textPaint);
                delta += (text_rect.height() + 20);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap position is stored before super.onTouchEvent, which triggers the click listener
        // that reads it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The context must be an Activity: it is cast to find the content view and to set window
     * brightness. textMap maps anchor views to caption strings.
     */
    private InnerGuideView(Context context, int bgColor, Map textMap, int shape, int textColor, int cornerRadius, boolean drawBorder) {
        super(context);
        this.backgroundColor = bgColor;
        this.context = context;
        this.shape = shape;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
        this.drawBorder = drawBorder;
        contentView = ((Activity) context).findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(contentLayoutListener = () -> {
            contentView.getLocationOnScreen(contentLocation);
        });
        // 使用软件图层绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (textMap != null && textMap.size() > 0) {
            // Keys and values are walked by two iterators in step. Pairing relies on the map's key
            // and value views iterating in the same order, as they do for HashMap. The order is
            // the map's iteration order, not insertion order.
            viewIterator = textMap.keySet().iterator();
            textIterator = textMap.values().iterator();
            anchorView = viewIterator.next();
            text = textIterator.next();
            // Keeps the anchor position current and redraws whenever the anchor's tree lays out
            // again.
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(anchorLayoutListener = () -> {
                Log.e("igv", anchorView.getMeasuredWidth() + "==" + anchorView.getMeasuredWidth());
                anchorView.getLocationOnScreen(anchorLocation);
                invalidate();
            });
        }

        // Each tap on the overlay advances the guide wherever it lands. It also forwards a click
        // to the anchor when the tap is inside the anchor's bounds and that anchor's id differs
        // from the id recorded on the previous tap.
        setOnClickListener(v -> {
            float x = touchPoint[0], y = touchPoint[1];
            int previousAnchorId = lastAnchorId;
            lastAnchorId = anchorView.getId();
            if (x >= anchorLocation[0] && x <= anchorLocation[0] + anchorView.getWidth() &&
                    y >= anchorLocation[1] && y <= anchorLocation[1] + anchorView.getHeight() && previousAnchorId != anchorView.getId()) {
                anchorView.callOnClick();
            }
            // After the last entry the overlay hides, the window brightness returns to default and
            // the overlay's wrapper and layout listeners are removed.
            if (viewIterator == null || !viewIterator.hasNext()) {
                setVisibility(GONE);
                setWindowBrightness((Activity) this.context, -1);
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(contentLayoutListener);
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(anchorLayoutListener);
                contentView.removeView((View) getParent());
            } else {
                // Both iterators advance together so the caption stays paired with its anchor.
                anchorView = viewIterator.next();
                text = textIterator.next();
                anchorView.getLocationOnScreen(anchorLocation);
                invalidate();
            }
        });
    }

    /**
     * 调节Activity亮度 , 传递的值 0-255 ，对应黑暗到亮 , 设置-1 则恢复默认
     */
    private void setWindowBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0–255 onto 0.0–1.0: 255 × 0.003921569 ≈ 1.0. -1 gives a negative value, which the
        // window treats as no override.
        lp.screenBrightness = Float.valueOf(brightness) * 0.003921569F;
        window.setAttributes(lp);
    }

    /**
     * Fluent setters each return the builder. setContext must be given an Activity before build().
     */
    public static class Builder {

        private Context context;
        private int bgColor;
        private Map<View, String> textMap;
        private int textColor;
        private int shape;
        private int cornerRadius;
        private boolean drawBorder;

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        /**
         * Defaults: 200-alpha black dim, white text, rectangle shape, 10 px corners, border on,
         * empty map.
         */
        public Builder() {
            this.bgColor = Color.argb(200, 0, 0, 0);
            textMap = new HashMap<>();
            this.textColor = Color.WHITE;
            this.shape = 0;
            this.cornerRadius = 10;
            this.drawBorder = true;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Takes a raw Map whose keys must be Views and values Strings; the constructor reads them
         * as such.
         */
        public Builder setTextMap(Map textMap) {
            this.textMap = textMap;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDrawBorder(boolean drawBorder) {
            this.drawBorder = drawBorder;
            return this;
        }

        /**
         * Builds the overlay without attaching it. Call show() on the result to display it.
         */
        public InnerGuideView build() {
            return new InnerGuideView(context, bgColor, textMap, shape, textColor, cornerRadius, drawBorder);
        }
    }
}
