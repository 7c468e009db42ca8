/*
 * Shows a guide overlay for the usage-access setting. It uses the second layout when the int extra
 * "hasPkgName" is 1. A missing intent or extra takes the first layout and fills its title with the
 * app's name. Tapping the content closes it with the same fade used on entry.
 */
package vip.qufenqian.crayfish.function.permission;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import vip.qufenqian.netflowlibrary.R;

public class AppUsagePermissionGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
        if (getIntent() != null && getIntent().getIntExtra("hasPkgName", 0) == 1) {
            setContentView(R.layout.netflow_activity_app_usage_permission_2);
        } else {
            setContentView(R.layout.netflow_activity_app_usage_permission);
            ((TextView)findViewById(R.id.titleTv)).setText("1. 请找到【" + getString(R.string.app_name) + "】，点击进入");
        }

        findViewById(R.id.contentPnl).setOnClickListener((v) -> {
            finish();
            // Called after finish so the closing animation replaces the default transition.
            overridePendingTransition(R.anim.default_activity_fade_in, R.anim.default_activity_fade_out);
        });

    }
}
