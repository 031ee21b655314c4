// Stand-in for the device maker's list divider under its short name (flyme.support.v7.c.e): a() gives the list a
// one-pixel divider inset by the left and right padding that a(position) returns.
package flyme.support.v7.c;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class e {

    private final AbsListView listView;

    public e(AbsListView listView) {
        this.listView = listView;
    }

    /** The left and right padding of the divider under the row at this position. */
    public abstract int[] a(int position);

    public void a() {
        if (listView instanceof ListView) {
            int[] padding = a(0);
            ListView list = (ListView) listView;
            list.setDivider(new InsetDrawable(new ColorDrawable(0x1F000000), padding[0], 0, padding[1], 0));
            list.setDividerHeight(1);
        }
    }
}
