/*
 * Stand-in for the push SDK's unregister status (obfuscated name f). Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk.c.b;

public class f {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "f{code=" + code + ", message=" + message + "}";
    }
}
