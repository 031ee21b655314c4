/*
 * Stand-in for the push SDK's register status (obfuscated name c). Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk.c.b;

public class c {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "c{code=" + code + ", message=" + message + "}";
    }
}
