/*
 * Stand-in for the Baidu map search SDK (not served; it needs its own map service and native
 * code). Not that SDK: the map service cannot be reached from here, so every search answers its
 * listener at once with a result whose error is NETWORK_ERROR, which the callers handle as a
 * failed search.
 */
package com.baidu.mapapi.search.busline;

public class BusLineSearch {
    private OnGetBusLineSearchResultListener listener;

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(BusLineSearchOption option) {
        if (listener != null) {
            listener.onGetBusLineResult(new BusLineResult());
        }
        return true;
    }
}
