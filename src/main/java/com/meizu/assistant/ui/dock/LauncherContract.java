/*
 * Holds the launcher favorites content URIs and chooses which launcher provider to query.
 * getFavoritesUri resolves once and caches the result for the process. Below Android Q the choice
 * is always the Flyme URI. On Q and above, the Flyme URI is used if its provider resolves through
 * PackageManager, and the launcher3 URI otherwise. The remaining URIs are package-private
 * constants used directly by callers such as DockAppManager.
 */
package com.meizu.assistant.ui.dock;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * The Favorites contract class lists the columns present in the {@code favorites}
 * table within the Launcher provider.
 */
public class LauncherContract {

    /**
     * The {@code favorites} table within the Launcher Provider.
     */
    public static final class Favorites implements FavoritesContract {

        static final Uri flymeFavorites = Uri.parse("content://com.meizu.flyme.launcher.settings/favorites?notify=true");

        static final Uri launcher3Favorites = Uri.parse("content://com.android.launcher3.settings/favorites?notify=true");

        /**
         * Built from TableNames.PRIVACY_FAVORITES_TABLE, so it reads that table's current value
         * when the class initialises.
         */
        static final Uri flymePrivacyFavorites = Uri.parse("content://com.meizu.flyme.launcher.settings/"
                + TableNames.PRIVACY_FAVORITES_TABLE + "?notify=true");

        static final Uri launcher3FavoritesDefault = Uri.parse("content://com.android.launcher3.settings/favorites?notify=true");

        /**
         * flyme favorites data, no notify changed
         */
        static final Uri flymeFavoritesNoNotify = Uri.parse("content://com.meizu.flyme.launcher.settings/favorites?notify=false");

        /**
         * Holds the full favorites URI string, not only the authority. Once set, it is returned
         * for the rest of the process, so a launcher installed later is not picked up.
         */
        private static String cachedAuthority;

        public static Uri getFavoritesUri(PackageManager pm) {
            return Uri.parse(resolveAuthorityUri(pm));
        }

        private static String resolveAuthorityUri(PackageManager pm) {
            if (cachedAuthority != null) {
                return cachedAuthority;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Log.i("Favorites", "getAuthority result is flyme. <androidQ");
                cachedAuthority = LauncherContract.Favorites.flymeFavorites.toString();
                return cachedAuthority;
            }
            try {
                // Resolving the Flyme settings authority shows whether that provider exists on
                // this device.
                ProviderInfo providerInfo = pm.resolveContentProvider(
                        "com.meizu.flyme.launcher.settings", 0);
                if (providerInfo != null) {
                    // 能resolve到flyme桌面的provider时使用flyme的uri
                    Log.i("Favorites", "getAuthority result is flyme. >=androidQ and resolve_url");
                    cachedAuthority = LauncherContract.Favorites.flymeFavorites.toString();
                    return cachedAuthority;
                }
            } catch (Exception e) {
                Log.w("Favorites", "", e);
            }
            // 默认返回android
            Log.i("Favorites", "getAuthority result is android. >=androidQ");
            cachedAuthority = LauncherContract.Favorites.launcher3Favorites.toString();
            return cachedAuthority;
        }
    }

    /**
     * Adds nothing beyond BaseColumns' _ID and _COUNT names.
     */
    interface FavoritesColumns extends BaseColumns {
    }

    interface FavoritesContract extends FavoritesColumns {
    }
}
