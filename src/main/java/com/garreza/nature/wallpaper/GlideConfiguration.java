/*
 * A Glide module whose only setting asks decoded bitmaps to prefer ARGB_8888 (32 bits per pixel,
 * with alpha); it registers no extra components.
 */
package com.garreza.nature.wallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    public final void registerComponents(Context context, Glide glide) {
    }
}
