/*
 * Builds a bare FrameLayout with a generated id. If the Kuaishou SDK's load manager returns a
 * content page for the scene id, the fragment adds that page's fragment into the layout as a
 * child; otherwise it shows centered text.
 */
package vip.qfq.component.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

/**
 * The Kuaishou feed of the scene in argument "ksContentId", embedded as a child page; a note when the content
 * SDK gives none.
 */
public class QfqKsFeedPageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The child transaction needs a container id, and a generated one does not clash with ids
        // from layouts.
        root.setId(View.generateViewId());
        KsLoadManager loadManager = KsAdSDK.getLoadManager();
        // Missing arguments fall back to scene id 0.
        long ksContentId = getArguments() == null ? 0 : getArguments().getLong("ksContentId");
        KsContentPage page = loadManager == null ? null : loadManager.loadContentPage(new KsScene.Builder(ksContentId).build());
        if (page == null) {
            TextView empty = new TextView(inflater.getContext());
            empty.setText("内容暂不可用");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(root.getId(), page.getFragment()).commit();
        }
        return root;
    }
}
