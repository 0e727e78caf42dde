package com.garreza.nature.wallpaper;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each event under the tag
 * "Analytics".
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + ": " + action);
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + ": " + action + " (" + label + ")");
    }
}
