/*
 * Shows the photos bundled as assets in a thumbnail grid and lets the user open a photo preview,
 * set a photo as wallpaper or share it. onCreate sizes square thumbnails from the display, then
 * builds PhotoAdapter, whose view holders handle taps and build a context menu. Each menu item
 * carries the adapter position as its item id and the action as its group id, and
 * onContextItemSelected dispatches on both. The wallpaper action may first wait for a storage
 * permission, keeping the position in pendingItemId until onRequestPermissionsResult resumes it.
 * wallpaperSetPending is shared with WallpaperSetReceiver, which is registered in onCreate and
 * unregistered in onDestroy, so a success toast appears only after this activity sets a wallpaper.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery129589 extends AndromoActivity
{
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable is its only
	 * user here.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * The value -1 means not yet resolved; onCreate asks SourceIdResolver only while it still
	 * holds -1.
	 */
	int galleryId = -1;
	private int selectedIndex = -1;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu entry, the group 1
	 * handler and setPhotoAsWallpaper alike.
	 */
	private boolean wallpaperEnabled = ! FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before a stream is handed to WallpaperManager and back to false when that
	 * fails, so the receiver can tell a change made here from one made elsewhere.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Stays 0 until onCreate computes it; view holders read it for their layout params, so the
	 * adapter is created only after the computation.
	 */
	private int thumbnailSize = 0;
	// Column count for recycler view PhotoAdapter
	private int columnCount = 0;
	// Recycler view layout type: 0 - linear layout; 1 - grid layout
	private int layoutType = 1;
	// Recycler view LayoutManager for main recycler view
	protected RecyclerView.LayoutManager layoutManager;

	// Main recycler view
	protected RecyclerView recycler;

	// Request code used when the permission is requested from the rationale dialog
	int permissionRequestCode;

	/**
	 * Keeps the adapter position across the asynchronous permission request, so the same photo is
	 * set once access is granted.
	 */
	private int pendingItemId;

	// Adapter for main recycler view
	PhotoAdapter adapter;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		boolean success = true;
		int itemClicked = item.getItemId();

		// A holder that is no longer bound reports NO_POSITION, and passing it to super keeps -1
		// from being used as a photo array index.
		if ( itemClicked == RecyclerView.NO_POSITION )
		{
			return super.onContextItemSelected( item );
		}

		switch ( item.getGroupId() )
		{
			case 1:
				if ( wallpaperEnabled )
				{
					// Code 2 matches the case in onRequestPermissionsResult; the rationale dialog
					// reads this field only when its button is clicked.
					permissionRequestCode = 2;
					pendingItemId = itemClicked;
					if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
					{
						// When the system asks for an explanation, the request is made only from
						// the dialog's positive button; the negative button reaches the same
						// listener, which does nothing for it.
						if ( ActivityCompat.shouldShowRequestPermissionRationale( this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
						{
							String message = this.getString( R.string.file_save_permission_request );
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
							{
								@Override
								public final void onClick( DialogInterface dialog, int which )
								{
									switch ( which )
									{
										case DialogInterface.BUTTON_POSITIVE:
											//Yes button clicked
											ActivityCompat.requestPermissions( Gallery129589.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode );
											break;
									}
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder( this );
							builder.setMessage( message ).setPositiveButton( android.R.string.ok, dialogClickListener ).setNegativeButton( android.R.string.cancel, dialogClickListener ).create().show();
						}
						else
						{
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions( this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									2 );
						}
					}
					else
					{
						// Permission already held, so the photo is set at once without a request
						// round trip.
						setPhotoAsWallpaper( pendingItemId );
					}
				}
				break;

			case 2:
				break;

			case 3:
				// The intent stays null when sharing is off or the asset path is empty, so no
				// activity is started in either case.
				Intent intent = null;
				String photoFilePath = "";

				if ( shareEnabled )
				{
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					photoFilePath = this.getPhotoAssetPath(itemClicked);
					if ( photoFilePath != "" )
					{
						// The stream is a content URI whose authority is this package's
						// FileAssetProvider and whose path is the asset path, e.g.
						// Gallery129589/gallery_749434_693820_129589/ followed by the file name.
						intent.putExtra( Intent.EXTRA_STREAM,
								Uri.parse( "content://com.garreza.nature.wallpaper.provider.FileAssetProvider/" + photoFilePath ) );
						intent = Intent.createChooser( intent, this.getString( R.string.share_using ) );
					}
					else
					{
						intent = null;
					}
				}
				if ( intent != null )
				{
					this.startActivity( intent );
				}
				break;

			default:
				success = super.onContextItemSelected( item );
		}

		return success;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		IntentFilter wallpaperChangedFilter;

		super.onCreate( savedInstanceState );

		wallpaperChangedFilter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
		// Registration here is paired with unregisterReceiver in onDestroy; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		this.registerReceiver( wallpaperChangedReceiver, wallpaperChangedFilter );

		if ( galleryId == -1 )
		{
			galleryId = SourceIdResolver.resolve( this );
		}

		setToolbarTitle( R.string.Gallery129589_activity_title );

		// Setup recycler view grid
		recycler = this.findViewById( R.id.recycler );
		if ( recycler != null )
		{
			Display display = ( ( WindowManager ) getSystemService( WINDOW_SERVICE ) ).getDefaultDisplay();
			// Columns are rounded up and thumbnails shrunk to fill the width; e.g. 1000x1920 gives
			// min(333, 640) = 333, then 1000 / 333 = 3 < 3.003, so 4 columns of 250; 1080x1920
			// gives 3 columns of 360.
			thumbnailSize = Math.min( display.getWidth() / 3, display.getHeight() / 3 );
			columnCount = display.getWidth() / thumbnailSize;
			if ( columnCount < ( ( double ) display.getWidth() / thumbnailSize ) )
			{
				columnCount ++;
			}
			thumbnailSize = display.getWidth() / columnCount;
			// Item changes never alter the recycler's own size, so RecyclerView can skip a full
			// relayout on each update.
			recycler.setHasFixedSize( true );
			// Define layout manager to use.
			switch ( layoutType )
			{
				case 0:
					layoutManager = new LinearLayoutManager( this );
					break;
				case 1:
					layoutManager = new GridLayoutManager( this, columnCount );
					break;
				default:
					layoutManager = new LinearLayoutManager( this );
			}
			recycler.setLayoutManager( layoutManager );

			adapter = new PhotoAdapter( this );
			if ( layoutType == 1 )
			{
				// Spacing is added only for the grid layout; the linear fallback gets no
				// decoration.
				recycler.addItemDecoration( new GridSpacingDecoration( this, 4.0F ) );
			}
			recycler.setAdapter( adapter );
		}

		// The ad is placed in the layout's contentAdLayout view once the grid is set up.
		AdLoader.setupAdLayout( this,  this.findViewById( R.id.contentAdLayout ), AdSlot.CONTENT );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Without this the receiver would stay registered after the activity is gone.
		this.unregisterReceiver( wallpaperChangedReceiver );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		return super.onOptionsItemSelected( item );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		switch ( requestCode )
		{
			case 2:
				if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					setPhotoAsWallpaper( pendingItemId );
				}
				break;
			default:
				super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		// This layout supplies the recycler and contentAdLayout views that onCreate looks up.
		this.setContentView( R.layout.photo_index_main );
	}


	/**
	 * Takes one of two routes: below Gingerbread, unless the helper forces the chooser, the asset
	 * stream goes straight to WallpaperManager; otherwise the photo is copied to Pictures,
	 * resolved to a MediaStore URI and offered through an ACTION_ATTACH_DATA chooser. An empty
	 * asset path makes either route do nothing.
	 */
	private void setPhotoAsWallpaper( int photoIndex )
	{
		if ( wallpaperEnabled )
		{
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperSetupHelper.isChooserForced() )
			{
				String urlString = null;
				urlString = this.getPhotoAssetPath( photoIndex );
				if ( urlString != "" )
				{
					try
					{
						// Set before setStream so the wallpaper change broadcast finds it true;
						// the catch clears it so a failed attempt causes no later success toast.
						wallpaperSetPending = true;
						InputStream stream = this.getResources().getAssets().open( urlString );
						WallpaperManager manager = WallpaperManager.getInstance( this );
						try
						{
							manager.setStream( stream );
						}
						finally
						{
							// The stream is closed whether setStream succeeds or throws, and an
							// IOException from either step reaches the catch below.
							stream.close();
						}
						// Two events are logged: one labelled with the asset path and one without
						// a label.
						Analytics.logEvent( "Photo", "Set as wallpaper", urlString );
						Analytics.logEvent( "Photo", "Set as wallpaper" );
					}
					catch ( IOException e )
					{
						wallpaperSetPending = false;
						Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else
			{
				if ( wallpaperEnabled )
				{
					String wallpaperPhotoUrl = null;
					Uri fileUrl;
					wallpaperPhotoUrl = getPhotoAssetPath( photoIndex );
					if ( wallpaperPhotoUrl != "" )
					{
						// The chooser needs a MediaStore content URI, so the asset is first
						// written to a real file under Pictures.
						Uri createdFileUrl = copyPhotoToPictures( photoIndex, wallpaperEnabled );
						fileUrl = null;
						File file = new File( createdFileUrl.getPath() );
						String filePath = file.getAbsolutePath();
						String[] projection = new String[] { MediaStore.Images.Media._ID };
						// Looks up the row whose DATA equals the absolute path; a match yields
						// EXTERNAL_CONTENT_URI plus its _ID, e.g. id 42 gives .../images/media/42.
						String selection = MediaStore.Images.Media.DATA + "=? ";
						String[] selectionArgs = new String[] { filePath };

						Cursor cursor = this.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								projection, selection, selectionArgs, null
						);
						if ( cursor != null && cursor.moveToFirst() )
						{
							int columnIndex;
							int id;
							Uri baseUri;

							columnIndex = cursor.getColumnIndex( MediaStore.Images.Media._ID );
							id = cursor.getInt( columnIndex );
							baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							fileUrl = Uri.withAppendedPath( baseUri, String.valueOf( id ) );
						}
						else if ( file.exists() )
						{
							ContentValues values = new ContentValues();
							values.put( MediaStore.Images.Media.DATA, filePath );
							fileUrl = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
						}
						// Closed after both branches, including when moveToFirst found no row.
						if ( cursor != null )
						{
							cursor.close();
						}
						// A null URI means neither lookup nor insert produced a row, and nothing
						// is launched.
						if ( fileUrl != null )
						{
							Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );
							intent.setDataAndType( fileUrl, "image/*" );
							intent.putExtra( "mimeType", "image/*" );
							// The grant flags let whichever app the user picks open the content
							// URI.
							intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
							String chooser_title = this.getString( R.string.set_as_chooser_title );
							intent = Intent.createChooser( intent, chooser_title );
							// Added after createChooser so the flag sits on the chooser intent
							// that is actually started.
							intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							Analytics.logEvent( "Photo", "Set picture as", wallpaperPhotoUrl );
							Analytics.logEvent( "Photo", "Set picture as" );
							try
							{
								startActivity( intent );
							}
							catch ( ActivityNotFoundException e )
							{
								// Reached only when no installed app handles ACTION_ATTACH_DATA;
								// the helper's fallback takes priority over setting the wallpaper
								// directly.
								if ( WallpaperSetupHelper.hasFallback() )
								{
									WallpaperSetupHelper.runFallback( this );
								}
								else
								{
									try
									{
										// Repeats the direct WallpaperManager route used before
										// Gingerbread; a NullPointerException in it is swallowed,
										// with no toast shown.
										if ( wallpaperPhotoUrl != "" )
										{
											try
											{
												wallpaperSetPending = true;
												InputStream stream = this.getResources().getAssets().open( wallpaperPhotoUrl );
												WallpaperManager manager = WallpaperManager.getInstance( this );
												try
												{
													manager.setStream( stream );
												}
												finally
												{
													stream.close();
												}
												Analytics.logEvent( "Photo", "Set as wallpaper", wallpaperPhotoUrl );
												Analytics.logEvent( "Photo", "Set as wallpaper" );
											}
											catch ( IOException wallpaperException )
											{
												wallpaperSetPending = false;
												Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
											}
										}
									}
									catch ( NullPointerException npe )
									{
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private Uri copyPhotoToPictures( int photoIndex, boolean isWallpaper )
	{
		Uri createdFileUrl = null;
		File createdFile = null;
		String photoFileUrl = "";

		photoFileUrl = this.getPhotoAssetPath( photoIndex );
		if ( photoFileUrl != "" )
		{
			Uri oldFileUrl = Uri.parse( photoFileUrl );
			if ( oldFileUrl != null )
			{
				String oldFileName = oldFileUrl.getLastPathSegment();
				String newFileName;
				// The extension runs from the last dot to the end, dot included, e.g. ".jpg" from
				// "lake.jpg".
				String fileExtension = oldFileName.substring( oldFileName.lastIndexOf( "." ) );
				if ( isWallpaper )
				{
					if ( oldFileName != null && ! "".equals( oldFileName ) )
					{
						fileExtension = oldFileName.substring( oldFileName.lastIndexOf( "." ) );
						newFileName = "wallpaper";
					}
					else
					{
						fileExtension = ".jpg";
						newFileName = "wallpaper";
					}
				}
				else
				{
					if ( oldFileName == null || "".equals( oldFileName ) )
					{
						fileExtension = ".jpg";
						newFileName = "image";
					}
					else
					{
						newFileName = oldFileName;
					}
				}
				String fileFolderName;
				// Froyo and later ask Environment for the public Pictures folder, while older
				// builds join the same path by hand; both end in the "Beauty Nature Wallpaper"
				// subfolder.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				{
					fileFolderName = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES
					) + File.separator + "Beauty Nature Wallpaper";
				}
				else
				{
					fileFolderName = Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
							File.separator + "Beauty Nature Wallpaper";
				}
				// Create folder
				File folder = new File( fileFolderName );
				if ( ! folder.exists() )
				{
					// The mkdirs result is not checked; if the folder is missing, the
					// FileOutputStream in copyAssetToFile throws and the catch below handles it.
					folder.mkdirs();
				}
				String newFileUrl = null;
				String folderPath = folder.getAbsolutePath();
				if ( folderPath != null )
				{
					newFileUrl = buildUniqueFileUrl( folderPath, newFileName, fileExtension );
					if ( newFileUrl != null )
					{
						createdFileUrl = Uri.parse( newFileUrl );
						if ( createdFileUrl != null )
						{
							createdFile = new File( createdFileUrl.getPath() );
						}
					}
				}
				if ( createdFile != null )
				{
					AssetFileDescriptor src = null;
					try
					{
						src = this.getResources().getAssets().openFd( photoFileUrl );
						copyAssetToFile( src, createdFile );
						// Asks the media scanner to index the new file so it can appear in the
						// MediaStore query made by setPhotoAsWallpaper.
						sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, createdFileUrl ) );
					}
					catch ( IOException e )
					{
						e.printStackTrace();
						// A partial copy is removed, so that no truncated file is offered as
						// wallpaper.
						createdFile.delete();
						Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
					}
				}
			}
		}

		return createdFileUrl;
	}

	private String getPhotoAssetPath( int photoIndex )
	{
		// photoIndex must be a valid index into this array, and an empty entry makes the method
		// return "", which every caller treats as no photo.
		String[] photoFiles = this.getResources().getStringArray( R.array.Gallery129589_photo_files );
		String fileUrl = "";
		if ( ! "".equals( photoFiles[ photoIndex ] ) )
		{
			// Full-size photos live in the same asset folder that onBindViewHolder uses for
			// thumbnails, but their names come from a separate array whose positions must match
			// the adapter's.
			fileUrl = "Gallery129589" + "/gallery_749434_693820_129589/" + photoFiles[ photoIndex ];
		}
		return fileUrl;
	}

	private static String buildUniqueFileUrl( String folder, String fileBase, String fileExtension )
	{
		String fileFullName = fileBase + fileExtension;
		File file = new File( folder, fileFullName );
		int uniqueId = 0;

		while ( file.exists() )
		{
			uniqueId ++;
			fileFullName = fileBase + uniqueId + fileExtension;
			file = new File( folder, fileFullName );
		}

		return "file://" + folder + File.separator + fileFullName;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Any IOException is printed and rethrown so the
	 * caller can delete the partial file, and closing the buffered output, which flushes it, can
	 * throw as well.
	 */
	private static void copyAssetToFile( AssetFileDescriptor src, File targetFile ) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			int length;
			byte[] buffer = new byte[ 8192 ];
			in = new BufferedInputStream( src.createInputStream() );
			out = new BufferedOutputStream( new FileOutputStream( targetFile ) );
			while ( ( length = in.read( buffer ) ) != -1 )
			{
				out.write( buffer, 0, length );
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if ( in != null )
				{
					in.close();
				}
				if ( out != null )
				{
					out.close();
				}
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		// This activity leaves window colouring to the superclass default.
		return false;
	};

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString( R.string.Gallery129589_activity_title );
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the "material" key.
		return parentChecker.isReachable( this, "material" );
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Candidate parent activities come from a string array resource rather than from code.
		return this.getResources().getStringArray( R.array.activity_000_classes );
	}

	////
	//
	// Main recycler view PhotoAdapter class
	//
	////

	/**
	 * Main recycler view adapter
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter
	{
		/*
		 * Construction
		 */
		private BitmapCache imageLoader = null;
		private Context context;
		/**
		 * Names are read once, when the adapter is constructed, and getItemCount is their count;
		 * positions in this array are the ones the context menu passes to getPhotoAssetPath.
		 */
		int photoArrayId = R.array.Gallery129589_photo_index_files; // Photo array defined in XML resource file
		Resources resources = getResources();
		String[] photoNames = resources.getStringArray( photoArrayId );

		private final LayoutInflater inflater;

		//
		// Public methods
		//

		public PhotoAdapter( Context context )
		{
			this.context = context;
			this.inflater = LayoutInflater.from( context );

			// Setup caching for ImageLoader
			imageLoader = BitmapCache.getInstance( context );
		}

		@Override
		public final int getItemCount()
		{
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder( RecyclerView.ViewHolder holder, final int position )
		{
			final String imageUrl;
			final PhotoViewHolder thumbnailViewHolder;
			String thumbnailFolder;

			thumbnailViewHolder = ( PhotoViewHolder ) holder;
			// A holder whose layout has no thumbnail view is left unbound.
			if ( thumbnailViewHolder == null || thumbnailViewHolder.thumbnail == null )
			{
				return;
			}
			thumbnailFolder = "/gallery_" + "749434" + "_" + "693820" + "_" + "129589";
			imageUrl = "Gallery129589" + thumbnailFolder + "/" + photoNames[ position ];
			ImageLoadTask task = new ImageLoadTask( thumbnailViewHolder.thumbnail, imageUrl );
			// Store image URL in ImageView tag in order to support grid view rows reuse
			thumbnailViewHolder.thumbnail.setTag( imageUrl );
			final BitmapDrawable thumbNailDrawable = imageLoader.loadDrawable(
					imageUrl,
					task
			);
			if ( thumbNailDrawable != null )
			{
				thumbnailViewHolder.thumbnail.setImageDrawable( thumbNailDrawable );
				thumbnailViewHolder.thumbnail.setTag( null );
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int type )
		{
			// attachToRoot is false because RecyclerView attaches item views itself.
			View itemView = LayoutInflater.from( parent.getContext() )
					.inflate( R.layout.index_grid_entry, parent, false );

			// Create view holder for the grid entry
			return new PhotoViewHolder( itemView );
		}

		/**
		 * Recycler view thumbnail view holder
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			public PhotoViewHolder( View v )
			{
				super( v );
				v.setOnClickListener( this );
				// Long press shows a menu only when at least one of the two actions is enabled.
				if ( wallpaperEnabled || shareEnabled )
				{
					v.setOnCreateContextMenuListener( this );
				}
				thumbnail = v.findViewById( R.id.thumbnail );
				if ( thumbnail != null )
				{
					// Every thumbnail is a square of the size computed in onCreate, matching one
					// grid column.
					thumbnail.setLayoutParams( new LinearLayout.LayoutParams( thumbnailSize, thumbnailSize ) );
				}
			}

			@Override
			public final void onClick( View view )
			{
				// The listener for the main recycler view => we open photo preview for tapped thumbnail
				int itemPosition = getAdapterPosition();

				Class <?> contentClass = null;
				try
				{
					contentClass = Class.forName( "com.garreza.nature.wallpaper.Gallery129589_Content" );
					Intent intent = new Intent( Gallery129589.this, contentClass );
					intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.putExtra( "index_position", itemPosition );
					ActivityLauncher.start( Gallery129589.this, intent );
				}
				catch ( ClassNotFoundException e )
				{}
			}

			@Override
			public final void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
			{
				// Register context menu for tapped view
				int viewHolderPosition = getAdapterPosition();
				menu.setHeaderTitle( R.string.photo_context_menu_title );
				if ( wallpaperEnabled )
				{
					menu.add( 1, viewHolderPosition, Menu.NONE, R.string.photo_context_menu_wallpaper );
				}
				if ( shareEnabled )
				{
					menu.add( 3, viewHolderPosition, Menu.NONE, R.string.photo_context_menu_share );
				}
			}

		}

	}

	/**
	 * The system sends the wallpaper change broadcast whatever caused the change, so the toast
	 * appears only while wallpaperSetPending is true, and clearing it gives one toast per attempt.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive( Context context, Intent intent )
		{
			if ( wallpaperSetPending )
			{
				Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
				wallpaperSetPending = false;
			}
		}
	}

}
