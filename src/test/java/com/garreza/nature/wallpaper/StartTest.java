/*
 * Checks that the launcher entry opens HomeActivity with both gallery titles in order, and that
 * each home row opens its gallery class. The first test also draws the decor view into a bitmap
 * and writes it as a PNG under target, printing the file's path.
 */
package com.garreza.nature.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherEntryShowsHomeWithBothGalleries() throws Exception {
        Activity home = Screens.launch();
        ListView list = home.findViewById(R.id.list);
        assertTrue(home instanceof HomeActivity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mountains and Lakes", list.getAdapter().getItem(0));
        assertEquals("Forests and Flowers", list.getAdapter().getItem(1));

        View root = home.getWindow().getDecorView();
        // The decor view has a size because Screens.start ran setup and idled the looper. A zero
        // width or height would make createBitmap throw.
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
        assertTrue(Screens.openGallery(0) instanceof Gallery129585);
        assertTrue(Screens.openGallery(1) instanceof Gallery129589);
    }
}
