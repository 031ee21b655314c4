// Stand-in for the device maker's StaggeredGridLayoutManager (flyme.support.v7.widget): the served one does the work.
package flyme.support.v7.widget;

public class StaggeredGridLayoutManager extends android.support.v7.widget.StaggeredGridLayoutManager {

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
