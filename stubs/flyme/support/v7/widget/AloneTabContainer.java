// Stand-in for the device maker's AloneTabContainer (flyme.support.v7.widget): a scrolling row of tabs
// (ActionBar.g) outside the action bar. a() = new tab, a(tab) = add, a(index) = tab at index, b(tab) = select
// (its listener hears it), a(position, offset, pixels) = follow a pager's scroll.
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
    private final List<ActionBar.g> tabs = new ArrayList<>();
    private ActionBar.g selectedTab;

    public AloneTabContainer(Context context) {
        this(context, null);
    }

    public AloneTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ActionBar.g a() {
        return new ActionBar.g();
    }

    public void a(final ActionBar.g tab) {
        TextView view = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setText(tab.c());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                b(tab);
            }
        });
        tab.view = view;
        tab.position = tabs.size();
        tabs.add(tab);
        tabLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (selectedTab == null) {
            b(tab);
        }
    }

    public ActionBar.g a(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void b(ActionBar.g tab) {
        if (tab == null) {
            return;
        }
        ActionBar.g old = selectedTab;
        selectedTab = tab;
        for (ActionBar.g each : tabs) {
            each.view.setSelected(each == tab);
        }
        if (old == tab) {
            if (tab.listener != null) {
                tab.listener.c(tab);
            }
            return;
        }
        if (old != null && old.listener != null) {
            old.listener.b(old);
        }
        if (tab.listener != null) {
            tab.listener.a(tab);
        }
    }

    public void a(int position, float positionOffset, int positionOffsetPixels) {
        ActionBar.g tab = a(position);
        if (tab != null && tab.view != null) {
            smoothScrollTo(tab.view.getLeft() + (int) (positionOffset * tab.view.getWidth()) - getWidth() / 2, 0);
        }
    }
}
