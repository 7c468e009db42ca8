/*
 * Plugs the walk page into the SDK's tab navigation.
 */
package vip.qufenqian.crayfish.function.modules;

import androidx.fragment.app.Fragment;

import vip.qfq.component.navigation.QfqFragmentModule;
import vip.qufenqian.crayfish.function.walk.MainWalkNativeFragment;

/**
 * Tab module whose content is a fresh MainWalkNativeFragment.
 */
public class WalkNativeModule extends QfqFragmentModule {
    /**
     * Returns a new fragment on every call and keeps no reference to it.
     */
    @Override
    protected Fragment createFragment() {
        return new MainWalkNativeFragment();
    }
}
