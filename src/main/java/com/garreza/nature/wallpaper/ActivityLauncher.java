/*
 * Wraps the start of an activity in a Runnable and hands it to a new AdInterstitial, so the launch
 * runs whenever that object calls it.
 */
package com.garreza.nature.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen through the interstitial, whose show() decides when the screen starts.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void start(final Activity activity, final Intent intent) {
        // A fresh AdInterstitial is made on every call; nothing is kept between launches.
        new AdInterstitial().show(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
