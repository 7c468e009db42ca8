/*
 * Navigation module whose page is a new MainRedpacketNativeFragment, built in createFragment with
 * no other setup.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.qfq.MainRedpacketNativeFragment;

public class RedpacketNativeModule extends QfqFragmentModule {


    @Override
    protected Fragment createFragment() {

        return MainRedpacketNativeFragment.newInstance();
    }
}
