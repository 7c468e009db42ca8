package vip.qufenqian.crayfish.function.modules;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import netflow.core.common.util.UsagePermissionUtil;
import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.netflow.NetflowAppUsageManagerFragment;

public class NetflowAppUsageModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {

        return NetflowAppUsageManagerFragment.newInstance();
    }

    @Override
    public void onModuleSelected(Context context, boolean clicked, boolean isSwitched) {
        // Prompts only on a real click with the fragment already attached: a fragment this click
        // attaches asks itself. context must be an Activity, or the cast throws.
        boolean attached = getFragment() != null && getFragment().isAdded();
        super.onModuleSelected(context, clicked, isSwitched);
        if (clicked && attached) {
            if (!UsagePermissionUtil.hasUsagePermission(context)) {
                UsagePermissionUtil.requestUsagePermission((Activity) context);
            }
        }
    }
}
