/*
 * With network available, each response's Cache-Control is replaced so the okhttp cache treats it
 * as fresh for a short time; without network, the call passes through unchanged.
 */
package com.meizu.flyme.quickcardsdk.cache2;

import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OnlineCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable();
        Request request = chain.request();

        if (networkAvailable) {
            Response response = chain.proceed(request);
            // 60 * 2 = 120 seconds.
            int maxAge = 60 * 2; // 在线缓存在2分钟
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        } else {
            return chain.proceed(request);
        }
    }
}
