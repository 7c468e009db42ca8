/*
 * Logs each lifecycle callback of a fragment under its tag and turns resume and show/hide events
 * into one visibility hook. Both onResume and onHiddenChanged call onFragmentVisible, which logs
 * and stores the result in isVisible. Subclasses override onFragmentVisible to react and must call
 * super, or isVisible stops being updated. onHiddenChanged is final, so a subclass cannot skip
 * this path.
 */
package vip.qfq.component.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 记录Lifecycle日志，控制可见性
 */

public class QfqBaseFragment extends Fragment {

    /**
     * getName gives the fully qualified name, so every subclass logs under this one tag and is
     * told apart only by getTag() inside the message.
     */
    private static final String TAG = QfqBaseFragment.class.getName();
    /**
     * Set on every onResume (false while hidden) and following each hidden change; nothing here
     * sets it false on pause or stop.
     */
    protected boolean isVisible;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "[" + getTag() + "]onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[" + getTag() + "]onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "[" + getTag() + "]onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[" + getTag() + "]onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "[" + getTag() + "]onDetach");
        super.onDetach();
    }

    /**
     * Fragment是否可见
     */
    protected void onFragmentVisible(boolean visible) {
        Log.d(TAG, "[" + getTag() + "]onFragmentVisible:[visible=" + visible + "]");
        this.isVisible = visible;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "[" + getTag() + "]onHiddenChanged:[hidden=" + hidden + "]");
        // hidden=true becomes visible=false, and the reverse.
        onFragmentVisible(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "[" + getTag() + "]onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden by tab switching resumes with its screen but stays out of sight.
        onFragmentVisible(!isHidden());
        Log.d(TAG, "[" + getTag() + "]onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "[" + getTag() + "]onStop");
    }

}
