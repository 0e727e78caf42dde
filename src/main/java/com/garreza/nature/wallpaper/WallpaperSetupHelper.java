/*
 * Each check asks the PackageManager, reached through the AndromoApplication instance, whether any
 * activity answers an intent. runFallback starts the wallpaper intent directly. If nothing answers
 * it, startActivity throws ActivityNotFoundException, so hasFallback must be checked first.
 */
package com.garreza.nature.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Decides how a photo reaches the wallpaper where the ATTACH_DATA chooser is not the whole answer.
 */
public final class WallpaperSetupHelper {
    private WallpaperSetupHelper() {
    }

    /**
     * Below API 9 the chooser is still used when an app takes images through ATTACH_DATA.
     */
    public static boolean isChooserForced() {
        return hasActivityFor(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when an app answers the system's wallpaper picker.
     */
    public static boolean hasFallback() {
        return hasActivityFor(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean hasActivityFor(Intent intent) {
        // The flags value 0 counts every matching activity, not only those in the default
        // category.
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
