/*
 * Robolectric tests that walk, through Screens, from the launcher into both galleries and their
 * photo viewers. They check the grid, the viewer pages, caption toggling across recreation and up
 * navigation to home. Images load on AsyncTask threads, so tests call Screens.settle before
 * reading drawables. Two tests drive parts directly: an ImageLoadTask whose view is reused
 * mid-load, and viewer page callbacks given positions outside the three photos.
 */
package com.garreza.nature.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The action bar titles of galleries 0 and 1, in home list order.
     */
    private static final String[] TITLES = {"Mountains and Lakes", "Forests and Flowers"};

    @Test
    public void gridShowsASquareThumbnailPerPhoto() throws Exception {
        for (int gallery = 0; gallery < 2; gallery++) {
            AndromoActivity grid = Screens.openGallery(gallery);
            assertEquals(TITLES[gallery], grid.getSupportActionBar().getTitle());
            // Each gallery holds three photos, so positions 0 to 2 are the valid ones in every
            // test here.
            assertEquals(3, ((RecyclerView) grid.findViewById(R.id.recycler)).getAdapter().getItemCount());
            Screens.settle();
            // findViewHolderForAdapterPosition gives null for a cell that is not laid out, which
            // would fail here with a NullPointerException.
            ImageView thumbnail = Screens.thumbnail(grid, 2).itemView.findViewById(R.id.thumbnail);
            assertNotNull(thumbnail.getDrawable());
            // Checking width > 0 also rules out MATCH_PARENT and WRAP_CONTENT, whose values are
            // negative.
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
            assertTrue(thumbnail.getLayoutParams().width > 0);
        }
    }

    @Test
    public void tapOnThumbnailOpensItsGalleryViewerOnThatPhoto() throws Exception {
        Class<?>[] viewers = {Gallery129585_Content.class, Gallery129589_Content.class};
        for (int gallery = 0; gallery < 2; gallery++) {
            Activity viewer = Screens.openViewer(gallery, 2).get();
            assertSame(viewers[gallery], viewer.getClass());
            assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void viewerShowsPhotoTitleCaptionAndCaptionsToggleAcrossRecreation() throws Exception {
        // This opens gallery 1 at photo 1, the page whose title and caption are checked below.
        ActivityController<? extends Activity> controller = Screens.openViewer(1, 1);
        Screens.settle();
        View page = page(controller.get());
        assertEquals("Red Flower", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A flower after the rain", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());

        // This turns captions off. The hidden state must survive controller.recreate, which
        // rebuilds the activity and its fragments.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        assertEquals(View.GONE, page.findViewById(R.id.photo_caption).getVisibility());

        controller.recreate();
        assertEquals(View.GONE, page(controller.get()).findViewById(R.id.photo_caption).getVisibility());
        // A second click turns captions back on in the recreated activity.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(controller.get()).findViewById(R.id.photo_caption).getVisibility());
    }

    /** The view of the pager's current page. */
    private static View page(Activity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The current page is the child whose left edge sits at the pager's scroll offset.
            // Neighbouring pages lie a page width to either side.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no current page");
    }

    @Test
    public void upFromGalleryAndViewerReturnsHome() throws Exception {
        AndromoActivity[] screens = {Screens.openGallery(0), (AndromoActivity) Screens.openViewer(0, 0).get()};
        for (AndromoActivity screen : screens) {
            int options = screen.getSupportActionBar().getDisplayOptions();
            assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            // Up must start HomeActivity and also finish the current screen.
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void loadForARecycledViewLeavesItsNewImage() throws Exception {
        String path = "Gallery129589/gallery_749434_693820_129589/meadow.jpg";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ColorDrawable newImage = new ColorDrawable();
        // The steps follow the same order as PhotoViewerFragment: tag first, then execute. The
        // view is then reused for another path before the load lands.
        view.setTag(path);
        new ImageLoadTask(view, path).execute();
        view.setTag("Gallery129589/gallery_749434_693820_129589/forest.jpg");
        view.setImageDrawable(newImage);
        Screens.settle();
        // The stale load must not replace the new image, but its result must still be in the
        // cache.
        assertSame(newImage, view.getDrawable());
        assertNotNull(BitmapCache.getInstance(view.getContext()).loadDrawable(path, null));
    }

    @Test
    public void pageRefreshIgnoresPositionsPastEitherEnd() throws Exception {
        Gallery129589_Content viewer = (Gallery129589_Content) Screens.openViewer(1, 2).get();
        // These offsets reach toward positions 3 and -1, neither of which exists. Neither they nor
        // selecting page 3 may record a fragment there.
        viewer.onPageScrolled(2, 0.5f, 10);
        viewer.onPageScrolled(-1, 0.5f, 10);
        viewer.onPageSelected(3);
        assertNull(viewer.pagerAdapter.fragmentRefs.get(3));
        assertNull(viewer.pagerAdapter.fragmentRefs.get(-1));
    }
}
