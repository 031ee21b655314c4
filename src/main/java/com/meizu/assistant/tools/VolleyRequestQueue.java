/*
 * Holds one process-wide Volley RequestQueue, created on first use with a disk cache under the
 * app's files directory and an HTTP stack built on a custom socket factory.
 */
package com.meizu.assistant.tools;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.meizu.assistant.tools.network.FixedBasicNetwork;
import com.meizu.gslb.network.urlconn.certificate.NoExpireTrustHelper;

import java.io.File;

public class VolleyRequestQueue {
    private static RequestQueue queue;

    /**
     * synchronized makes concurrent first calls share one queue rather than start two.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = createQueue(context, null, 4);
        }
        return queue;
    }

    private static RequestQueue createQueue(Context context, HurlStack stack, int threadPoolSize) {
        File file = new File("/data/data/com.meizu.assistant/files", "volley");
        if (stack == null) {
            // With no stack given, HurlStack is built with no URL rewriter and the socket factory
            // from NoExpireTrustHelper.
            stack = new HurlStack(null, NoExpireTrustHelper.getNoExpireSocketFactory());
        }
        FixedBasicNetwork f = new FixedBasicNetwork(stack);
        // Cache capacity argument is 10485760 (10 × 1024 × 1024); start() launches the
        // dispatchers, so requests queued before it would not run.
        RequestQueue queue = new RequestQueue(new AssistantDiskCache(file, 10485760), f, threadPoolSize);
        queue.start();
        return queue;
    }
}
