/*
 * Stand-in for the device maker's account SDK user-info request. Sign-in is
 * not rebuilt: it answers "not signed in" (code 401) unless a test's own call put a profile for
 * that token with setProfile.
 */
package com.meizu.account.oauth;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserInfoRequest {
    private static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<>();

    public UserInfoRequest(Context context, String scope) {
    }

    /** For tests: the profile that the given token signs in as. */
    public static void setProfile(String token, JSONObject profile) {
        PROFILES.put(token, profile);
    }

    public void request(String token, UserInfoListener callback) {
        JSONObject profile = token == null ? null : PROFILES.get(token);
        if (profile == null) {
            callback.onFailed(401, "not signed in");
        } else {
            callback.onSuccess(profile);
        }
    }
}
