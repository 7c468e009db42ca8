/*
 * Navigation module whose page is a new FreeWifiFragment. Its selection callback only passes the
 * call on to the parent module.
 */
package vip.qufenqian.crayfish.function.modules;

import android.content.Context;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.wifi.ui.FreeWifiFragment;

public class FreeWifiModule extends QfqFragmentModule {


    @Override
    protected Fragment createFragment() {

        return FreeWifiFragment.newInstance();
    }

    @Override
    public void onModuleSelected(Context context, boolean clicked, boolean isSwitched) {
        super.onModuleSelected(context, clicked, isSwitched);
    }
}
