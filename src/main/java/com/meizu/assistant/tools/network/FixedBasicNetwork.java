/*
 * Plugs into Volley as a Network built on a given HttpStack and changes only how one kind of
 * failure reaches callers.
 */
package com.meizu.assistant.tools.network;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

/**
 * Turns an AssertionError thrown while performing a request into a VolleyError.
 */
public class FixedBasicNetwork extends BasicNetwork {

    public FixedBasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (AssertionError e) {
            Log.w("FixedBasicNetwork", "AssertionError error:" + e);
            throw new VolleyError("AssertionError");
        }
    }
}
