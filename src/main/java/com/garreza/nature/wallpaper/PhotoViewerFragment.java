/*
 * Builds one viewer page from its arguments Bundle: path, title, caption and whether captions
 * show. newInstance fills that Bundle and hands over a cache. onCreateView fills the texts, then
 * shows the photo straight from the cache or leaves an ImageLoadTask to fill it. updateCaptions
 * writes the flag back into the arguments, so a page built again after recreation comes up in the
 * last chosen state.
 */
package com.garreza.nature.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the full-size photo with its title and caption. A long-press on the
 * photo opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * These are the Bundle keys. The arguments survive recreation, while the imageCache field does
     * not.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache imageCache;
    private ImageView photo;
    private TextView title;
    private TextView caption;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, BitmapCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is set only here and is not saved in the Bundle, so onCreateView must fall
        // back when it is null.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        photo = view.findViewById(R.id.photo);
        title = view.findViewById(R.id.photo_title);
        caption = view.findViewById(R.id.photo_caption);
        title.setText(args.getString(ARG_TITLE));
        caption.setText(args.getString(ARG_CAPTION));
        // sizeChanged is false because the page has not been laid out yet, so there is no layout
        // to redo.
        updateCaptions(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        registerForContextMenu(photo);

        // A fragment that the pager restores after recreation was not made by newInstance.
        if (imageCache == null) {
            imageCache = BitmapCache.getInstance(getActivity());
        }
        // The tag must be set before loadDrawable, because the ImageLoadTask handed to it compares
        // the tag with the path when it finishes.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.loadDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // The tag is cleared on a cache hit, so a task for the same path that finishes later
            // no longer matches and leaves the view alone.
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption; sizeChanged lays the photo out again for the space
     * they leave or take.
     */
    public void updateCaptions(boolean visible, boolean sizeChanged) {
        // The flag is saved before the null check, so it sticks even when the views do not exist
        // yet. photo is null until onCreateView has run.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (photo == null) {
            return;
        }
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
        caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (sizeChanged) {
            photo.requestLayout();
        }
    }
}
