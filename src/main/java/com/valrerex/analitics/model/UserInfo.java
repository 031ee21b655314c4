/*
 * Immutable record of a user's id, account name, account type and login type, all fixed by the
 * constructor and read through getters; no value is checked, so nulls are kept as given.
 */
package com.valrerex.analitics.model;

/**
 * The signed-in user.
 */
public class UserInfo {

    private final String userId;
    private final String accountName;
    private final String accountType;
    private final String loginType;

    public UserInfo(String userId, String accountName, String accountType, String loginType) {
        this.userId = userId;
        this.accountName = accountName;
        this.accountType = accountType;
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getLoginType() {
        return loginType;
    }
}
