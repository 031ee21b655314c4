/*
 * Stand-in for the push SDK's unregister status. Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk;

public class UnRegisterStatus {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "UnRegisterStatus{code=" + code + ", message=" + message + "}";
    }
}
