/*
 * Base for pager pages. Each page wires its views in setupViews, which runs right after the
 * inherited Y step. Pages answer actions through overridable steps that do nothing by default:
 * requestAction goes straight to onActionReady, and onStartButtonClick goes to toggleStartState.
 */
package com.cysazo.guitar.tuner.common;

import android.content.Context;
import android.view.View;

import com.cysazo.guitar.tuner.base.BaseFragment;

/**
 * A page of LauncherActivity's pager: knows whether it is the page shown, and routes its actions.
 */
public abstract class CommonFragment extends BaseFragment {

    /**
     * The pager's adapter marks only the page now shown as visible to the user.
     */
    @SuppressWarnings("deprecation")
    public boolean isPageVisible() {
        return getUserVisibleHint();
    }

    public Context getAttachedContext() {
        // requireContext throws IllegalStateException when the fragment is not attached, rather
        // than returning null.
        return requireContext();
    }

    protected void requestAction() {
        onActionReady();
    }

    protected void onActionReady() {
    }

    protected void notifyStateChanged() {
        // requireView throws if the fragment has no view yet or any more. invalidate only asks for
        // a redraw of the root view.
        requireView().invalidate();
    }

    protected void onStartButtonClick() {
        toggleStartState();
    }

    protected void toggleStartState() {
    }

    protected void setupViews() {
    }

    @Override
    protected void Y(View view) {
        super.Y(view);
        setupViews();
    }
}
