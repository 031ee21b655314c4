/*
 * Delivers a token request's outcome: result bundle and token on success, or a code and message.
 */
package com.meizu.assistant.tools;

public interface AuthCallback<T> {
    void onSuccess(boolean canceled, T result, String token);

    void onFailed(int code, String message);
}
