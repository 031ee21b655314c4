/*
 * Wraps a result callback so each successful response string goes through Codec.decode before
 * reaching it. Failures pass straight through, and any exception while decoding is reported as
 * DECODE_ERROR instead.
 */
package com.baidu.map.mecp.http;

import com.baidu.map.mecp.util.Codec;

final class DecodingCallback extends HttpClient.ProtoResultCallback {

    final HttpClient.ProtoResultCallback callback;

    DecodingCallback(HttpClient.ProtoResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        callback.onFailed(error);
    }

    @Override
    public void onSuccess(String response) {
        try {
            callback.onSuccess(Codec.decode(response));
        } catch (Exception e) {
            callback.onFailed(HttpClient.HttpStateError.DECODE_ERROR);
        }
    }
}
