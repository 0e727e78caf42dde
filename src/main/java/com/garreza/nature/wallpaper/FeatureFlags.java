/*
 * Reads the device's wallpaper policy through the application instance, so
 * AndromoApplication.onCreate must have run first.
 */
package com.garreza.nature.wallpaper;

import android.app.WallpaperManager;
import android.os.Build;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * True where this device or user may not set a wallpaper; the wallpaper items are then left out.
     */
    public static boolean isWallpaperDisabled() {
        // Before API 24 the policy check is skipped and wallpaper counts as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !WallpaperManager.getInstance(AndromoApplication.getInstance()).isSetWallpaperAllowed();
    }
}
