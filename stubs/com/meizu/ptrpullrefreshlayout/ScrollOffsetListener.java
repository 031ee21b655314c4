// Stand-in for the device maker's pull offset listener (com.meizu.ptrpullrefreshlayout.ScrollOffsetListener):
// onScrollOffset(offset) on each move.
package com.meizu.ptrpullrefreshlayout;

public interface ScrollOffsetListener {
    void onScrollOffset(int offset);
}
