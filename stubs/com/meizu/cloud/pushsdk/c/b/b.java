/*
 * Stand-in for the push SDK's push switch status (obfuscated name b). Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk.c.b;

public class b {
    public String code;
    public String message;
    public String pushId;

    public String e() {
        return pushId;
    }

    @Override
    public String toString() {
        return "b{code=" + code + ", message=" + message + "}";
    }
}
