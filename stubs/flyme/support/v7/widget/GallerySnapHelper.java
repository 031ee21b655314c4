// Stand-in for the device maker's GallerySnapHelper (flyme.support.v7.widget): snaps a horizontal list so that an
// item's start lines up with the list's start (the served LinearSnapHelper's work, aligned to the start).
package flyme.support.v7.widget;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

public class GallerySnapHelper extends LinearSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(android.support.v7.widget.RecyclerView.LayoutManager layoutManager,
            View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = OrientationHelper.createVerticalHelper(layoutManager);
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }
}
