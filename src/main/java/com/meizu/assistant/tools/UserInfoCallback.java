/*
 * Receives a profile or null with an integer code; fetchUserInfo passes 0 except when the request
 * itself fails.
 */
package com.meizu.assistant.tools;

public interface UserInfoCallback {
    void onResult(UserInfo userInfo, int code);
}
