/*
 * Int constants 0 to 3 that name the moment an interstitial runs its pending action. The class
 * cannot be instantiated.
 */
package com.garreza.nature.wallpaper;

/**
 * When InterstitialHelperBase runs the action it was handed, as answered by getPendingActionMode().
 */
public final class PendingActionMode {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_SHOWN = 2;
    public static final int ON_SHOWN_OR_FAILED = 3;

    private PendingActionMode() {
    }
}
