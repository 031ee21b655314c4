/*
 * With no network, the request is forced to read only from the okhttp cache, and the response's
 * Cache-Control is rewritten to allow stale reuse; with network, the request passes through
 * unchanged.
 */
package com.meizu.flyme.quickcardsdk.cache2;

import com.meizu.flyme.quickcardsdk.internal.NetworkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OfflineCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean networkAvailable = NetworkUtil.isNetworkAvailable();
        Request request = chain.request();

        if (!networkAvailable) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            Response response = chain.proceed(request);
            // 60*60*24*30 = 2,592,000 seconds.
            int maxStale = 60 * 60 * 24 * 30;   //设置离线缓存为一个月
            return response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        } else {
            return chain.proceed(request);
        }
    }
}
