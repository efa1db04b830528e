/*
 * Only onCreateViewLazy is called; the library's LazyFragment also has onResumeLazy, onPauseLazy,
 * onFragmentStartLazy, onFragmentStopLazy and onDestroyViewLazy hooks.
 */
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the shizhefei lazy Fragment: the content is built by onCreateViewLazy(Bundle) the first time the
 * fragment is shown to the user (its user-visible hint is true).
 */
public class LazyFragment extends Fragment {

    private FrameLayout root;
    private Bundle savedState;
    private boolean built;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        savedState = savedInstanceState;
        built = false;
        if (getUserVisibleHint()) {
            build();
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && root != null) {
            build();
        }
    }

    private void build() {
        if (!built) {
            built = true;
            onCreateViewLazy(savedState);
        }
    }

    /** Builds the content; subclasses call setContentView(int) here. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** Inflates the layout as the fragment's content. */
    protected void setContentView(int layoutResId) {
        root.removeAllViews();
        LayoutInflater.from(root.getContext()).inflate(layoutResId, root, true);
    }

    protected View findViewById(int id) {
        return root.findViewById(id);
    }
}
