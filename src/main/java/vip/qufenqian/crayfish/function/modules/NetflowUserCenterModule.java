/*
 * Navigation module whose page is a new NetflowUserCenterFragment, built in createFragment with no
 * other setup.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.usercenter.NetflowUserCenterFragment;

public class NetflowUserCenterModule extends QfqFragmentModule {
    @Override
    protected Fragment createFragment() {
        return NetflowUserCenterFragment.newInstance();
    }
}
