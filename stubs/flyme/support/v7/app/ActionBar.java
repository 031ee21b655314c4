// Stand-in for the device maker's ActionBar (flyme.support.v7.app.ActionBar): wraps the served appcompat ActionBar
// that AppCompatActivity gives and hands every call on to it. The short members the callers use map onto it; the
// maker's own parts are plain: a title bar with two buttons (a(true, c)) whose clicks reach onOptionsItemSelected,
// and the tab types (g = tab, a = tab listener) that AloneTabContainer shows.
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

    /** setTitle */
    public void a(CharSequence title) {
        real.setTitle(title);
    }

    /** setTitle */
    public void a(int resId) {
        real.setTitle(resId);
    }

    /** setCustomView */
    public void a(View view) {
        real.setCustomView(view);
    }

    /** getCustomView */
    public View a() {
        return real.getCustomView();
    }

    /** setBackgroundDrawable */
    public void a(Drawable drawable) {
        real.setBackgroundDrawable(drawable);
    }

    /** setDisplayShowHomeEnabled */
    public void a(boolean show) {
        real.setDisplayShowHomeEnabled(show);
    }

    /** setDisplayOptions */
    public void b(int options) {
        real.setDisplayOptions(options);
    }

    /** setDisplayHomeAsUpEnabled */
    public void b(boolean showHomeAsUp) {
        real.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setDisplayShowTitleEnabled */
    public void c(boolean show) {
        real.setDisplayShowTitleEnabled(show);
    }

    /** show */
    public void d() {
        real.show();
    }

    /** hide */
    public void e() {
        real.hide();
    }

    /** setDisplayShowCustomEnabled */
    public void e(boolean show) {
        real.setDisplayShowCustomEnabled(show);
    }

    /** setHomeAsUpIndicator */
    public void e(int resId) {
        real.setHomeAsUpIndicator(resId);
    }

    /**
     * The maker's title bar with two buttons (0 = left, 1 = right) in the custom view; the callback names each one's
     * item id and text, and a click reaches the activity's onOptionsItemSelected with that id.
     */
    public void a(boolean show, c callback) {
        if (!show) {
            real.setDisplayShowCustomEnabled(false);
            return;
        }
        LinearLayout bar = new LinearLayout(real.getThemedContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 2; i++) {
            final b item = new b();
            callback.a(i, item);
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
    public interface c {
        void a(int position, b item);
    }

    /** One button of the two-button title bar: a(int) = item id, a(CharSequence) = text. */
    public static class b {
        int id;
        CharSequence title;

        public void a(int id) {
            this.id = id;
        }

        public void a(CharSequence title) {
            this.title = title;
        }
    }

    /** Tab listener under its short name: a = selected, b = unselected, c = reselected. */
    public interface a {
        void a(g tab);

        void b(g tab);

        void c(g tab);
    }

    /** A tab of AloneTabContainer: a() = position, c() = text, f() = tag; a(...) set text, tag and listener. */
    public static class g {
        CharSequence text;
        Object tag;
        /** Set by the tab container that shows the tab. */
        public a listener;
        public int position = -1;
        public View view;

        public int a() {
            return position;
        }

        public CharSequence c() {
            return text;
        }

        public Object f() {
            return tag;
        }

        public g a(CharSequence text) {
            this.text = text;
            if (view instanceof android.widget.TextView) {
                ((android.widget.TextView) view).setText(text);
            }
            return this;
        }

        public g a(Object tag) {
            this.tag = tag;
            return this;
        }

        public g a(a listener) {
            this.listener = listener;
            return this;
        }
    }

    @Override public void setCustomView(View p0) { real.setCustomView(p0); }
    @Override public void setCustomView(View p0, LayoutParams p1) { real.setCustomView(p0, p1); }
    @Override public void setCustomView(int p0) { real.setCustomView(p0); }
    @Override public void setIcon(int p0) { real.setIcon(p0); }
    @Override public void setIcon(Drawable p0) { real.setIcon(p0); }
    @Override public void setLogo(int p0) { real.setLogo(p0); }
    @Override public void setLogo(Drawable p0) { real.setLogo(p0); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter p0, OnNavigationListener p1) { real.setListNavigationCallbacks(p0, p1); }
    @Override public void setSelectedNavigationItem(int p0) { real.setSelectedNavigationItem(p0); }
    @Override public int getSelectedNavigationIndex() { return real.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return real.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence p0) { real.setTitle(p0); }
    @Override public void setTitle(int p0) { real.setTitle(p0); }
    @Override public void setSubtitle(CharSequence p0) { real.setSubtitle(p0); }
    @Override public void setSubtitle(int p0) { real.setSubtitle(p0); }
    @Override public void setDisplayOptions(int p0) { real.setDisplayOptions(p0); }
    @Override public void setDisplayOptions(int p0, int p1) { real.setDisplayOptions(p0, p1); }
    @Override public void setDisplayUseLogoEnabled(boolean p0) { real.setDisplayUseLogoEnabled(p0); }
    @Override public void setDisplayShowHomeEnabled(boolean p0) { real.setDisplayShowHomeEnabled(p0); }
    @Override public void setDisplayHomeAsUpEnabled(boolean p0) { real.setDisplayHomeAsUpEnabled(p0); }
    @Override public void setDisplayShowTitleEnabled(boolean p0) { real.setDisplayShowTitleEnabled(p0); }
    @Override public void setDisplayShowCustomEnabled(boolean p0) { real.setDisplayShowCustomEnabled(p0); }
    @Override public void setBackgroundDrawable(Drawable p0) { real.setBackgroundDrawable(p0); }
    @Override public View getCustomView() { return real.getCustomView(); }
    @Override public CharSequence getTitle() { return real.getTitle(); }
    @Override public CharSequence getSubtitle() { return real.getSubtitle(); }
    @Override public int getNavigationMode() { return real.getNavigationMode(); }
    @Override public void setNavigationMode(int p0) { real.setNavigationMode(p0); }
    @Override public int getDisplayOptions() { return real.getDisplayOptions(); }
    @Override public Tab newTab() { return real.newTab(); }
    @Override public void addTab(Tab p0) { real.addTab(p0); }
    @Override public void addTab(Tab p0, boolean p1) { real.addTab(p0, p1); }
    @Override public void addTab(Tab p0, int p1) { real.addTab(p0, p1); }
    @Override public void addTab(Tab p0, int p1, boolean p2) { real.addTab(p0, p1, p2); }
    @Override public void removeTab(Tab p0) { real.removeTab(p0); }
    @Override public void removeTabAt(int p0) { real.removeTabAt(p0); }
    @Override public void removeAllTabs() { real.removeAllTabs(); }
    @Override public void selectTab(Tab p0) { real.selectTab(p0); }
    @Override public Tab getSelectedTab() { return real.getSelectedTab(); }
    @Override public Tab getTabAt(int p0) { return real.getTabAt(p0); }
    @Override public int getTabCount() { return real.getTabCount(); }
    @Override public int getHeight() { return real.getHeight(); }
    @Override public void show() { real.show(); }
    @Override public void hide() { real.hide(); }
    @Override public boolean isShowing() { return real.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener p0) { real.addOnMenuVisibilityListener(p0); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener p0) { real.removeOnMenuVisibilityListener(p0); }
    @Override public void setHomeButtonEnabled(boolean p0) { real.setHomeButtonEnabled(p0); }
    @Override public Context getThemedContext() { return real.getThemedContext(); }
    @Override public void setHomeAsUpIndicator(Drawable p0) { real.setHomeAsUpIndicator(p0); }
    @Override public void setHomeAsUpIndicator(int p0) { real.setHomeAsUpIndicator(p0); }
    @Override public void setElevation(float p0) { real.setElevation(p0); }
    @Override public float getElevation() { return real.getElevation(); }
}
