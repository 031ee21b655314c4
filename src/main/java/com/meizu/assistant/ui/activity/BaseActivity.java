/*
 * Gives each subclass an action bar with a back arrow: onCreate runs initActionBar, which by
 * default calls setupActionBar, and a tap on the home item is handled as a back press. All the
 * title setters end in setTitle, so they are aliases that take either a string resource or a text.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

/**
 * Base of the app's setting and list screens: an action bar with a back button and a title.
 * Subclasses change the bar in initActionBar / setupActionBar and set the title with the setters.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    protected void initActionBar() {
        setupActionBar();
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and then no back arrow is set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitle(getString(resId));
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    public void setActionBarTitleText(String title) {
        setActionBarTitle(title);
    }

    public void setTitleRes(int resId) {
        setActionBarTitle(resId);
    }

    public void setTitleText(int resId) {
        setActionBarTitle(resId);
    }

    public void setTitleText(String title) {
        setActionBarTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true ends the handling here; any other item goes on to the default menu
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
