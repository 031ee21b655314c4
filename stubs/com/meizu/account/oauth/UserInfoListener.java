/*
 * Stand-in for the device maker's account SDK user-info callback. Not that SDK.
 */
package com.meizu.account.oauth;

import org.json.JSONObject;

public interface UserInfoListener {
    /** The profile of the signed-in user. */
    void onSuccess(JSONObject profile);

    /** Failure with a code and message. */
    void onFailed(int code, String message);
}
