/*
 * Turns a Uri into a Drawable by choosing a loader from its scheme or from one of three custom
 * string prefixes, logging and returning null when nothing loads. android.resource URIs go through
 * resolveResource, which maps the authority to a package's Resources and the path to a resource
 * id; content and file URIs are decoded from a ContentResolver stream; the prefixes route to
 * ContactPhotoLoader or PackageManager; anything else is read as a file path. resourceUri builds
 * the one-segment numeric form that resolveResource parses back.
 */
package com.meizu.assistant.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DrawableUtil {

    public static String resourceUri(Context context, int id) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id;
    }

    public static Drawable loadDrawable(Context context, Uri uri) {
        Drawable d = null;
        Resources res = context.getResources();
        String scheme = uri.getScheme();

        // A URI with no authority makes resolveResource return null, leaving d null; an unknown
        // package surfaces as FileNotFoundException, which is caught and logged.
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            try {
                ResourceInfo info = resolveResource(context, uri);
                if (info != null) {
                    // A resourceId of 0 makes getDrawable throw Resources.NotFoundException,
                    // which is caught below.
                    d = info.resources.getDrawable(info.resourceId, context.getTheme());
                }
            } catch (FileNotFoundException e) {
                Log.w("DrawableUtil", "Unable to open content: " + uri + e.getMessage());
            } catch (Resources.NotFoundException e) {
                Log.w("DrawableUtil", "Unable to open content: " + uri + e.getMessage());
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                // The stream is closed in the finally block whether decoding succeeds or throws;
                // any exception from opening or decoding is logged and d stays null.
                stream = context.getContentResolver().openInputStream(uri);
                d = Drawable.createFromStream(stream, null);
            } catch (Exception e) {
                Log.w("DrawableUtil", "Unable to open content: " + uri, e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w("DrawableUtil", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (uri.toString().startsWith("assistant.photo.contact.number://")) {
            // The remainder after the prefix is passed on as-is, without URL decoding.
            String number = uri.toString().substring("assistant.photo.contact.number://".length());
            Bitmap bitmap = ContactPhotoLoader.loadPhotoByNumber(context.getApplicationContext(), number);
            d = new BitmapDrawable(res, bitmap);
        } else if (uri.toString().startsWith("assistant.photo.contact.name://")) {
            String name = uri.toString().substring("assistant.photo.contact.name://".length());
            Bitmap bitmap = ContactPhotoLoader.loadPhotoByName(context.getApplicationContext(), name);
            d = new BitmapDrawable(res, bitmap);
        } else if (uri.toString().startsWith("assistant.icon.app://")) {
            // The remainder is taken as a package name; a package that is not installed throws,
            // which is logged, leaving d null.
            String pkg = uri.toString().substring("assistant.icon.app://".length());
            try {
                d = context.getPackageManager().getApplicationIcon(pkg);
            } catch (Exception e) {
                Log.w("DrawableUtil", "", e);
            }
        } else {
            // Any other string, including a Uri without a scheme, is treated as a filesystem path.
            d = Drawable.createFromPath(uri.toString());
        }

        if (d == null) {
            Log.w("DrawableUtil", "loadUri failed on bad bitmap uri: " + uri);
        }
        return d;
    }

    public static class ResourceInfo {

        public Resources resources;
        public int resourceId;
    }

    /**
     * Returns null when the URI has no authority and throws FileNotFoundException when the
     * authority names no installed package; otherwise it always returns a ResourceInfo.
     */
    public static ResourceInfo resolveResource(Context context, Uri uri)
            throws FileNotFoundException {
        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Resources res;
        try {
            res = pm.getResourcesForApplication(authority);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No package found for authority: " + uri);
        }
        List<String> path = uri.getPathSegments();
        if (path == null) {
            throw new FileNotFoundException("No path: " + uri);
        }
        int len = path.size();
        // resource id stays 0 when the path cannot be resolved
        int id = 0;
        // One segment is a numeric id, e.g. /2130837505; two segments are type then name, so
        // /drawable/icon becomes getIdentifier("icon", "drawable", authority), which returns 0
        // when no such resource exists.
        if (len == 1) {
            try {
                id = Integer.parseInt(path.get(0));
            } catch (NumberFormatException e) {
                // not a numeric resource id
            }
        } else if (len == 2) {
            id = res.getIdentifier(path.get(1), path.get(0), authority);
        }
        ResourceInfo r = new ResourceInfo();
        r.resources = res;
        r.resourceId = id;
        return r;
    }
}
