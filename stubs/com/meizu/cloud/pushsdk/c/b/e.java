/*
 * Stand-in for the push SDK's tag subscription status (obfuscated name e). Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk.c.b;

public class e {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "e{code=" + code + ", message=" + message + "}";
    }
}
