/*
 * Runs a subclass's first load only when the fragment has a view and is marked visible to the user
 * through the legacy visible hint. setUserVisibleHint and onViewCreated share needsFirstLoad,
 * isVisibleNotified and rootView. Whichever of them first sees a visible hint with a view present
 * calls onFirstVisible once, then onVisibilityChanged(true). A later hidden hint reports false
 * only after true was reported. The state resets in onCreate and onDestroy.
 */
package ringtone.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseLazyFragment extends Fragment
{
    /**
     * Stays true until onFirstVisible has run once since the last reset.
     */
    private boolean needsFirstLoad;
    /**
     * Set after visible is reported, so a hidden hint reports false at most once per visible
     * spell.
     */
    private boolean isVisibleNotified;
    private View rootView;
    private boolean reuseCachedView;

    /**
     * Runs on create and again in onDestroy, so a recreated fragment loads once more and drops the cached
     * view.
     */
    private void resetLazyState() {
        needsFirstLoad = true;
        isVisibleNotified = false;
        rootView = null;
        reuseCachedView = true;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        resetLazyState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetLazyState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility hints that arrive before onViewCreated are ignored here; onViewCreated
        // replays them through getUserVisibleHint().
        if (rootView == null) {
            return;
        }

        // onFirstVisible always runs before the first onVisibilityChanged(true).
        if (needsFirstLoad && isVisibleToUser) {
            onFirstVisible();
            needsFirstLoad = false;
        }

        if (isVisibleToUser) {
            onVisibilityChanged(true);
            isVisibleNotified = true;
        } else {
            if (isVisibleNotified) {
                isVisibleNotified = false;
                onVisibilityChanged(false);
            }
        }
    }

    protected void onFirstVisible() {
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Only the first view after a reset is stored and gets the replay. rootView is cleared
        // only in onDestroy, so a later onViewCreated skips it.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsFirstLoad) {
                    onFirstVisible();
                    needsFirstLoad = false;
                }
                onVisibilityChanged(true);
                isVisibleNotified = true;
            }
        }
        // With reuseCachedView true, super receives the stored first view rather than the view
        // argument.
        super.onViewCreated(reuseCachedView ? rootView : view, bundle);
    }
}
