package com.garreza.nature.wallpaper;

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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garreza.nature.wallpaper.ads.AdSlot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery129585 extends AndromoActivity
{
  /* Instance variables */
  GalleryAdapter adapter;

  /* Instance variables */
  private static ParentChecker parentChecker = new ParentChecker();

  /* Layout Manager */
  protected RecyclerView.LayoutManager layoutManager;

  /* Recycler View Object */
  protected RecyclerView recyclerView;

  /* Caching of the WallpaperSet button visibility */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

  /* Caching of the share button visibility */
  private boolean shareEnabled = true;

  /* Whether a wallpaper change has been requested (so that we popup a message) */
  private boolean wallpaperSetPending = false;

  /* BroadcastReceiver used to track the moment when a wallpaper change is completed */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

  /* The calculated size (width & height) of the thumbnail images */
  private int thumbnailSize = 0;

  /* The number of photos on a row in the grid */
  private int spanCount = 0;

  /* The type of the layout to use to display the data (0: list, 1: grid) */
  private int layoutType = 1;

  /* Request code used when the permission is requested from the rationale dialog */
  int storagePermissionRequestCode;

  int galleryId = -1;

  /* This holds the index of the last selected item */
  private int selectedIndex = -1;

  /* This holds the requested photo item id when permission granting is in progress */
  private int pendingItemId;

  /* Customization method returning "true" if we want to handle custom color setting manually */
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery129585_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }

  /* Customization method that sets the main view content */
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /* Customization method returning "true" if this is a detail activity */
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  /* Method that copies the requested photo as a Wallpaper file into the public application folder */
  private Uri copyAssetToPictures(int itemId, boolean isForWallpaper)
  {
    // Get the filepath from the contextual menu itemId
    String filePath = getAssetPath(itemId);

    Uri resultUri = null;

    // With no asset path, nothing is copied and null is returned.
    if (filePath != "")
    {
      Uri inputUri = Uri.parse(filePath);

      if (inputUri != null)
      {
        File outputFile = null;
        String inputFileName = inputUri.getLastPathSegment();
        // The extension keeps its dot, so "sunset.jpg" gives ".jpg" and the output name becomes
        // base + ".jpg".
        String fileExtension = inputFileName.substring(inputFileName.lastIndexOf("."));
        String baseFilename = inputFileName;

        // obtain the file name and extension
        if (isForWallpaper)
        {
          if (inputFileName != null && !"".equals(inputFileName))
          {
            fileExtension = inputFileName.substring(inputFileName.lastIndexOf("."));
            // Wallpaper copies always use the base name "wallpaper", so repeated sets produce
            // wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so on, instead of overwriting the
            // file.
            baseFilename = "wallpaper";
          }
          else
          {
            fileExtension = ".jpg";
            baseFilename = "wallpaper";
          }
        }
        else if (inputFileName == null || "".equals(inputFileName))
        {
          fileExtension = ".jpg";
          baseFilename = "image";
        }

        // Find a pictures directory: public pictures directory for new Android versions
        // or else try a public SDCARD directory
        File outputDir = null;

        // getExternalStoragePublicDirectory exists only from API 8. Older devices build the same
        // Pictures subfolder by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beauty Nature Wallpaper");
        }
        else
        {
          outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beauty Nature Wallpaper");
        }

        if (!outputDir.exists())
        {
          outputDir.mkdirs();
        }

        // Save the file to the SDCARD, using a filename that's unlikely to be a duplicate
        String outputFilePath = outputDir.getAbsolutePath();

        if (outputFilePath != null)
        {
          outputFilePath = buildUniqueFileUrl(outputFilePath, baseFilename, fileExtension);
        }

        // resultUri is assigned before the copy runs. It is therefore non-null whenever a target
        // name was built, whether or not the copy later succeeds.
        if (outputFilePath != null)
        {
          resultUri = Uri.parse(outputFilePath);

          if (resultUri != null)
          {
            outputFile = new File(resultUri.getPath());
          }
        }

        if (outputFile != null)
        {
          // Copy the file using an asset file descriptor
          AssetFileDescriptor afd = null;

          try
          {
            // AssetManager.openFd works only on assets stored uncompressed in the package. A
            // compressed asset fails here with an IOException, and nothing is written or scanned.
            afd = getResources().getAssets().openFd(filePath);

            copyStream(afd, outputFile);

            // Notify MediaStore of the new file
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
            // The scan is asynchronous and registers the copy with MediaStore. The lookup in
            // applyWallpaper may run before it finishes, which is why that method also inserts the
            // row itself.
            sendBroadcast(scanFileIntent);
          }
          catch (IOException ioe)
          {
            ioe.printStackTrace();

            // A partial copy is removed, so that no truncated file is offered as wallpaper
            outputFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return resultUri;
  }

  /* Method that returns the asset path of the requested photo */
  private String getAssetPath(int itemId)
  {
    String[] fileList = getResources().getStringArray(R.array.Gallery129585_photo_files);
    // Positions passed in as item ids index this array. An empty entry yields "", which every
    // caller takes to mean there is no photo to act on.
    return !"".equals(fileList[itemId]) ? "Gallery129585/gallery_749434_693820_129585/" + fileList[itemId] : "";
  }

  /* Method that builds a filename that doesn't exist in the specified path */
  private static String buildUniqueFileUrl(String directoryPath, String filenameBase, String fileExtension)
  {
    // The counter grows until a free name is found. With "wallpaper.jpg" and "wallpaper1.jpg"
    // present, the result ends in "wallpaper2.jpg".
    String filename = filenameBase + fileExtension;
    int i = 0;

    File outputFile = new File(directoryPath, filename);
    while (outputFile.exists())
    {
      i++;
      filename = filenameBase + i + fileExtension;
      outputFile = new File(directoryPath, filename);
    }

    return "file://" + directoryPath + File.separator + filename;
  }

  /* There's no native way of copying an assets file into an external file, so we'll read it in a buffer and write it in a buffer*/
  private static void copyStream(AssetFileDescriptor input, File output) throws IOException
  {
    BufferedInputStream is = null;
    BufferedOutputStream os = null;

    try
    {
      // The 8 KB chunk size only affects speed. Any short final read is written with its exact
      // length.
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(input.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(output));

      int read;
      while ((read = is.read(buffer)) != -1)
      {
        os.write(buffer, 0, read);
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();

      // The exception is rethrown after logging, so copyAssetToPictures skips the media scan for a
      // failed copy.
      throw (ioe);
    }
    finally
    {
      try
      {
        // Both streams are closed in finally so the asset descriptor and the output file are
        // released on success and on failure alike.
        if (is != null)
        {
          is.close();
        }

        if (os != null)
        {
          os.close();
        }
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();

        throw(ioe);
      }
    }
  }

  /* Method that handles wallpaper setting */
  private void applyWallpaper(int itemId)
  {
    if (wallpaperEnabled)
    {
      // Below API 9 without a wallpaper service, the wallpaper is set directly;
      // otherwise a "Set picture as..." chooser is used
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSetupHelper.isChooserForced())
      {
        if (wallpaperEnabled)
        {
          final String assetPath = getAssetPath(itemId);

          if (assetPath != "")
          {
            // Chooser targets cannot read files inside the package. The photo is first copied to
            // public Pictures and then resolved to a MediaStore URI they can open.
            Uri inputUri = copyAssetToPictures(itemId, wallpaperEnabled);
            Uri resultUri = null;

            // Get a proper media URI for the file we are trying to save, if available
            File imageFile = new File(inputUri.getPath());
            String filePath = imageFile.getAbsolutePath();

            // Check if it's present in MediaStore
            String[] projection = { MediaStore.Images.Media._ID };

            // Match on the file path
            String imageLocationSelector = MediaStore.Images.Media.DATA + "=? ";
            // The MediaStore row is matched on the absolute file path stored in the DATA column.
            String[] selectorArgs = new String[] { filePath };

            // Request the media ID for the file
            Cursor imageLookupCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, imageLocationSelector, selectorArgs, null);

            // If there's an entry in MediaStore, use the media ID as an URI
            if (imageLookupCursor != null && imageLookupCursor.moveToFirst())
            {
              int id = imageLookupCursor.getInt(imageLookupCursor.getColumnIndex(MediaStore.MediaColumns._ID));
              resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (imageFile.exists())
            {
              // If the image exists but is not yet in MediaStore, save it to MediaStore and get an URI
              ContentValues v = new ContentValues();
              v.put(MediaStore.Images.Media.DATA, filePath);
              // If neither the lookup nor the insert yields a URI, no chooser is shown and nothing
              // else happens.
              resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            }

            if (imageLookupCursor != null)
            {
              imageLookupCursor.close();
            }

            if (resultUri != null)
            {
              // Invoke an intent to show the image
              Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
              attachIntent.setDataAndType(resultUri, "image/*");
              attachIntent.putExtra("mimeType", "image/*");
              // The grant flags let whichever app the user picks read and write the MediaStore
              // entry.
              attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

              // Create a chooser, for handling the case where no handler is set up
              Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
              // NEW_TASK is set so the chosen app runs in its own task rather than on top of this
              // gallery.
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              Analytics.logEvent("Photo", "Set picture as", assetPath);
              Analytics.logEvent("Photo", "Set picture as");

              try
              {
                // Start the intent
                startActivity(chooserIntent);
              }
              catch (ActivityNotFoundException anfe)
              {
                // No eligible app: use the wallpaper setup helper if possible, else set the wallpaper directly
                if (WallpaperSetupHelper.hasFallback())
                {
                  WallpaperSetupHelper.runFallback(this);
                }
                else
                {
                  try
                  {
                    if (assetPath != "")
                    {
                      try
                      {
                        // The pending flag is set before setStream so that the
                        // ACTION_WALLPAPER_CHANGED broadcast raised by this call shows the success
                        // toast. A failure resets it, so no success toast follows the error toast.
                        wallpaperSetPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try
                        {
                          wallpaperManager.setStream(inputStream);
                        }
                        finally
                        {
                          inputStream.close();
                        }

                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                      }
                      catch (IOException ioe)
                      {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  }
                  catch (NullPointerException npe)
                  {
                  }
                }
              }
            }
          }
        }
      }
      else
      {
        // The wallpaper API is called directly for the requested photo
        final String assetPath = getAssetPath(itemId);

        if (assetPath != "")
        {
          try
          {
            // This flag follows the same ordering rule as the fallback path: it must be set before
            // setStream and reset on IOException.
            wallpaperSetPending = true;
            InputStream inputStream = getResources().getAssets().open(assetPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try
            {
              wallpaperManager.setStream(inputStream);
            }
            finally
            {
              inputStream.close();
            }

            Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
            Analytics.logEvent("Photo", "Set as wallpaper");
          }
          catch (IOException ioe)
          {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /* Adapter for the recycler view */
  public final class GalleryAdapter extends RecyclerView.Adapter
  {
    private Context context;

    private BitmapCache imageCache = null;

    /* Resource object for file selection */
    Resources resources = getResources();

    /* Order of images */
    int photoIndexArrayId = R.array.Gallery129585_photo_index_files;

    /* List of photo files */
    String photoFiles[] = resources.getStringArray(photoIndexArrayId);

    private final LayoutInflater inflater;

    /* Constructor */
    public GalleryAdapter(Context context)
    {
      this.context = context;
      inflater = LayoutInflater.from(context);
      imageCache = BitmapCache.getInstance(context);
    }

    /* Get the current number of items in the datasource */
    @Override
    public final int getItemCount()
    {
      return photoFiles.length;
    }

    /* Create the view holder */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

      // Create the view holder
      PhotoViewHolder holder = new PhotoViewHolder(v);

      // Return the holder
      return holder;
    }

    /* Bind the view holder with the data (method called by the RecyclerView) */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      PhotoViewHolder viewHolder = (PhotoViewHolder)holder;

      if (viewHolder != null && viewHolder.thumbnail != null)
      {
        // Get the image path
        String thumbnailPath = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[position];

        // Create a loading task (in case we need it)
        ImageLoadTask imageLoadTask = new ImageLoadTask(viewHolder.thumbnail, thumbnailPath);
        // The tag records which path this possibly recycled view is waiting for. It is cleared
        // when the cached image can be shown at once.
        viewHolder.thumbnail.setTag(thumbnailPath);

        // Check if the thumbnail is in the cache
        BitmapDrawable drawable = imageCache.loadDrawable(thumbnailPath, imageLoadTask);

        if (drawable != null)
        {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
    }

    /* Class that stores a reference to the photo's view and data object */
    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;

      /* Constructor */
      public PhotoViewHolder(View itemView)
      {
        super (itemView);

        itemView.setOnClickListener(this);

        // These are actually long-click events, for context menus
        if (wallpaperEnabled || shareEnabled)
        {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = itemView.findViewById(R.id.thumbnail);

        if (thumbnail != null)
        {
          // Square thumbnail sized to the computed grid cell
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }

      /* Method that handles click on a photo */
      @Override
      public final void onClick(View v)
      {
        // getAdapterPosition can return -1 while the adapter is updating. That index is forwarded
        // to the detail activity unchanged.
        int position = this.getAdapterPosition();

        try
        {
          // The detail activity is looked up by name. If the class is absent, the exception is
          // swallowed and the click does nothing.
          Class<?> activityClass = Class.forName("com.garreza.nature.wallpaper.Gallery129585_Content");
          Intent intent = new Intent(Gallery129585.this, activityClass);

          // CLEAR_TOP reuses an existing detail activity instead of stacking another copy on each
          // click.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

          // Pass the photo index in the TOC to the detailed view
          intent.putExtra("index_position", position);

          // Start the detailed activity
          ActivityLauncher.start(Gallery129585.this, intent);
        }
        catch (ClassNotFoundException cnfe)
        {
        }
      }

      /* Wallpaper & share support */
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        int position = this.getAdapterPosition();

        // Add the menu header
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Add the menu options
        if (wallpaperEnabled)
        {
          // The group id selects the action (1 wallpaper, 3 share) in onContextItemSelected, and
          // the item id carries the adapter position. A position of -1 is ignored there.
          menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
          menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
        }
      }
    }
  }

  /* Return the list of the classes of this app's parents */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable()
  {
    // The "material" argument is passed through to ParentChecker, whose result decides whether the
    // parent screen is reachable.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();

    // Return if we got an unspecified identifier
    if (itemId != RecyclerView.NO_POSITION)
    {
      // Run a different action according to the group id
      switch (item.getGroupId())
      {
      // Wallpaper
      case 1:
        // Request the storage permission before applying the wallpaper
        if (wallpaperEnabled)
        {
          // The request code must match case 2 in onRequestPermissionsResult. The item id is kept
          // in pendingItemId because the grant arrives later in a separate callback.
          storagePermissionRequestCode = 2;

          pendingItemId = itemId;

          // The photo is copied to shared storage before it is set as wallpaper, so write
          // permission is required first.
          if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
          {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
              // Show an explanation to the user *asynchronously* -- don't block
              // this thread waiting for the user's response! After the user
              // sees the explanation, try again to request the permission.
              String permissionAlertMessage = getString(R.string.file_save_permission_request);
              DialogInterface.OnClickListener permissionActionListener = new DialogInterface.OnClickListener()
              {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                  switch (which)
                  {
                  case DialogInterface.BUTTON_POSITIVE:
                    // Request the permission
                    ActivityCompat.requestPermissions(Gallery129585.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                    break;
                  default:
                    break;
                  }
                }
              };

              android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
              builder.setMessage(permissionAlertMessage).setPositiveButton(android.R.string.ok, permissionActionListener).setNegativeButton(android.R.string.cancel, permissionActionListener).create().show();
            }
            else
            {
              // No explanation needed, we can request the permission.
              ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
          }
          else
          {
            // Apply wallpaper right away
            applyWallpaper(pendingItemId);
          }
        }

        break;
      case 2:
        break;
      case 3:
        // Share the image URI
        if (shareEnabled)
        {
          Intent chooserIntent = null;

          if (shareEnabled)
          {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String itemPath = getAssetPath(itemId);

            if (itemPath != "")
            {
              // Sharing needs no copy: the receiving app reads the asset through this content URI
              // built from the asset path.
              shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garreza.nature.wallpaper.provider.FileAssetProvider/" + itemPath));
              chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
          }

          if (chooserIntent != null)
          {
            startActivity(chooserIntent);
          }

          // The event is consumed even when no chooser could be built, so the superclass never
          // sees group 3.
          return true;
        }
        else
        {
          return true;
        }
      default:
        return super.onContextItemSelected(item);
      }

      // Groups 1 and 2 end here and are also consumed.
      return true;
    }
    else
    {
      return super.onContextItemSelected(item);
    }
  }

  /* Method called on activity creation */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Call the superclass implementation
    super.onCreate(savedInstanceState);

    // Register a broadcast listener to listen to the WallpaperManager activation
    IntentFilter wallpaperChangeIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registration here is paired with unregisterReceiver in onDestroy. Changing either side alone
    // leaks the receiver or unregisters one that was never registered.
    registerReceiver(wallpaperChangeReceiver, wallpaperChangeIntentFilter);

    // Resolve the gallery id once
    if (galleryId == -1)
    {
      // -1 marks "not resolved yet", so the id is resolved only once per instance.
      galleryId = SourceIdResolver.resolve(this);
    }

    // Set a default toolbar title
    setToolbarTitle(R.string.Gallery129585_activity_title);

    // Get a handler to the list view display
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null)
    {
      // Load the images and set up the layout
      Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // Each cell starts as a third of the shorter side. At 1080x1920 this gives min(360, 640) =
      // 360 px and 3 columns. At 1920x1080 it gives 360 px, and 1920 / 360 = 5 columns.
      thumbnailSize = Math.min((disp.getWidth() / 3), (disp.getHeight() / 3));
      spanCount = disp.getWidth() / thumbnailSize;

      // A partly filled last column is rounded up. In landscape, 1920 / 360 = 5.33, so 6 columns
      // are used.
      if (spanCount < (double)disp.getWidth() / thumbnailSize)
      {
        spanCount++;
      }

      // The size is recomputed so the columns fill the width exactly: 1920 / 6 = 320 px, or 1080 /
      // 3 = 360 px in portrait.
      thumbnailSize = disp.getWidth() / spanCount;

      // Use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView
      recyclerView.setHasFixedSize(true);

      switch(layoutType)
      {
      case 0:
        layoutManager = new LinearLayoutManager(this);
        break;
      case 1:
        layoutManager = new GridLayoutManager(this, spanCount);
        break;
      default:
        layoutManager = new LinearLayoutManager(this);
        break;
      }

      recyclerView.setLayoutManager(layoutManager);

      // Create a custom adapter that binds the images with the requested views (and load them, accessory to that)
      adapter = new GalleryAdapter(this);

      if (layoutType == 1)
      {
        // Spacing is added only for the grid layout. The list layout uses none.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }

      // Set the adapter on the recycler view
      recyclerView.setAdapter(adapter);
    }

    // Set up the content ad layout
    LinearLayout content = findViewById(R.id.contentAdLayout);
    AdLoader.setupAdLayout(this, content, AdSlot.CONTENT);
  }

  /* Options menu creation */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }

  /* Destroy function */
  @Override
  public void onDestroy()
  {
    // Unregister the broadcast listener
    super.onDestroy();
    // The receiver is unregistered on every destroy, matching the single registration in onCreate.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  /* Options Menu Click Listener */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Delegate the event processing to the parent class
    return super.onOptionsItemSelected(item);
  }

  /* Activity pausing procedure */
  @Override
  protected void onPause()
  {
    super.onPause();
  }

  /* Permission Response handler */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 2:
    {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        // Apply wallpaper right away
        applyWallpaper(pendingItemId);
      }

      break;
    }
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /* Activity resuming procedure */
  @Override
  protected void onResume()
  {
    super.onResume();
  }

  /* When the activity starts */
  @Override
  protected void onStart()
  {
    super.onStart();
  }

  /* When the activity stops */
  @Override
  protected void onStop()
  {
    super.onStop();
  }

  private final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Only changes this activity asked for produce a toast. Wallpaper changes made elsewhere are
      // ignored.
      if (wallpaperSetPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
}
