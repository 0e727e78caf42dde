package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, which
 * the SDK 35 jar lacks, so WallpaperManager could not load in tests; the name alone is enough.
 */
public final class WallpaperDescription {
}
