package com.garreza.nature.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the launcher entry of the app as Android does. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garreza.nature.wallpaper");
        return start(intent);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one asked for last. */
    static Activity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Opens gallery 0 or 1 from the home screen, as a tap on its title does. */
    static Activity openGallery(int index) throws Exception {
        ListView list = launch().findViewById(R.id.list);
        shadowOf(list).performItemClick(index);
        return next((Activity) list.getContext());
    }

    @Test
    public void launcherEntryShowsHomeWithBothGalleries() throws Exception {
        Activity home = launch();
        ListView list = home.findViewById(R.id.list);
        assertTrue(home instanceof HomeActivity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mountains and Lakes", list.getAdapter().getItem(0));
        assertEquals("Forests and Flowers", list.getAdapter().getItem(1));

        View root = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + png);
    }

    @Test
    public void homeEntryOpensItsGallery() throws Exception {
        assertTrue(openGallery(0) instanceof Gallery129585);
        assertTrue(openGallery(1) instanceof Gallery129589);
    }
}
