// Stand-in for the device maker's list divider under its other short name (flyme.support.v7.d.b): the same as c.e.
package flyme.support.v7.d;

import android.widget.AbsListView;

public abstract class b extends flyme.support.v7.c.e {

    public b(AbsListView listView) {
        super(listView);
    }
}
