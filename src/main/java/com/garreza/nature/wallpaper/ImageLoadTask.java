/*
 * Reads an image asset on a background thread, decodes it into a BitmapDrawable and stores it in
 * BitmapCache under its path. Back on the main thread, it sets the drawable on the ImageView only
 * if the view's tag still equals that path, and then clears the tag. Callers must set the tag to
 * the path before running the task.
 */
package com.garreza.nature.wallpaper;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, caches it, and shows it on the view while the view's tag
 * still holds that asset path (a recycled view may be waiting for another one by then).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            InputStream stream = resources.getAssets().open(assetPath);
            try {
                BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(stream));
                // The drawable is cached even when the view has since moved on to another path. A
                // later request for the same path can then find it, which GalleryTest checks.
                BitmapCache.getInstance(imageView.getContext()).put(assetPath, drawable);
                return drawable;
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset gives null, which onPostExecute ignores, so the view
            // keeps whatever it shows.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
