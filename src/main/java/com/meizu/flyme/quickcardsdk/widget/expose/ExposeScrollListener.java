package com.meizu.flyme.quickcardsdk.widget.expose;

/**
 * Receives every window visibility change of an exposable view, after its windowVisible flag is
 * updated.
 */
public interface ExposeScrollListener {
    /**
     * 可见性发生改变
     * @param visibility 可见性
     */
    void onVisibilityChanged(int visibility);
}
