/*
 * Robolectric tests that drive the gallery grid and the photo viewer through the Screens helper
 * and check what "Set as wallpaper", "Share" and the asset content provider produce. Each test
 * first sets up shadow state (granted permissions, resolvable activities, whether wallpapers are
 * allowed), then opens a screen and acts on it. Results are checked in four places: the file
 * copied under the public Pictures folder, the intents the screen started, dialogs and toasts, and
 * the bytes read back through the content resolver. The @Before hook makes MediaStore inserts
 * succeed, so the wallpaper flow can hand out a media URI.
 */
package com.garreza.nature.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Asset paths are relative to the assets folder. In these tests LAKE is the first photo of
     * gallery 0, and FLOWER is the photo at index 1 of gallery 1.
     */
    private static final String LAKE = "Gallery129585/gallery_749434_693820_129585/lake.jpg";
    private static final String FLOWER = "Gallery129589/gallery_749434_693820_129589/flower.jpg";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the stream in 4096-byte chunks until read returns -1, closes it, and returns every
     * byte, so an asset and its copy can be compared byte for byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Only builds the path where the app is expected to put its copies, Pictures/Beauty Nature
     * Wallpaper/<name>; it creates nothing, so exists() shows whether the app wrote the file.
     */
    private File copy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Beauty Nature Wallpaper/" + name);
    }

    /** The intent that the chooser the screen started last offers. */
    private static Intent chosen(Activity screen) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // started activity; the viewer test relies on this to see two choosers in turn.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Before
    public void mediaStoreTakesFilePaths() {
        // Robolectric's fake MediaStore refuses the _data column that Android 11 and later take
        // again; without it the resolver records each insert and answers a media URI.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    @Test
    public void setAsWallpaperFromGridCopiesPhotoAndOffersItsMediaStoreUri() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity grid = Screens.openGallery(0);
        Screens.contextMenu(Screens.thumbnail(grid, 0).itemView, "Set as wallpaper");

        // The copy must match the LAKE asset exactly, which shows the grid's first thumbnail was
        // copied unchanged.
        assertArrayEquals(read(app.getAssets().open(LAKE)), read(new FileInputStream(copy("wallpaper.jpg"))));
        Intent attach = chosen(grid);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // A URI under EXTERNAL_CONTENT_URI followed by "/" is the row the insert created; the
        // @Before hook is what lets that insert return such a URI.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void viewerMenuAndLongPressSetTheShownPhotoUnderANewName() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity viewer = Screens.openViewer(1, 1).get();
        // clickMenuItem returns true only if the activity handled the item, so this also proves
        // the menu holds set_as_wallpaper.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(viewer).getAction());
        // This is the second set from the same viewer. The test expects the flower bytes at
        // wallpaper1.jpg, not only at wallpaper.jpg.
        Screens.contextMenu(viewer.findViewById(R.id.photo), "Set as wallpaper");

        assertNotNull(chosen(viewer));
        assertArrayEquals(read(app.getAssets().open(FLOWER)), read(new FileInputStream(copy("wallpaper1.jpg"))));
    }

    @Test
    public void storagePermissionIsAskedDeniedOrExplainedFirst() throws Exception {
        Gallery129589 grid = (Gallery129589) Screens.openGallery(1);
        View entry = Screens.thumbnail(grid, 0).itemView;
        Screens.contextMenu(entry, "Set as wallpaper");
        // No permission was granted, so the tap must ask for it with request code 2 and copy
        // nothing yet.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // The result is delivered directly to simulate a denial; afterwards wallpaper.jpg must
        // still be absent.
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(copy("wallpaper.jpg").exists());

        // With the rationale flag set, the next tap must show an explanation dialog rather than
        // asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The earlier request is kept so that identity checks can tell whether a new request was
        // made.
        Object denied = shadowOf(grid).getLastRequestedPermission();
        Screens.contextMenu(entry, "Set as wallpaper");
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(denied, shadowOf(grid).getLastRequestedPermission());
        assertNotNull(rationale.getButton(AlertDialog.BUTTON_NEGATIVE));
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted, which is expected to
        // request the permission again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(denied, shadowOf(grid).getLastRequestedPermission());
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // A granted result with the same code 2 must resume the pending copy.
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(copy("wallpaper.jpg").exists());
    }

    @Test
    public void withoutAnAppForThePhotoTheWallpaperIsSetDirectlyOrThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that no activity resolves fails, so the app
        // must set the wallpaper itself through WallpaperManager.
        shadowOf(app).checkActivities(true);
        Activity grid = Screens.openGallery(0);
        Screens.contextMenu(Screens.thumbnail(grid, 0).itemView, "Set as wallpaper");
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends the change broadcast itself; the success toast is expected only after it,
        // once Screens.settle has run the queued work.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.settle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // Registering a resolvable ACTION_SET_WALLPAPER activity makes the next tap take the
        // picker path instead of setting the wallpaper directly.
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "picker";
        info.activityInfo.name = "picker.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, info);
        Screens.contextMenu(Screens.thumbnail(grid, 1).itemView, "Set as wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperItemsAreLeftOutWhereWallpapersAreNotAllowed() throws Exception {
        // When wallpapers are not allowed, the viewer's options menu must lack set_as_wallpaper
        // but keep captions, and the long-press list must hold a single entry.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        Activity viewer = Screens.openViewer(0, 0).get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));
        viewer.findViewById(R.id.photo).performLongClick();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void shareOffersTheProviderUriThatReadsThePhoto() throws Exception {
        // No storage permission is granted here, so sharing must work without a copy on external
        // storage.
        Activity grid = Screens.openGallery(1);
        Screens.contextMenu(Screens.thumbnail(grid, 1).itemView, "Share");
        Intent send = chosen(grid);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI must be readable through the resolver and return exactly the FLOWER asset
        // bytes.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(read(app.getAssets().open(FLOWER)), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void providerDescribesThePhotoAndRefusesAMissingOne() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The authority is followed by the asset path, which the provider resolves inside the
        // assets folder.
        Uri uri = Uri.parse("content://com.garreza.nature.wallpaper.provider.FileAssetProvider/" + LAKE);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The display name is the last path segment, and _size must equal the asset's byte count.
        assertEquals("lake.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        assertEquals(read(app.getAssets().open(LAKE)).length, cursor.getLong(cursor.getColumnIndex("_size")));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        cursor.close();
        assertEquals("image/jpeg", resolver.getType(uri));

        // The folder exists but the file does not. The AssertionError below is not a
        // FileNotFoundException, so it escapes the catch and fails the test if the open succeeds.
        Uri missing = Uri.parse("content://com.garreza.nature.wallpaper.provider.FileAssetProvider/Gallery129585/none.jpg");
        try {
            resolver.openInputStream(missing);
            throw new AssertionError("a missing asset opened");
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }
}
