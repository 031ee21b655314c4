// Stand-in for the device maker's AloneTabContainer (flyme.support.v7.widget): a scrolling row of tabs
// (ActionBar.Tab) outside the action bar. selectTab lets the tab's listener hear it; setScrollPosition follows a
// pager's scroll.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.app.ActionBar;

public class AloneTabContainer extends HorizontalScrollView {

    private final LinearLayout tabLayout;
    private final List<ActionBar.Tab> tabs = new ArrayList<>();
    private ActionBar.Tab selectedTab;

    public AloneTabContainer(Context context) {
        this(context, null);
    }

    public AloneTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ActionBar.Tab newTab() {
        return new ActionBar.Tab();
    }

    public void addTab(final ActionBar.Tab tab) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setText(tab.getText());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        tab.view = view;
        tab.position = tabs.size();
        tabs.add(tab);
        tabLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public ActionBar.Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void selectTab(ActionBar.Tab tab) {
        if (tab == null) {
            return;
        }
        ActionBar.Tab old = selectedTab;
        selectedTab = tab;
        for (ActionBar.Tab each : tabs) {
            each.view.setSelected(each == tab);
        }
        if (old == tab) {
            if (tab.listener != null) {
                tab.listener.onTabReselected(tab);
            }
            return;
        }
        if (old != null && old.listener != null) {
            old.listener.onTabUnselected(old);
        }
        if (tab.listener != null) {
            tab.listener.onTabSelected(tab);
        }
    }

    public void setScrollPosition(int position, float positionOffset, int positionOffsetPixels) {
        ActionBar.Tab tab = getTabAt(position);
        if (tab != null && tab.view != null) {
            smoothScrollTo(tab.view.getLeft() + (int) (positionOffset * tab.view.getWidth()) - getWidth() / 2, 0);
        }
    }
}
