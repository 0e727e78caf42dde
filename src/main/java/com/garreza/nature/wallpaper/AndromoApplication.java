/*
 * Publishes the Application as a static singleton once onCreate runs; getInstance answers null
 * before that.
 */
package com.garreza.nature.wallpaper;

import android.app.Application;

/**
 * The application class named in the manifest; it keeps the running instance for code that has
 * no Context of its own.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate; no other code writes the field.
        instance = this;
    }
}
