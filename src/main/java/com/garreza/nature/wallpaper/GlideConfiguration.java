package com.garreza.nature.wallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;

public class GlideConfiguration implements a {
    /**
     * Makes Glide prefer 32-bit ARGB_8888 decoding, four bytes per pixel.
     */
    public final void a(GlideBuilder builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
