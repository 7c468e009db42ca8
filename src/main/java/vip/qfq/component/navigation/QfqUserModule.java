/*
 * Fragment module used for QFQ_MINE; it builds a UserCenterFragment with both feedAdGapTime and
 * dialogAdGapTime set to 65.
 */
package vip.qfq.component.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import vip.qfq.component.user.UserCenterFragment;

public class QfqUserModule extends QfqFragmentModule {

    @Override
    protected Fragment createFragment() {
        Bundle args = new Bundle();
        args.putInt("feedAdGapTime", 65);
        args.putInt("dialogAdGapTime", 65);
        return UserCenterFragment.newInstance(args);
    }
}
