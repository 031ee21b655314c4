/*
 * Receives either a typed response or an exception, each tagged with its request code.
 */
package com.meizu.assistant.service.location;

public interface ResponseCallback<T> {

    void onSuccess(int requestCode, T response);

    void onError(int requestCode, Exception exception);

}
