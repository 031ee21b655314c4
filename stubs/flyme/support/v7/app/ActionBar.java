// Stand-in for the device maker's ActionBar (flyme.support.v7.app.ActionBar): wraps the served appcompat ActionBar
// that AppCompatActivity gives and hands every call on to it. The maker's own parts are plain: a title bar with two
// buttons (setControlTitleBar) whose clicks reach onOptionsItemSelected, and the tab types (Tab, TabListener) that
// AloneTabContainer shows.
package flyme.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

public class ActionBar extends android.support.v7.app.ActionBar {

    final android.support.v7.app.ActionBar real;
    private final Activity activity;

    public ActionBar(Activity activity, android.support.v7.app.ActionBar real) {
        this.activity = activity;
        this.real = real;
    }

    /**
     * The maker's title bar with two buttons (0 = left, 1 = right) in the custom view; the callback names each one's
     * item id and text, and a click reaches the activity's onOptionsItemSelected with that id.
     */
    public void setControlTitleBar(boolean show, ControlTitleBarCallback callback) {
        if (!show) {
            real.setDisplayShowCustomEnabled(false);
            return;
        }
        LinearLayout bar = new LinearLayout(real.getThemedContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 2; i++) {
            final ControlTitleBarButton item = new ControlTitleBarButton();
            callback.onBindButton(i, item);
            Button button = new Button(real.getThemedContext());
            button.setText(item.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItem menuItem = new MenuBuilder(activity).add(0, item.id, 0, item.title);
                    activity.onOptionsItemSelected(menuItem);
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        real.setCustomView(bar);
        real.setDisplayShowCustomEnabled(true);
    }

    /** Names one button of the two-button title bar. */
    public interface ControlTitleBarCallback {
        void onBindButton(int position, ControlTitleBarButton item);
    }

    /** One button of the two-button title bar: its item id and text. */
    public static class ControlTitleBarButton {
        int id;
        CharSequence title;

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }
    }

    /** Hears a tab being selected, unselected and selected again. */
    public interface TabListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** A tab of AloneTabContainer: its position, text, tag and listener. */
    public static class Tab {
        CharSequence text;
        Object tag;
        /** Set by the tab container that shows the tab. */
        public TabListener listener;
        public int position = -1;
        public View view;

        public int getPosition() {
            return position;
        }

        public CharSequence getText() {
            return text;
        }

        public Object getTag() {
            return tag;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view instanceof android.widget.TextView) {
                ((android.widget.TextView) view).setText(text);
            }
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            this.listener = listener;
            return this;
        }
    }

    @Override public void setCustomView(View view) { real.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) {
        real.setCustomView(view, layoutParams);
    }
    @Override public void setCustomView(int resId) { real.setCustomView(resId); }
    @Override public void setIcon(int resId) { real.setIcon(resId); }
    @Override public void setIcon(Drawable drawable) { real.setIcon(drawable); }
    @Override public void setLogo(int resId) { real.setLogo(resId); }
    @Override public void setLogo(Drawable drawable) { real.setLogo(drawable); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener listener) {
        real.setListNavigationCallbacks(adapter, listener);
    }
    @Override public void setSelectedNavigationItem(int position) { real.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return real.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return real.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence text) { real.setTitle(text); }
    @Override public void setTitle(int resId) { real.setTitle(resId); }
    @Override public void setSubtitle(CharSequence text) { real.setSubtitle(text); }
    @Override public void setSubtitle(int resId) { real.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { real.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { real.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean enabled) { real.setDisplayUseLogoEnabled(enabled); }
    @Override public void setDisplayShowHomeEnabled(boolean enabled) { real.setDisplayShowHomeEnabled(enabled); }
    @Override public void setDisplayHomeAsUpEnabled(boolean enabled) { real.setDisplayHomeAsUpEnabled(enabled); }
    @Override public void setDisplayShowTitleEnabled(boolean enabled) { real.setDisplayShowTitleEnabled(enabled); }
    @Override public void setDisplayShowCustomEnabled(boolean enabled) { real.setDisplayShowCustomEnabled(enabled); }
    @Override public void setBackgroundDrawable(Drawable drawable) { real.setBackgroundDrawable(drawable); }
    @Override public View getCustomView() { return real.getCustomView(); }
    @Override public CharSequence getTitle() { return real.getTitle(); }
    @Override public CharSequence getSubtitle() { return real.getSubtitle(); }
    @Override public int getNavigationMode() { return real.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) { real.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return real.getDisplayOptions(); }
    @Override public android.support.v7.app.ActionBar.Tab newTab() { return real.newTab(); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab) { real.addTab(tab); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab, boolean setSelected) { real.addTab(tab, setSelected); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab, int position) { real.addTab(tab, position); }
    @Override public void addTab(android.support.v7.app.ActionBar.Tab tab, int position, boolean setSelected) {
        real.addTab(tab, position, setSelected);
    }
    @Override public void removeTab(android.support.v7.app.ActionBar.Tab tab) { real.removeTab(tab); }
    @Override public void removeTabAt(int position) { real.removeTabAt(position); }
    @Override public void removeAllTabs() { real.removeAllTabs(); }
    @Override public void selectTab(android.support.v7.app.ActionBar.Tab tab) { real.selectTab(tab); }
    @Override public android.support.v7.app.ActionBar.Tab getSelectedTab() { return real.getSelectedTab(); }
    @Override public android.support.v7.app.ActionBar.Tab getTabAt(int position) { return real.getTabAt(position); }
    @Override public int getTabCount() { return real.getTabCount(); }
    @Override public int getHeight() { return real.getHeight(); }
    @Override public void show() { real.show(); }
    @Override public void hide() { real.hide(); }
    @Override public boolean isShowing() { return real.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        real.addOnMenuVisibilityListener(listener);
    }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        real.removeOnMenuVisibilityListener(listener);
    }
    @Override public void setHomeButtonEnabled(boolean enabled) { real.setHomeButtonEnabled(enabled); }
    @Override public Context getThemedContext() { return real.getThemedContext(); }
    @Override public void setHomeAsUpIndicator(Drawable drawable) { real.setHomeAsUpIndicator(drawable); }
    @Override public void setHomeAsUpIndicator(int resId) { real.setHomeAsUpIndicator(resId); }
    @Override public void setElevation(float elevation) { real.setElevation(elevation); }
    @Override public float getElevation() { return real.getElevation(); }
}
