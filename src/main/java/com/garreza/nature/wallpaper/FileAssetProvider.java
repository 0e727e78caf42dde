/*
 * Serves files from the app's assets through a content provider. openAssetFile and
 * openTypedAssetFile turn the URI path into an asset path and open that asset. query returns a
 * one-row cursor with the file's name, size and MIME type. Every file is reported as image/jpeg,
 * and insert, update and delete change nothing.
 */
package com.garreza.nature.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
    /**
     * Set in onCreate; the open and query methods read assets through it, so they depend on
     * onCreate having run first.
     */
    private AssetManager assets;

    private static String createOpenFailureMessage(Uri uri)
    {
        // Formats the unable_to_open_file string resource with the URI as its argument; both open
        // methods use this for their exception message.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    public int delete(Uri uri, String selection, String selectionArgs[])
    {
        return 0;
    }

    public String getType(Uri uri)
    {
        // Every URI is reported as JPEG, whatever the asset actually contains.
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        return null;
    }

    public boolean onCreate()
    {
        assets = getContext().getAssets();
        return true;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
        throws FileNotFoundException
    {
        // Drops the leading slash, so a URI path /images/a.jpg becomes the asset path
        // images/a.jpg.
        String path = uri.getPath().substring(1);
        if (path == null)
        {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
        try
        {
            return assets.openFd(path);
        }
        catch (IOException ioexception)
        {
            // Any IOException from openFd, such as a missing asset, is rethrown as the
            // FileNotFoundException this method declares.
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode)
    {
        return null;
    }

    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
        throws FileNotFoundException
    {
        String path = uri.getPath().substring(1);
        if (path == null)
        {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
        try
        {

            // mimeTypeFilter and opts are ignored; this opens the same asset as openAssetFile.
            return assets.openFd(path);
        }
        catch (IOException ioexception)
        {
            throw new FileNotFoundException(createOpenFailureMessage(uri));
        }
    }

    public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
		// A size of zero also stands for an asset that could not be opened; in that case the _size
		// column is left out.
		long size = 0L;
		String path = uri.getPath().substring(1);
		if (path != null) {
			try {
				AssetFileDescriptor assetfiledescriptor = assets
						.openFd(path);
				if (assetfiledescriptor != null) {
					size = assetfiledescriptor.getLength();
					// The descriptor is opened only to read its length and is closed straight
					// away.
					assetfiledescriptor.close();
				}
			} catch (IOException ioexception) {
				// size stays 0 when the asset cannot be opened
			}
		}
        String columns[];
        // For example, a 2048-byte asset gives the columns _display_name, _size, mime_type and
        // _data, with a row holding the last path segment, 2048, image/jpeg and the last path
        // segment again.
        if (size == 0L)
            columns = (new String[] {
                "_display_name", "mime_type", "_data"
            });
        else
            columns = (new String[] {
                "_display_name", "_size", "mime_type", "_data"
            });
        MatrixCursor matrixcursor = new MatrixCursor(columns);
        if (size == 0L)
            matrixcursor.addRow(new Object[] {
                uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
            });
        else
            matrixcursor.addRow(new Object[] {
                uri.getLastPathSegment(), Long.valueOf(size), "image/jpeg", uri.getLastPathSegment()
            });
        return matrixcursor;
    }

    public int update(Uri uri, ContentValues contentvalues, String selection, String selectionArgs[])
    {
        // Like delete, this changes nothing and reports zero rows affected.
        return 0;
    }

}
