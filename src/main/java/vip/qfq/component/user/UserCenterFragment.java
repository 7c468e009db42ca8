package vip.qfq.component.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The "mine" tab's user centre; its arguments carry the ad gaps (feedAdGapTime, dialogAdGapTime).
 */
public class UserCenterFragment extends Fragment {

    public static Fragment newInstance(Bundle args) {
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
