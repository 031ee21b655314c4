// Stand-in for the device maker's pull-to-refresh listener (com.meizu.ptrpullrefreshlayout.PullGetDataListener):
// onPullGetData() is called when the user pulls the list down far enough to refresh.
package com.meizu.ptrpullrefreshlayout;

public interface PullGetDataListener {
    void onPullGetData();
}
