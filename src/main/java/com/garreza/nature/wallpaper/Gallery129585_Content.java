/*
 * Photo viewer screen that pages through bundled asset images, each page a PhotoViewerFragment
 * built from parallel file, title and caption arrays. Menu and context-menu choices lead to three
 * actions: toggling captions across live pages, sharing through a content Uri, and setting
 * wallpaper after a storage permission check. Wallpaper setting either streams the asset into
 * WallpaperManager, or copies it to a public Pictures folder, registers it in MediaStore and
 * offers an ATTACH_DATA chooser. Caption visibility is shared state: it is saved and restored
 * under "CaptionState", read by new fragments, and pushed to existing ones through the adapter's
 * weak fragment map.
 */
package com.garreza.nature.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garreza.nature.wallpaper.ads.AdSlot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen pager over the photos listed in R.array.Gallery129585_photo_files. It sets the
 * current photo as wallpaper, shares it, and toggles captions. It registers a WALLPAPER_CHANGED
 * receiver in onCreate and unregisters it in onDestroy.
 */
public class Gallery129585_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this screen shares one checker.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Created in onCreate; every page lookup and caption refresh goes through it.
     */
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    PhotoViewPager viewPager;
    /**
     * When true, onCreate opens the page named by the launching intent's index_position extra.
     */
    private boolean usePositionExtra = true;
    /**
     * Evaluated once when the activity object is created. It controls the wallpaper menu items and
     * whether setAsWallpaper does anything.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Gates the share menu items and createShareIntent.
     */
    private boolean canShare = true;
    /**
     * When false the captions item is removed from the options menu and captions start hidden.
     */
    private boolean captionsEnabled = true;
    /**
     * Final so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct WallpaperManager set, and lowered by the receiver or on failure.
     */
    private boolean wallpaperPending = false;
    /**
     * The live caption toggle; onCreate overwrites this starting value from the saved state or
     * from captionsEnabled.
     */
    private boolean captionsVisible = this.captionsEnabled;
    /**
     * Filled in onCreate before the adapter builds fragments, so getItem hands each fragment the
     * shared cache.
     */
    private BitmapCache imageCache = null;
    /**
     * Holds the code that the rationale dialog passes to requestPermissions.
     */
    private int permissionRequestCode;

    private Uri copyImageToPictures(int pos, boolean isWallpaper) {
        String path = getPhotoPath(pos);
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                File destFile = null;
                String assetName = assetUri.getLastPathSegment();
                // The extension runs from the last dot, so "lake.png" gives ".png".
                String assetExt = assetName.substring(assetName.lastIndexOf("."));
                if (isWallpaper) {
                    if (assetName == null || "".equals(assetName)) {
                        assetName = "wallpaper";
                        assetExt = ".jpg";
                    } else {
                        assetExt = assetName.substring(assetName.lastIndexOf("."));
                        assetName = "wallpaper";
                    }
                } else if (assetName == null || "".equals(assetName)) {
                    assetName = "image";
                    assetExt = ".jpg";
                }
                File destDirectory;
                // From API 8 the platform supplies the public Pictures directory; older releases
                // build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // The leading separator on the child name still resolves under the Pictures
                    // directory.
                    destDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beauty Nature Wallpaper");
                } else {
                    destDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beauty Nature Wallpaper");
                }
                // If the directory cannot be made, opening the output file raises an IOException,
                // which the catch below handles.
                if (!destDirectory.exists()) {
                    destDirectory.mkdirs();
                }
                String destDirectoryPath = destDirectory.getAbsolutePath();
                String destFilePath = null;
                if (destDirectoryPath != null) {
                    destFilePath = uniqueFileUri(destDirectoryPath, assetName, assetExt);
                }

                Uri retUri = null;
                final Uri destFileUri;

                // destFilePath is null only when the directory path is null; then no copy is tried
                // and null is returned.
                if (destFilePath != null) {
                    destFileUri = Uri.parse(destFilePath);
                    retUri = destFileUri;
                    if (destFileUri != null) {
                        destFile = new File(destFileUri.getPath());
                    }
                } else {
                    destFileUri = null;
                }
                // On IOException the partial file is removed and the failure is shown; retUri is
                // still returned. setAsWallpaper checks destFile.exists() before inserting the
                // file into MediaStore.
                if (destFile != null) {
                    try {
                        Resources res = getResources();
                        AssetManager assets = res.getAssets();
                        // AssetManager.openFd only opens assets stored uncompressed in the APK.
                        // Any other asset raises IOException here.
                        AssetFileDescriptor afd = assets.openFd(path);
                        copyAssetToFile(afd, destFile);
                        // Asks the media scanner to index the new file so gallery apps list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return retUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directory, String filename, String ext) {
        int index = 0;
        File file = new File(directory, filename + ext);
        while (file.exists()) {
            index++;
            file = new File(directory, filename + index + ext);
        }
        return "file://" + directory + File.separator + file.getName();
    }

    /**
     * Code 2 must match the case in onRequestPermissionsResult. When the permission is already
     * granted, the wallpaper is set at once. Otherwise setting resumes from the permission result.
     */
    private void requestStoragePermission() {
        this.permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user has denied the permission before. The explanation dialog
            // then comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permRationale = getString(R.string.file_save_permission_request);
                // Both dialog buttons share this listener; only BUTTON_POSITIVE goes on to request
                // the permission.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery129585_Content.this.permissionRequestCode);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                                return;
                            default:
                                return;
                        }
                    }
                };
                // Cancel leaves the wallpaper unset; setAsWallpaper is not called until a grant
                // arrives in onRequestPermissionsResult.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(permRationale).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            } else {
                // The literal 2 equals permissionRequestCode set above, so the result reaches the
                // same case.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With the permission already held, the page showing now is used.
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * The bounds check lets callers pass a neighbour index past either end. instantiateItem hands
     * back the fragment already held for that index or creates one, and the override records it in
     * fragmentRefs.
     */
    private void refreshFragment(int index, boolean captionsVisible, boolean sizeChanged) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
            if (fragment != null) {
                fragment.updateCaptions(captionsVisible, sizeChanged);
            }
        }
    }

    /**
     * Streams the asset into destFile in 8 KB chunks until read returns -1. The return inside try
     * still runs finally, so both streams are closed. Closing the output flushes its buffered
     * bytes. Errors are logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            while (true) {
                // read may return fewer than 8192 bytes; only the bytes actually read are written.
                int read = in.read(buffer);
                if (read != -1) {
                    out.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Builds an ACTION_SEND for the photo's asset path and wraps it in a chooser. Answers null
     * when sharing is off or the index has no photo. The stream Uri is the FileAssetProvider
     * authority followed by the asset-relative path that getPhotoPath gives.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent chooseShareIntent = null;
        if (this.canShare) {
            Intent mainShareIntent = null;
            if (this.canShare) {
                mainShareIntent = new Intent(Intent.ACTION_SEND);
                mainShareIntent.setType("image/jpeg");
                String fileName = getPhotoPath(photoIndex);
                if (fileName != "") {
                    mainShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garreza.nature.wallpaper.provider.FileAssetProvider/" + fileName));
                } else {
                    mainShareIntent = null;
                }
            }
            if (mainShareIntent != null) {
                chooseShareIntent = Intent.createChooser(mainShareIntent, getString(R.string.share_using));
            }
        }
        return chooseShareIntent;
    }

    //
    // Photo helpers
    //

    private String getPhotoPath(int position) {
        // Returns "" for an index outside the array. Otherwise it returns a path relative to the
        // assets root, for example "lake.png" becomes
        // "Gallery129585/gallery_749434_693820_129585/lake.png".
        String[] folderFiles = getResources().getStringArray(R.array.Gallery129585_photo_files);
        if (position >= 0 && position < folderFiles.length) {
            // A blank entry in the array also yields an empty path.
            if (!"".equals(folderFiles[position])) {
                return "Gallery129585/gallery_749434_693820_129585/" + folderFiles[position];
            }
        }
        return "";
    }

    //
    // Setting wallpaper
    //

    private void setAsWallpaper(int position) {

        // Does nothing when wallpaper is disabled; the flag was fixed when the activity was
        // created.
        if (this.canSetWallpaper) {
            Uri wallpaperUri = null;
            // Below API 9, unless a chooser is preferred, the asset stream goes straight to
            // WallpaperManager. Otherwise the image is copied to Pictures and offered through an
            // ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSetupHelper.isChooserForced()) {
                String fileName = getPhotoPath(position);
                if (fileName != "") {
                    try {
                        // Set before setStream so WallpaperSetReceiver shows the success toast
                        // when WALLPAPER_CHANGED arrives.
                        this.wallpaperPending = true;
                        // AssetManager.open returns a stream for compressed assets too, so this
                        // path does not need the uncompressed storage that openFd does.
                        InputStream wallpaperIs = getResources().getAssets().open(fileName);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperIs);
                        } finally {
                            // The stream is closed whether or not setStream throws.
                            wallpaperIs.close();
                        }
                        // wallpaper set
                        Analytics.logEvent("Photo", "Set as wallpaper", fileName);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException ex) {
                        // Clears the flag so that a later, unrelated WALLPAPER_CHANGED does not
                        // show the success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.canSetWallpaper) {
                // Reached on API 9 and above, or whenever the chooser is forced.
                String fileName = getPhotoPath(position);
                if (fileName != "") {
                    // canSetWallpaper is true on this path, so this is a wallpaper copy named
                    // wallpaper, wallpaper1 and so on.
                    Uri destFileUri = copyImageToPictures(position, this.canSetWallpaper);
                    File destFile = new File(destFileUri.getPath());

                    String destFileFullPath = destFile.getAbsolutePath();
                    // Looks up an existing MediaStore row by absolute path, so a repeat request
                    // reuses its _id instead of inserting another row.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ", new String[]{destFileFullPath}, null);
                    // With no cursor or no matching row, a new row is inserted only when the copy
                    // reached disk. A failed copy leaves wallpaperUri null, and no chooser is
                    // offered.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (destFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, destFileFullPath);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } else {
                        // Appends the found row's _id to the images collection Uri; for example,
                        // id 42 gives the images collection Uri with /42 on the end.
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                    }
                    // Closed on both branches once the lookup result has been used.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (wallpaperUri != null) {
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // The receiving app is granted access to the MediaStore Uri.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Analytics.logEvent("Photo", "Set picture as", fileName);
                        Analytics.logEvent("Photo", "Set picture as");
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException notFound) {
                            // When no app handles ATTACH_DATA, a helper fallback is shown if
                            // available; otherwise the asset is set directly, as on old devices.
                            if (WallpaperSetupHelper.hasFallback()) {
                                WallpaperSetupHelper.runFallback(this);
                            } else {
                                try {
                                    if (fileName != "") {
                                        this.wallpaperPending = true;
                                        InputStream wallpaperIs = getResources().getAssets().open(fileName);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(wallpaperIs);
                                        } finally {
                                            wallpaperIs.close();
                                        }
                                        // wallpaper set
                                        Analytics.logEvent("Photo", "Set as wallpaper", fileName);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    }
                                    return;
                                } catch (IOException ex) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                } catch (NullPointerException e) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //
    // ViewPager page change callbacks
    //

    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Refreshes captions on the page at prevPosition and on the page after it. Past the last page,
     * refreshFragment ignores the extra index.
     */
    public final void onPageScrolled(int prevPosition, float positionOffset, int positionOffsetPixels) {
        refreshFragment(prevPosition, this.captionsVisible, false);
        refreshFragment(prevPosition + 1, this.captionsVisible, false);
    }

    public final void onPageSelected(int newPosition) {
        // Clears the pager's activeView before refreshing the newly selected page.
        this.viewPager.activeView = null;
        refreshFragment(newPosition, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery129585_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the unpinned detail styles for their pinned counterparts; every other style id passes
     * through unchanged.
     */
    protected int getDetailOverridesResId() {
        // The base always returns UnpinnedNoImage, so this screen always ends up with
        // PinnedNoImage.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Candidate parent screens come from a string array resource; AndromoActivity tries them in
     * order.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Up is shown only when one of the activity_000_classes names loads as a class.
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids 1 (wallpaper) and 3 (share) match the groups added in onCreateContextMenu. Group 2
     * is consumed with no action. Other groups, or position -1, go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean retVal = true;
        int position = this.viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.canSetWallpaper) {
                        // The wallpaper is set now or after the permission result. Either way it
                        // uses the page current at that moment, not the position read above.
                        requestStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.canShare) {
                        // createShareIntent answers null when the position has no photo. Then
                        // nothing starts, and the item still counts as handled.
                        Intent chooserIntent = createShareIntent(position);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                            break;
                        }
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate applies the pinned detail style and sets the photo_main layout and the
        // toolbar, so the findViewById calls below find their views.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery129585_activity_title);
        if (savedInstanceState != null) {
            // "CaptionState" defaults to true when the saved bundle lacks it. The same key is
            // written in onSaveInstanceState.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }
        // Must be set before the adapter creates fragments, because each fragment receives this
        // cache.
        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter();
        wallpaperChangedFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so broadcasts that arrive while the
        // screen is in the background still reach the receiver.
        registerReceiver(this.wallpaperChangedReceiver, wallpaperChangedFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.pager);
        // The margin is 16 dp. For example, it is 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is attached before setCurrentItem below, because ViewPager ignores
        // setCurrentItem without an adapter.
        this.viewPager.setAdapter(this.pagerAdapter);
        // This activity receives the scroll and selection callbacks that keep captions in step
        // across pages.
        this.viewPager.setOnPageChangeListener(this);
        int index;
        if (this.usePositionExtra) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Without an "index_position" extra the pager stays on its first page; a valid
                // index is shown without animation.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }
        // Runs after the content view exists, because it is handed the contentAdLayout view from
        // photo_main.
        AdLoader.setupAdLayout(this, findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
    }

    /**
     * The group ids added here are what onContextItemSelected switches on. Every item id is
     * Menu.NONE, so the group is the only thing that tells the items apart.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (this.canShare) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated resource holds the captions and set_as_wallpaper items that are removed
        // below when their feature is off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.canShare) {
            // The share item is added in code, not in the menu resource. It is always shown in the
            // toolbar.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without it the registered receiver, which
        // refers to this activity, would outlive the screen.
        unregisterReceiver(this.wallpaperChangedReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is refreshed with sizeChanged true. Other live pages are
                // updated through fragmentRefs, and cleared references are skipped. The int key
                // autoboxes to match the Integer keys stored in instantiateItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.viewPager.getCurrentItem();
                refreshFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (i != currentItem && fragment != null) {
                        fragment.updateCaptions(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // The options item takes the same permission path as the context menu.
                requestStoragePermission();
                break;
            case R.id.share:
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                break;
            default:
                // Other items, including home, go to AndromoActivity, which handles parent
                // navigation.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults means the request was interrupted. Both that case and a
                // denial leave the wallpaper unset.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page current when the result arrives, which may differ from the
                    // page shown when the request began.
                    setAsWallpaper(this.viewPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Reads the same key that onCreate already read from the same bundle, so the value does not
     * change here.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written after super, alongside the framework's saved state; onCreate and
            // onRestoreInstanceState read it back.
            savedInstanceState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Called by AndromoActivity.onCreate after super.onCreate and before the toolbar lookup.
     */
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * fragmentRefs maps each position to a weak reference to its fragment, so the map never keeps
     * a destroyed fragment alive. destroyItem clears the reference but leaves the map entry.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Read by the captions toggle to reach the live pages other than the current one.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap<>();
        }

        /**
         * Calls super first so the fragment is taken down, then clears the weak reference so the
         * captions loop skips that page.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * The count is reread from resources on every call and equals the number of photo files.
         */
        public final int getCount() {
            return Gallery129585_Content.this.getResources().getStringArray(R.array.Gallery129585_photo_files).length;
        }

        public final Fragment getItem(int i) {
            PhotoViewerFragment fragment = null;
            Resources res = Gallery129585_Content.this.getResources();
            if (res != null) {
                // files, titles and captions are indexed by the same position. titles and captions
                // must be at least as long as files, or getItem throws
                // ArrayIndexOutOfBoundsException. Each new fragment takes the caption visibility
                // current at creation.
                String[] files = res.getStringArray(R.array.Gallery129585_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery129585_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery129585_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    // The asset path uses the same prefix as getPhotoPath, so a page and its share
                    // or wallpaper action refer to the same asset.
                    fragment = PhotoViewerFragment.newInstance("Gallery129585/gallery_749434_693820_129585/" + files[i], titles[i], captions[i], Gallery129585_Content.this.captionsVisible, Gallery129585_Content.this.imageCache);
                }
            }
            return fragment;
        }

        /**
         * Every page that becomes live passes through here, so the map always points at the latest
         * fragment for each position.
         */
        public final Object instantiateItem(ViewGroup container, int i) {
            Object item = super.instantiateItem(container, i);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(i);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                // Any older reference for this position is cleared before being replaced.
                this.fragmentRefs.put(i, new WeakReference<>(fragment));
            }
            return item;
        }
    }

    /**
     * An inner class, so onReceive can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        /**
         * Toasts only when this activity started a direct set, then clears the flag so later
         * wallpaper changes stay silent. The chooser path never sets wallpaperPending.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery129585_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery129585_Content.this.wallpaperPending = false;
            }
        }
    }
}
