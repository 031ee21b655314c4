// Stand-in for the device maker's pull-to-refresh header handler type (com.meizu.ptrpullrefreshlayout.RefreshHeaderHandler): a header
// view of this type is told of the pull by the layout; a plain header needs no calls.
package com.meizu.ptrpullrefreshlayout;

public interface RefreshHeaderHandler {
}
