/*
 * Base activity that sets up the action bar, status bar and orientation for its subclasses. On
 * Android 8.0 with a translucent or floating theme it never requests an orientation: onCreate
 * clears the stored one by reflection, and setRequestedOrientation drops every request. Otherwise
 * the activity is moved to getDefaultOrientation, portrait unless overridden. Subclasses shape the
 * bar through the overridable hooks, and setupToolbar fills a layout toolbar and stores its title
 * view for getTitleView.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vip.qfq.common.R;
import vip.qufenqian.crayfish.util.ResourceUtil;

public abstract class BaseActivity extends AppCompatActivity {

    private TextView titleView;

    /**
     * Reads Activity's private mActivityInfo by reflection and sets its orientation to
     * unspecified; returns true on success, or false after logging any failure.
     */
    private boolean clearFixedOrientation() {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the platform whether the theme is translucent or floating, via the internal Window
     * styleable array and the static ActivityInfo.isTranslucentOrFloating, both found by
     * reflection. Any failure is logged and yields false.
     */
    private boolean isTranslucentWindow() {
        boolean isTranslucentOrFloating = false;
        TypedArray ta = null;
        try {

            @SuppressLint("PrivateApi")
            Class c = Class.forName("com.android.internal.R$styleable");
            Field field = c.getField("Window");

            int[] ints = (int[]) field.get(null);

            ta = this.obtainStyledAttributes(ints);

            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is returned even when the invoke throws.
            if (ta != null) ta.recycle();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Toolbar and title ids are looked up by name through ResourceUtil; a missing toolbar is
     * skipped and null is returned.
     */
    public Toolbar setupToolbar(String title, Toolbar.OnMenuItemClickListener onMenuItemClickListener, @MenuRes int menuRes, boolean hasBackButton, int themeColor) {
        findViewById(R.id.toolbarRoot).setBackgroundColor(getThemeColor());
        Toolbar toolbar = findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "toolbar"));
        if (null != toolbar) {
            if (null != onMenuItemClickListener) {
                toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
            }
            // A menuRes of 0 or less inflates no menu.
            if (menuRes > 0) {
                toolbar.inflateMenu(menuRes);
            }

            if (hasBackButton) {
                toolbar.setNavigationIcon(ResourceUtil.getDrawableId(getApplicationContext(), "default_btn_back"));

                toolbar.setNavigationOnClickListener(view -> onBackPressed());
            }
        }
        titleView = findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "toolbar_title"));
        if (null != titleView) {
            titleView.setText(title);
        }

        return toolbar;
    }

    protected abstract boolean shouldShowBackButton();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before super.onCreate because window features must be set before the content
        // is installed.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Example: at API 26 with a floating theme no request is made; at API 28 a landscape
        // configuration (2) differs from portrait (1), so setRequestedOrientation(portrait) runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()) {
            clearFixedOrientation();
        } else {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != getDefaultOrientation()) {
                setRequestedOrientation(getDefaultOrientation());
            }
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {

            supportActionBar.setHomeAsUpIndicator(getNavigationIconRes());
            supportActionBar.setDisplayHomeAsUpEnabled(shouldShowBackButton());
            supportActionBar.setDisplayShowTitleEnabled(false);

            Drawable colorDrawable;
            // 3000, the default, selects the theme colour; any other value is read as a colour
            // resource id, so overrides must return a real resource.
            if (getBackgroundColorRes() == 3000) {
                colorDrawable = new ColorDrawable(getThemeColor());
            } else {
                colorDrawable = new ColorDrawable(getResources().getColor(getBackgroundColorRes()));
            }
            supportActionBar.setBackgroundDrawable(colorDrawable);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setElevation(0);
        }
        if (isStatusBarTransparent()) {
            // 沉浸式状态栏
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //防止系统栏隐藏时内容区域大小发生变化
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it finishes the activity rather than
        // opening a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isStatusBarTransparent() {
        return true;
    }

    protected int getNavigationIconRes() {
        return ResourceUtil.getDrawableId(this.getApplicationContext(), "default_btn_back");
    }

    protected int getBackgroundColorRes() {
        return 3000;
    }

    /**
     * android 8 需要调用 setRequestedOrientation();
     * 而 android 8 又不允许在切换透明度主题的activity时调用 setRequestedOrientation；
     *
     * @return 默认方向
     */
    public int getDefaultOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same check as onCreate, so on Android 8.0 with a translucent theme every request,
        // including a subclass's, is logged and dropped.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()) {
            Log.i("iws", "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    protected int getThemeColor() {
        // A lookup result of 0 means no colour named main_theme_color exists, so the library
        // default is used.
        int colorId = ResourceUtil.getColorId(this.getApplicationContext(), "main_theme_color");
        return getResources().getColor(colorId == 0 ? R.color.default_main_theme_color : colorId);
    }

    /**
     * Null until setupToolbar finds a title view.
     */
    public TextView getTitleView() {
        return titleView;
    }

}
