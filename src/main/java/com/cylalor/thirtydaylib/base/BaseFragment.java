/*
 * The inflated root is kept so findView can look up its children, and initViews can rely on the
 * fields findViews filled, because it always runs right after it.
 */
package com.cylalor.thirtydaylib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates getLayoutId(), then runs findViews, initViews and onShow once the view
 * exists.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView, so findView only works once the view has been created.
     */
    private View rootView;

    public abstract int getLayoutId();

    public abstract void findViews();

    public abstract void initViews();

    public void onShow() {
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        initViews();
        onShow();
    }
}
