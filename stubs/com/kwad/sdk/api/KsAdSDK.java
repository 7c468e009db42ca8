/*
 * Stand-in for the Kuaishou content SDK entry (com.kwad.sdk.api.KsAdSDK, not served): the load manager gives, for a
 * scene, a content page whose fragment is a plain placeholder naming the scene id; the page listener hears
 * onPageEnter when that fragment is shown (resumed and not hidden) and onPageLeave when it is hidden or paused.
 * Videos are not played, so the video listener is dropped (never called).
 */
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = scene -> new KsContentPage() {
        private final ContentFragment fragment = ContentFragment.newInstance(scene.getPosId());

        @Override
        public void setPageListener(PageListener listener) {
            fragment.pageListener = listener;
        }

        @Override
        public void setVideoListener(VideoListener listener) {
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }
    };

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static class ContentFragment extends Fragment {
        KsContentPage.PageListener pageListener;
        private final KsContentPage.ContentItem item = new KsContentPage.ContentItem();

        static ContentFragment newInstance(long posId) {
            ContentFragment fragment = new ContentFragment();
            Bundle args = new Bundle();
            args.putLong("posId", posId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText("快手内容 场景" + requireArguments().getLong("posId"));
            return text;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (!isHidden()) {
                report(true);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (!isHidden()) {
                report(false);
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            if (isResumed()) {
                report(!hidden);
            }
        }

        private void report(boolean shown) {
            if (pageListener == null) {
                return;
            }
            if (shown) {
                pageListener.onPageEnter(item);
            } else {
                pageListener.onPageLeave(item);
            }
        }
    }
}
