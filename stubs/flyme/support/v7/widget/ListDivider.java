// Stand-in for the device maker's list divider (flyme.support.v7.widget.ListDivider): apply() gives the list a one-pixel
// divider inset by the left and right padding that getDividerPadding(position) returns.
package flyme.support.v7.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class ListDivider {

    private final AbsListView listView;

    public ListDivider(AbsListView listView) {
        this.listView = listView;
    }

    /** The left and right padding of the divider under the row at this position. */
    public abstract int[] getDividerPadding(int position);

    public void apply() {
        if (listView instanceof ListView) {
            int[] padding = getDividerPadding(0);
            ListView list = (ListView) listView;
            list.setDivider(new InsetDrawable(new ColorDrawable(0x1F000000), padding[0], 0, padding[1], 0));
            list.setDividerHeight(1);
        }
    }
}
