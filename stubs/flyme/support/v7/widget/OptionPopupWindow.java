// Stand-in for the device maker's OptionPopupWindow (flyme.support.v7.widget): a popup row of option buttons over a
// view. startPopupActionMode lets the callback fill the options menu; showOptions shows them above the given area;
// a click hands the item to the callback and closes the popup.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.RectF;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

public class OptionPopupWindow extends PopupWindow {

    private final Context context;
    private ActionMode.Callback callback;
    private Menu menu;
    private int itemMaxWidth;
    private int gravity = Gravity.TOP;

    public OptionPopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setItemMaxWidth(int maxWidth) {
        itemMaxWidth = maxWidth;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void startPopupActionMode(View anchor, ActionMode.Callback callback) {
        this.callback = callback;
        menu = new PopupMenu(context, anchor).getMenu();
        // Every callback call here passes null for the ActionMode: create, prepare, item click
        // (594) and destroy (615). Android's own action modes pass the live mode instead, so a
        // callback must not call methods on the mode it is given.
        callback.onCreateActionMode(null, menu);
        callback.onPrepareActionMode(null, menu);
    }

    public void showOptions(View anchor, RectF bounds) {
        if (menu == null || !menu.hasVisibleItems()) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            Button button = new Button(context);
            button.setText(item.getTitle());
            if (itemMaxWidth > 0) {
                button.setMaxWidth(itemMaxWidth);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onActionItemClicked(null, item);
                    dismiss();
                }
            });
            row.addView(button);
        }
        setContentView(row);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (int) bounds.centerX() - row.getMeasuredWidth() / 2;
        int y = gravity == Gravity.TOP
                ? (int) bounds.top - anchor.getHeight() - row.getMeasuredHeight()
                : (int) bounds.bottom - anchor.getHeight();
        showAsDropDown(anchor, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            ActionMode.Callback ended = callback;
            callback = null;
            ended.onDestroyActionMode(null);
        }
    }
}
