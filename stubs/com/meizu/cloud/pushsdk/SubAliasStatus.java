/*
 * Stand-in for the push SDK's alias subscription status. Not that SDK: a code and a message.
 */
package com.meizu.cloud.pushsdk;

public class SubAliasStatus {
    public String code;
    public String message;


    @Override
    public String toString() {
        return "SubAliasStatus{code=" + code + ", message=" + message + "}";
    }
}
