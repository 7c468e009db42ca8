package vip.qufenqian.cleaner.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Static factories for GradientDrawable. Each call builds a new instance, so a caller can change
 * the result without touching drawables returned to other callers.
 */
public class GradientDrawables {


    /**
     * 创建垂直渐变的 GradientDrawable
     * @param colors 渐变色，从上到下排列，例：new int[]{Color.parseColor("#C0F2BB"), Color.parseColor("#9AE69B")}
     */
    public static GradientDrawable createVerticalGradient(int[] colors) {
        return createGradient(colors, GradientDrawable.Orientation.TOP_BOTTOM);
    }

    /**
     * 创建渐变的 GradientDrawable
     * @param colors 渐变色，例：new int[]{Color.parseColor("#C0F2BB"), Color.parseColor("#9AE69B")}
     * @param orientation 方向
     */
    public static GradientDrawable createGradient(int[] colors, GradientDrawable.Orientation orientation){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(orientation);
        // Colors are spread along the given orientation. For TOP_BOTTOM the first array element is
        // the top edge.
        gradientDrawable.setColors(colors);
        return gradientDrawable;
    }

    /**
     * 创建带圆角的纯色图形
     * @param color 十六进制颜色代码
     * @param radius 圆角多大
     */
    public static GradientDrawable createRoundedColor(String color, float radius) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // missing "#" or the wrong length.
        return createRoundedSolid(Color.parseColor(color), radius);
    }

    /**
     * 创建带圆角的纯色图形
     * @param color 颜色 如 Color.parseColor("#ffffff")
     * @param radius 圆角多大
     */
    public static GradientDrawable createRoundedSolid(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }
}
