/*
 * Gives screens a showAd call that clears the given container and sets it to GONE, so the ad slot
 * takes no layout space.
 */
package com.cysazo.guitar.tuner.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.cysazo.guitar.tuner.base.BaseActivity;

/**
 * Stand-in for the ad SDK's screen base (the ad SDK is not rebuilt): showAd loads no ad and
 * leaves the container empty and hidden.
 */
public abstract class AdBaseActivity extends BaseActivity {

    protected void showAd(FrameLayout container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
