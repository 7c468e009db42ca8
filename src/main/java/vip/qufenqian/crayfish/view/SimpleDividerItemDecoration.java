/*
 * Draws a divider in two steps. getItemOffsets reserves `height` pixels below each child. onDraw
 * paints a rectangle in that gap, spanning the parent's inner width between its left and right
 * padding.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vip.qufenqian.crayfish.util.DensityUtil;

/**
 * A thin light-grey line under every list row.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(0xFFEEEEEE);
        // 0.5 dp rounds to 0 below density 1 (0.75 gives 0.375, then 0), and max keeps the line at
        // least 1 px. At density 1, Math.round(0.5) gives 1.
        height = Math.max(1, DensityUtil.dp2px(context, 0.5F));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Applies to every row, the last included.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding bottomMargin puts the line in the reserved gap below the child's margin
            // rather than over it.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
