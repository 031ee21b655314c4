// Stand-in for the device maker's pull offset listener (com.meizu.ptrpullrefreshlayout.a.ScrollOffsetListener):
// onScrollOffset(offset) on each move.
package com.meizu.ptrpullrefreshlayout.a;

public interface ScrollOffsetListener {
    void onScrollOffset(int offset);
}
