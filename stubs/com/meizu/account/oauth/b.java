/*
 * Stand-in for the device maker's account SDK user-info request (obfuscated name b). Sign-in is
 * not rebuilt: it answers "not signed in" (code 401) unless a test's own call put a profile for
 * that token with setProfile.
 */
package com.meizu.account.oauth;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b {
    private static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<>();

    public b(Context context, String scope) {
    }

    /** For tests: the profile that the given token signs in as. */
    public static void setProfile(String token, JSONObject profile) {
        PROFILES.put(token, profile);
    }

    public void a(String token, d callback) {
        JSONObject profile = token == null ? null : PROFILES.get(token);
        if (profile == null) {
            callback.a(401, "not signed in");
        } else {
            callback.a(profile);
        }
    }
}
