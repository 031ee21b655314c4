/*
 * Extends DataCallback with a failure report carrying both a message and a numeric error code.
 */
package com.meizu.flyme.quickcardsdk.update;

import com.meizu.flyme.quickcardsdk.network.DataCallback;

public interface CardUpdateCallback<T> extends DataCallback<T> {

    void onFailure(String error, int errorCode);

}
