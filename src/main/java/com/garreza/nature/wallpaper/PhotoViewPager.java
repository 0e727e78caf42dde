/*
 * A ViewPager with one package-visible field, activeView, which other code in the package reads
 * and writes. It adds no other behaviour.
 */
package com.garreza.nature.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager (R.id.pager in photo_main); activeView is the page view it last worked on,
 * which the viewer clears when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
