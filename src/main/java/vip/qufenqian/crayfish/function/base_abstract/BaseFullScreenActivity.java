/*
 * Gives subclasses a full-screen window by adjusting it in onCreate, so they must call
 * super.onCreate to get the effect.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen over the whole display: no status bar, no action bar.
 */
public abstract class BaseFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the theme has no action bar, so the hide is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
