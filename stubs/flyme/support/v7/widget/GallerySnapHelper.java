// Stand-in for the device maker's GallerySnapHelper (flyme.support.v7.widget): snaps a list so that the item nearest
// to the list's start lines up with it (the served LinearSnapHelper's work, aligned to the start).
package flyme.support.v7.widget;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.view.View;

public class GallerySnapHelper extends LinearSnapHelper {

    private static OrientationHelper helper(android.support.v7.widget.RecyclerView.LayoutManager layoutManager) {
        return layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(android.support.v7.widget.RecyclerView.LayoutManager layoutManager,
            View targetView) {
        OrientationHelper helper = helper(layoutManager);
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        return layoutManager.canScrollHorizontally() ? new int[] {distance, 0} : new int[] {0, distance};
    }

    @Override
    public View findSnapView(android.support.v7.widget.RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper = helper(layoutManager);
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }
}
