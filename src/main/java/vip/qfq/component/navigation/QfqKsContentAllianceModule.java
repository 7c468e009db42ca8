/*
 * Fragment module whose tab is the fragment of a KsContentPage loaded from KsAdSDK. createFragment
 * builds the page on demand. It reads the scene id from the config's ext map, builds a KsScene,
 * loads the page and attaches listeners that only log page and video events. If no load manager or
 * page is available, createFragment returns null and the module reports itself invalid.
 */
package vip.qfq.component.navigation;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

public class QfqKsContentAllianceModule extends QfqFragmentModule {
    /**
     * Stays null after a failed load, so each later createFragment call tries the load again.
     */
    private KsContentPage mKsContentPage;

    private void initContentPage() {

        long ksContentId = 0;
        try {
            // Any failure, such as a missing ext map, a missing key or an unparsable value, leaves
            // the scene id at 0.
            ksContentId = Long.parseLong(config.getExt().get("ksContentId").toString());
        }catch (Exception ignored){}

        // 构造广告位
        KsScene scene = new KsScene.Builder(ksContentId).build();
        // 加载contentPage
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        if (loadManager == null) {
            // With no load manager the page stays null, and createFragment returns null.
            return;
        }
        mKsContentPage = loadManager.loadContentPage(scene);
        if (mKsContentPage == null) {
            return;
        }
        // 设置Page状态事件监听
        mKsContentPage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "页面Enter");
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "页面Leave");
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "页面Pause");
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "页面Resume");
            }
        });

        mKsContentPage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "视频PlayCompleted");
            }

            // The two int arguments are not logged.
            @Override
            public void onVideoPlayError(KsContentPage.ContentItem item, int i, int i1) {
                Log.e("ContentPage", "position: " + item.position + "视频PlayError");
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "视频PlayPaused");
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "视频PlayResume");
            }

            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem item) {
                Log.e("ContentPage", "position: " + item.position + "视频PlayStart");
            }
        });
    }

    @Override
    protected Fragment createFragment() {

        // The page is built only on the first call or after a failed load.
        if (mKsContentPage == null) {
            initContentPage();
        }

        if (mKsContentPage == null) {
            return null;
        }

        // The fragment comes from the SDK's page object; this module holds only the page.
        return mKsContentPage.getFragment();
    }
}
