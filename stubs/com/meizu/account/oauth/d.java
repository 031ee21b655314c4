/*
 * Stand-in for the device maker's account SDK user-info callback (obfuscated name d). Not that SDK.
 */
package com.meizu.account.oauth;

import org.json.JSONObject;

public interface d {
    /** The profile of the signed-in user. */
    void a(JSONObject profile);

    /** Failure with a code and message. */
    void a(int code, String message);
}
