/*
 * Fixed content URI of the history provider that HistoryHelper queries.
 */
package com.meizu.flyme.quickcardsdk.history;

import android.net.Uri;

public interface HistoryContract {
    public interface HistoryUris {
        Uri historyUri = Uri.parse("content://com.meizu.flyme.directservice.internal/history/");
    }
}
