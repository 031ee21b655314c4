/*
 * Stand-in for the push SDK's register status. Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk;

public class RegisterStatus {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", message=" + message + "}";
    }
}
