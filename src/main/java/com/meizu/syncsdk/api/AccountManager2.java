/*
 * Contract the sync layer calls to get the current user's id and a token, which can be forced
 * fresh.
 */
package com.meizu.syncsdk.api;

/**
 * Supplies the signed-in account to the sync requests.
 */
public interface AccountManager2 {

    /**
     * Id of the signed-in account, empty or null when none.
     */
    String getUid();

    String getToken(boolean forceRefresh);
}
