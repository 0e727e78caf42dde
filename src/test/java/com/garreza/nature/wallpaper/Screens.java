/*
 * Test helpers that start activities the way a user reaches them. launch resolves the package's
 * launcher intent, and each later screen is built from the intent the previous one started,
 * through ActivityController.setup and an idle main looper. openGallery and openViewer chain these
 * steps from the home list and the grid cells. contextMenu picks an entry from a long-press menu,
 * and settle waits for AsyncTask work before draining the main looper.
 */
package com.garreza.nature.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

/** Starts the app's screens as a user reaches them, from the launcher entry on. */
final class Screens {
    private Screens() {
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the intent must be explicit. An
        // intent without a component throws a NullPointerException here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs whatever the new screen posted to the main thread during setup before a test reads
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static Activity launch() throws Exception {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garreza.nature.wallpaper")).get();
    }

    /** Starts the screen that the given one asked for last. */
    static ActivityController<? extends Activity> next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // followed only once. It gives null if no activity was started.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Opens gallery 0 or 1 from the home screen, as a tap on its title does. */
    static AndromoActivity openGallery(int index) throws Exception {
        Activity home = launch();
        shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(index);
        return (AndromoActivity) next(home).get();
    }

    static RecyclerView.ViewHolder thumbnail(Activity gallery, int position) {
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    /** Opens the viewer of gallery 0 or 1 on a photo, as a tap on its thumbnail does. */
    static ActivityController<? extends Activity> openViewer(int gallery, int position) throws Exception {
        Activity grid = openGallery(gallery);
        thumbnail(grid, position).itemView.performClick();
        return next(grid);
    }

    /** Long-presses the view and picks the context menu item with the given title. */
    static void contextMenu(View view, String title) {
        view.performLongClick();
        // The menu is expected to be the latest dialog, an AlertDialog whose list rows read as the
        // item titles.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    /** Lets the background loads finish and their results reach the main thread. */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 10 ms for at most 1000 rounds, about 10 seconds, while the pool has active
        // or queued tasks. After that it carries on even if the pool is still busy.
        for (int i = 0; i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
