/*
 * A lazily created singleton around an LruCache whose budget and entry sizes are both counted in
 * kilobytes, so eviction follows bitmap memory rather than the number of entries. Callers ask
 * loadDrawable first. On a miss it runs the task they pass on the shared thread pool, and put is
 * the way a decoded drawable enters the cache.
 */
package com.garreza.nature.wallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app-wide memory cache of decoded asset drawables, keyed by asset path.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private BitmapCache() {
        // An eighth of the heap, counted in kilobytes.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // For example, a 1024x768 ARGB_8888 bitmap is 3,145,728 bytes, counted as 3072.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * The Context argument is not used; synchronized keeps two threads from each creating a cache.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Answers the cached drawable of the path, or starts the task that loads it and answers null.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            // Each miss starts the task it is given, so two misses for the same path start two
            // tasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
