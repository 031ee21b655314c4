/*
 * Reads a comma-separated package list from the global setting "private_pkg_list" and returns it
 * as a mutable list. Guest users, an unset or empty value, and any read failure all yield an empty
 * list.
 */
package com.meizu.assistant.ui.appsuggestion;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.tools.UserHandleWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrivacyPackageList {
    /**
     * Uri of the same global setting that getPrivacyPackages reads, for callers that need to
     * address or watch it.
     */
    public static final Uri privacyListUri= Settings.Global.getUriFor("private_pkg_list");

    public static List<String> getPrivacyPackages(Context context) {
        if(UserHandleWrapper.isGuestUser()) {
            Log.i("PrivacyModeManager","guest mode, can't get privacy item");
            return new ArrayList<String>();
        }
        String dlist = null;
        try {
            dlist = android.provider.Settings.Global.getString(context.getContentResolver(),
                "private_pkg_list");

            if (!TextUtils.isEmpty(dlist)) {
                // split drops trailing empty pieces, so "a,b," gives [a, b], while "a,,b" keeps an
                // empty string between them.
                String[] pkgs = dlist.split(",");
                if (pkgs != null) {
                    return new ArrayList<String>(Arrays.asList(pkgs));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }
}
