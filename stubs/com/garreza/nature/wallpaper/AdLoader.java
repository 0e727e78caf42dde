package com.garreza.nature.wallpaper;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.garreza.nature.wallpaper.ads.AdSlot;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is served, so an ad slot stays
 * empty; each call is logged under the tag "AdLoader".
 */
public final class AdLoader {
    private static final String TAG = "AdLoader";

    private AdLoader() {
    }

    public static void setupAdLayout(Activity activity, LinearLayout layout, AdSlot slot) {
        Log.d(TAG, "no ad served for " + slot + " in " + activity.getClass().getSimpleName());
    }

    public static void onInterstitialFinished() {
        Log.d(TAG, "interstitial finished");
    }
}
