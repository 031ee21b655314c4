/*
 * Stand-in for the push SDK's alias subscription status (obfuscated name d). Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk.c.b;

public class d {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "d{code=" + code + ", message=" + message + "}";
    }
}
