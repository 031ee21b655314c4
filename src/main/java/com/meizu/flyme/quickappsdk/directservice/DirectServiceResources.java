/*
 * Reads boolean resources published by the direct-service package by creating a context for that
 * package and looking names up in its resources; a missing package and a missing resource name
 * both yield false.
 */
package com.meizu.flyme.quickappsdk.directservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class DirectServiceResources {

    public static boolean getRemoteBoolean(Context context, String name) {
        Resources resources = getRemoteResources(context);
        if (resources != null) {
            // getIdentifier returns 0 for an unknown name, and that is checked before getBoolean
            // so no lookup exception is thrown.
            int resId = resources.getIdentifier(name, "bool", "com.meizu.flyme.directservice");
            return resId != 0 && resources.getBoolean(resId);
        } else {
            return false;
        }
    }

    private static Resources getRemoteResources(Context context) {
        Resources resources = null;
        try {
            Context packageContext = context.createPackageContext("com.meizu.flyme.directservice",
                    0);
            resources = packageContext.getResources();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resources;
    }

}
