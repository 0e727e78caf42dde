/*
 * Keeps only the digits of the context's simple class name, so Gallery129585_Content also gives
 * 129585. A name with no digits makes parseInt throw.
 */
package com.garreza.nature.wallpaper;

import android.content.Context;

/**
 * Gives the source id that a screen's class name carries, 129585 for Gallery129585.
 */
public final class SourceIdResolver {
    private SourceIdResolver() {
    }

    public static int resolve(Context context) {
        return Integer.parseInt(context.getClass().getSimpleName().replaceAll("\\D", ""));
    }
}
