/*
 * Shared skeleton for the app's screens: subclasses answer the abstract hooks, and onCreate calls
 * them in a fixed order. The detail style goes onto the theme before super.onCreate, so views
 * inflated later see it. The content view is set before the toolbar is looked up by R.id.toolbar.
 * Up navigation and ParentChecker both rely on findParentClass, which resolves the first loadable
 * name from getParentClassNamesArray.
 */
package com.garreza.nature.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view, the toolbar with Up when the parent screen exists,
 * and the detail overrides of detail screens.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Answers whether a class named by the screen's getParentClassNamesArray() exists.
     */
    public static class ParentChecker {
        /**
         * The themeName argument is not read; the answer depends only on whether findParentClass
         * finds a class.
         */
        public boolean isReachable(AndromoActivity activity, String themeName) {
            return activity.findParentClass() != null;
        }
    }

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The true argument makes the style's attributes replace those already in the theme.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parentClass = findParentClass();
            if (parentClass != null) {
                Intent intent = new Intent(this, parentClass);
                // CLEAR_TOP brings back a parent instance already in the task instead of stacking
                // a second one, and finish removes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Names are tried in array order and the first that loads wins. An empty array or no loadable
     * name gives null, which hides Up and lets the home item fall through to the superclass.
     */
    private Class<?> findParentClass() {
        for (String className : getParentClassNamesArray()) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // try the next name
            }
        }
        return null;
    }
}
