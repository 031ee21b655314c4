/*
 * Stand-in for the push SDK's tag subscription status. Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk;

public class SubTagsStatus {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + ", message=" + message + "}";
    }
}
