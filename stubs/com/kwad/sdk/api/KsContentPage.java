/*
 * Stand-in for the Kuaishou content SDK page (com.kwad.sdk.api.KsContentPage, not served).
 */
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

/**
 * A content page with page and video listeners keyed by item position. In KsAdSDK's stub only
 * onPageEnter and onPageLeave are ever called.
 */
public interface KsContentPage {
    class ContentItem {
        public int position;
    }

    interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageLeave(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageResume(ContentItem item);
    }

    interface VideoListener {
        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayStart(ContentItem item);
    }

    void setPageListener(PageListener listener);

    void setVideoListener(VideoListener listener);

    Fragment getFragment();
}
