/*
 * Callback for an asynchronous result, delivering either a typed value or an int error code with a
 * message.
 */
package com.rendazo.sx.scene;

public interface ResultCallback<T>  {
    void onSuccess(T t);

    void onError(int code,String message);
}
