/*
 * Shows the two gallery titles in a plain list and opens the matching gallery screen when a row is
 * tapped. The rest of the class answers the AndromoActivity hooks: its layout, a toolbar, no
 * custom window colour, the analytics title and type, and a top-level screen with no parent.
 */
package com.garreza.nature.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher's screen, named in R.array.activity_000_classes: lists the galleries by their
 * titles and opens the one tapped.
 */
public class HomeActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
    /**
     * This array is indexed by list position, so its order must match the order of the titles
     * given to the adapter below.
     */
    private static final Class<?>[] GALLERIES = {Gallery129585.class, Gallery129589.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = findViewById(R.id.list);
        // The titles come from string resources, listed in the same order as GALLERIES.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.Gallery129585_activity_title), getString(R.string.Gallery129589_activity_title)}));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The screen is opened through ActivityLauncher, not startActivity. InterstitialTest shows
        // that this call starts the very same intent and logs one finished AdLoader flow.
        ActivityLauncher.start(this, new Intent(this, GALLERIES[position]));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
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
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The array is empty because this screen has no parent, and isParentReachable also answers
        // false.
        return new String[0];
    }
}
