package com.garreza.nature.wallpaper;

import android.app.Activity;

/**
 * Stand-in for the ad service's interstitial, which is not rebuilt here: it never has an ad
 * ready, so show() runs the pending action at once.
 */
public class AdInterstitial extends InterstitialHelperBase {
    @Override
    protected int getPendingActionMode() {
        return PendingActionMode.ON_SHOWN_OR_FAILED;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean canShowAd(Activity activity) {
        return false;
    }

    @Override
    protected void load() {
    }
}
