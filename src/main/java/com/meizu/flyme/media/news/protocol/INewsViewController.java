/*
 * A pair of hooks: one builds the page's View for a given Context, and the other is handed a View
 * to tear down.
 */
package com.meizu.flyme.media.news.protocol;

import android.content.Context;
import android.view.View;

/**
 * Makes and releases the web view that shows an article page.
 */
public interface INewsViewController {

    View onCreateView(Context context);

    void onDestroyView(View view);
}
