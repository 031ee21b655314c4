/*
 * Turns a phone number or a display name into a contact avatar Bitmap. A number is first resolved
 * through the contacts phone-lookup provider into a ContactInfo; loadPhoto then tries each stored
 * photo source in turn and, if none decodes, builds a generated avatar from the name or the raw
 * lookup value. Every failure is logged and swallowed, so callers get either a Bitmap or null.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;

public class ContactPhotoLoader {

    /**
     * Column order matters: queryContactInfo reads index 0 as the full photo URI, 1 as the
     * thumbnail URI and 2 as the display name.
     */
    private static final String[] PROJECTION_COLUMNS = new String[] {
        Contacts.PHOTO_URI, Contacts.PHOTO_THUMBNAIL_URI, Contacts.DISPLAY_NAME
    };

    /**
     * An empty number makes queryContactInfo return null, so loadPhoto logs a warning and this
     * returns null instead of a placeholder.
     */
    public static Bitmap loadPhotoByNumber(Context context, String number) {
        return loadPhoto(context, queryContactInfo(context, number));
    }

    /**
     * No provider query is made, so only the name is set and the result is always the generated
     * avatar.
     */
    public static Bitmap loadPhotoByName(Context context, String name) {
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.name = name;
        return loadPhoto(context, contactInfo);
    }

    /**
     * Tries sources from cheapest to largest (photo row by id, thumbnail URI, full photo URI),
     * stopping at the first that decodes.
     */
    private static Bitmap loadPhoto(Context context, ContactInfo info) {
        if (info == null) {
            Log.w("ContactPhotoLoader", "loadPhoto, memerInfo = null");
            return null;
        }
        Bitmap photo = null;
        if (info.photoId != 0) {
            photo = loadPhotoById(context, info.photoId);
        }
        if (photo == null && !TextUtils.isEmpty(info.photoThumbUri)) {
            photo = loadPhotoFromUri(context, info.photoThumbUri);
        }
        if (photo == null && !TextUtils.isEmpty(info.photoUri)) {
            photo = loadPhotoFromUri(context, info.photoUri);
        }
        if (photo == null) {
            // No stored photo: generate a placeholder avatar
            String name = info.name;
            // Example: number "10086" with no matching contact leaves name null and lookupKey
            // "10086", so the avatar is built from the number alone; a matched contact "Ann" uses
            // "Ann" for both arguments.
            String initials = info.lookupKey != null ? info.lookupKey : info.name;
            if (TextUtils.isEmpty(initials)) {
                initials = name;
                name = null;
            } else if (!TextUtils.isEmpty(name)) {
                initials = name;
            }
            photo = createDefaultPhoto(context, name, initials);
        }
        return photo;
    }

    /**
     * The number is kept as lookupKey before querying, so a failed or empty lookup still returns
     * info that can label a placeholder.
     */
    private static ContactInfo queryContactInfo(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        ContactInfo info = new ContactInfo();
        info.lookupKey = number;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    PROJECTION_COLUMNS, null, null, null);
            if (c != null && c.moveToFirst()) {
                info.name = c.getString(2);
                info.photoUri = c.getString(0);
                info.photoThumbUri = c.getString(1);
            }
            return info;
        } catch (Exception e) {
            Log.w("ContactPhotoLoader", "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    /**
     * Reads the photo blob from the Data row with this _id; a missing row or any exception yields
     * null.
     */
    private static Bitmap loadPhotoById(Context context, long photoId) {
        Bitmap ret = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Data.CONTENT_URI, new String[] {
                    Photo.PHOTO
                },
                    "_id=?",
                    new String[] {
                        String.valueOf(photoId)
                    },
                    null);
            if (c != null && c.moveToFirst()) {
                byte[] data = c.getBlob(0);
                ret = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            return ret;
        } catch (Exception e) {
            Log.w("ContactPhotoLoader", "", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Hand-written equivalent of try-with-resources: the stream is closed on every path, and a
     * close error during a failed decode is attached to the decode error as suppressed.
     */
    private static Bitmap loadPhotoFromUri(Context context, String photoUri) {
        Bitmap loadedBitmap = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(Uri.parse(photoUri));
            if (is != null) {
                Throwable primaryError = null;
                try {
                    loadedBitmap = BitmapFactory.decodeStream(is);
                    // The finally block still closes the stream before this value is returned.
                    return loadedBitmap;
                } catch (Throwable decodeError) {
                    primaryError = decodeError;
                    throw decodeError;
                } finally {
                    if (is != null) {
                        if (primaryError != null) {
                            try {
                                is.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            is.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("ContactPhotoLoader", "", e);
        }
        return loadedBitmap;
    }

    /**
     * The side is 46 density-independent pixels converted to pixels, truncated; at density 3.0
     * that is 138 × 138.
     */
    private static Bitmap createDefaultPhoto(Context context, String name, String defal) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = (int) (46.0f * dm.density);
        return com.meizu.common.util.AvatarUtils.createAvatar(resources, width, width, name, defal, -1);
    }

    /**
     * Plain holder passed from the lookup to loadPhoto; fields left unset stay null or 0 and skip
     * their step.
     */
    private static class ContactInfo {
        public String name;
        public String lookupKey;
        public long photoId;
        public String photoUri;
        public String photoThumbUri;
    }
}
