/*
 * Stand-in for the push SDK's push switch status. Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk;

public class PushSwitchStatus {
    public String code;
    public String message;
    public String pushId;

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{code=" + code + ", message=" + message + "}";
    }
}
