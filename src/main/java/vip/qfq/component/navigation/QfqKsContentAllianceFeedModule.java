/*
 * Fragment module that shows a QfqKsFeedPageFragment and passes it the scene id read from the
 * config's ext map under "ksContentId".
 */
package vip.qfq.component.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import vip.qfq.component.view.QfqKsFeedPageFragment;

/**
 * 快手内容联盟 feed流模块
 */

public class QfqKsContentAllianceFeedModule extends QfqFragmentModule {

    /**
     * 创建 QfqKsFeedPageFragment，并传入场景id
     */
    @Override
    protected Fragment createFragment() {

        // 快手内容联盟 场景id
        long ksContentId = 0;
        try {
            // Any failure, such as a missing ext map, a missing key or a value Long.parseLong
            // rejects, leaves the id at 0.
            ksContentId = Long.parseLong(config.getExt().get("ksContentId").toString());
        }catch (Exception ignored){}

        Fragment fragment = new QfqKsFeedPageFragment();
        Bundle args = new Bundle();


        args.putLong("ksContentId", ksContentId);
        fragment.setArguments(args);
        return fragment;
    }
}
