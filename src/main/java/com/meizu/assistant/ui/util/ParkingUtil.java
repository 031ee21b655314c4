/*
 * Keeps the parking feature's persistent state in the default SharedPreferences and handles its
 * map images, photo and notification. Pairs of a time and a device id record the last ignored
 * connection, map and photo, so callers can test a new event against them. A semicolon-separated
 * last parking record, a photo URI and several flags are stored alongside. initMapSize must run
 * first, because it caches the map size in static fields that getStaticMapUri, loadParkingPhoto,
 * loadStaticMap and saveAndLoadPhoto all read, and those fields are 0 until then. A map URI from
 * getStaticMapUri goes to refreshStaticMap, which saves the image to one fixed file on a worker
 * thread and broadcasts locally; loadStaticMap reads and crops that file.
 */
package com.meizu.assistant.ui.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.BitmapUtil;
import com.meizu.assistant.tools.GeoUtils;
import com.meizu.assistant.tools.ImageLoader;
import com.meizu.assistant.tools.NotificationHelper;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.ParkingCardBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class ParkingUtil {
    private static final String TAG = "ParkingUtil";

    /**
     * Key of the semicolon-separated record written by saveLastParkingInfo and returned raw by
     * getLastParkingInfo; clearParkingCache removes it.
     */
    private static final String PREFS_LAST_PARKING_INFO = "last_parking_info";

    /**
     * Each time key below is paired with a device key. Each save method writes its pair in one
     * edit, and the matching check method compares both values together.
     */
    private static final String PREFS_LAST_IGNORED_CONNECT_TIME = "LAST_IGNORED_CONNECT_TIME";
    private static final String PREFS_LAST_IGNORED_DEVICE = "LAST_IGNORED_DEVICE";
    private static final String PREFS_LAST_MAP_TIME = "LAST_MAP_TIME";
    private static final String PREFS_LAST_MAP_DEVICE = "LAST_MAP_DEVICE";
    private static final String PREFS_LAST_PHOTO_TIME = "LAST_PHOTO_TIME";
    private static final String PREFS_LAST_PHOTO_DEVICE = "LAST_PHOTO_DEVICE";
    private static final String PREFS_HAS_SEND_TAKE_PHOTO_NOTIFICATION =
            "has_send_take_photo_notification";
    private static final String PREFS_HAS_SHOT_FROM_NOTIFICATION =
            "has_shot_from_notification";
    private static final String PREFS_PARKING_FAIL =
            "PARKING_FAIL";

    /**
     * Holds the last photo URI as a string. saveAndLoadPhoto writes it, getPhotoUri reads it and
     * clearParkingCache removes it.
     */
    private static final String PREFS_PHOTO_URI = "photo_uri";

    /**
     * Extra rows added on top of mapHeight for both map sources. Source 1 also caps each side at
     * the 1024 limits below.
     */
    private static final int MAP_LOGO_HEIGHT_BAIDU = 60;
    private static final int MAP_MAX_HEIGHT_BAIDU = 1024;
    private static final int MAP_MAX_WIDTH_BAIDU = 1024;
    /**
     * Map size in pixels, filled once by initMapSize. A mapWidth of 0 shows that it has not run
     * yet.
     */
    private static int mapWidth = 0;
    private static int mapHeight = 0;
    // 模糊区域高度
    private static int mapBlurHeight = 0;
    /**
     * Vertical marker offset, added to the source 1 request height only.
     */
    private static int mapMarkerYOffset = 0;

    /**
     * In-memory copy of PREFS_PARKING_FAIL. A cached true answers isParkingFail without reading
     * preferences, and setParkingFail skips the write when the value is unchanged.
     */
    private static boolean parkingFail = false;

    public static boolean hasShotFromNotification(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(PREFS_HAS_SHOT_FROM_NOTIFICATION, false);
    }

    /**
     * Only ever sets the flag to true; no method in this class resets it.
     */
    @SuppressLint("CommitPrefEdits")
    public static void markShotFromNotification(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putBoolean(PREFS_HAS_SHOT_FROM_NOTIFICATION, true));
    }

    /**
     * Reads the reminder manager's flat string list as records of four: mac, name, alarm value and
     * a fourth entry not read here. Returns the first record whose alarm is 1 or 2; e.g.
     * [m1,n1,0,x,m2,n2,2,y] yields name n2 and mac m2. Both entries stay empty when the list is
     * null or shorter than four, when no record matches, or when a caught parse or index error
     * stops the loop.
     */
    public static Map<String, String> getSelectedBlInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "");
        map.put("mac", "");

        try {
            List<String> bls = ServiceLocator.getReminderManager().getAllStrings();
            if (bls != null && bls.size() >= 4) {
                int endIndex = bls.size();
                for (int startIndex = 0; startIndex < endIndex; startIndex += 4) {
                    final String mac = bls.get(startIndex);
                    final String name = bls.get(startIndex + 1); // alias

                    int alarm = Integer.parseInt(bls.get(startIndex + 2));
                    if (alarm == 1 || alarm == 2) {
                        map.put("name", name);
                        map.put("mac", mac);
                        return map;
                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "getSelectedBl failed:" + e.getMessage());
        }
        return map;
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveLastIgnoredConnect(Context context, long time, String devid) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putLong(PREFS_LAST_IGNORED_CONNECT_TIME, time)
                        .putString(PREFS_LAST_IGNORED_DEVICE, devid));
    }

    /**
     * Checks the cached static value first, so a call that repeats the current in-memory state
     * writes nothing to preferences.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setParkingFail(Context context, boolean fail) {
        if (parkingFail == fail) {
            return;
        }
        parkingFail = fail;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putBoolean(PREFS_PARKING_FAIL, fail));
    }

    /**
     * Only a cached true returns early. When the cache is false, the stored flag is reread and
     * cached, so a value persisted earlier is seen after the process restarts.
     */
    public static boolean isParkingFail(Context context) {
        if (parkingFail) {
            return true;
        }
        SharedPreferences prefs = getPrefs(context);
        parkingFail = prefs.getBoolean(PREFS_PARKING_FAIL, false);
        return parkingFail;
    }

    /**
     * Matches when the device id equals the stored one and the times differ by at most 2000 in
     * either direction. E.g. with 10000 stored, asking with 11500 gives 1500 and true, while 12500
     * gives false. Before any save the stored device is empty, so a non-empty devid never matches.
     */
    public static boolean isIgnoredConnect(Context context, long time, String devid) {
        SharedPreferences prefs = getPrefs(context);
        long lastTime = prefs.getLong(PREFS_LAST_IGNORED_CONNECT_TIME, 0);
        String lastDevice = prefs.getString(PREFS_LAST_IGNORED_DEVICE, "");
        return lastDevice.equals(devid) && Math.abs(lastTime - time) <= 2000;
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveLastMap(Context context, long time, String devid) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putLong(PREFS_LAST_MAP_TIME, time)
                        .putString(PREFS_LAST_MAP_DEVICE, devid));
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveLastPhoto(Context context, long time, String devid) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putLong(PREFS_LAST_PHOTO_TIME, time)
                        .putString(PREFS_LAST_PHOTO_DEVICE, devid));
    }

    /**
     * Unlike isIgnoredConnect there is no window: any time at or before the stored map time for
     * the same device counts as recent. E.g. with 5000 stored, 4000 and 5000 are recent but 5001
     * is not.
     */
    public static boolean isMapRecent(Context context, long time, String devid) {
        SharedPreferences prefs = getPrefs(context);
        long lastTime = prefs.getLong(PREFS_LAST_MAP_TIME, 0);
        String lastDevice = prefs.getString(PREFS_LAST_MAP_DEVICE, "");

        return lastDevice.equals(devid) && time <= lastTime;
    }

    /**
     * Same rule as isMapRecent, applied to the pair written by saveLastPhoto.
     */
    public static boolean isPhotoRecent(Context context, long time, String devid) {
        SharedPreferences prefs = getPrefs(context);
        long lastTime = prefs.getLong(PREFS_LAST_PHOTO_TIME, 0);
        String lastDevice = prefs.getString(PREFS_LAST_PHOTO_DEVICE, "");

        return lastDevice.equals(devid) && time <= lastTime;
    }

    /**
     * 离家或者单位2公里以内,以及常去地点500米以内,都应判定为离开停车点较近.
     */
    public static boolean isFarFromKnownPlaces(int type, String address) {
        // Any type other than -1 counts as near, so the place check runs only for -1.
        if (type != -1) {
            return false;
        }

        // Each entry is read as "lat,lng,placeType" text. Types 0 and 1 are grouped together, type
        // 2 is tracked separately, and other types are ignored.
        List<String> list = ServiceLocator.getReminderManager().formatFloats(0.4f);
        // 未收集到信息的车主，应认为是远离家/单位
        if (list == null || list.size() == 0) {
            return true;
        }

        // A minimum of 0 also means "not yet seen", so the first distance in a group is taken as
        // is and later ones go through Math.min. A group with no entries stays 0 and cannot make
        // the result near.
        double minDistanceFromHomeCompany = 0;
        double minDistanceFromFrequent = 0;
        try {
            for (String placeInfo : list) {
                String[] args = placeInfo.split(",");
                double lat = Double.parseDouble(args[0]);
                double lng = Double.parseDouble(args[1]);
                int place_type = Integer.parseInt(args[2]);

                // Rebuilds the coordinate pair from the parsed numbers rather than passing the raw
                // entry, which still carries the type field.
                String place_address = lat + "," + lng;
                double distance = GeoUtils.distanceBetweenStrings(place_address, address);

                if (place_type == 0 || place_type == 1) { // 家和单位
                    if (minDistanceFromHomeCompany != 0) {
                        minDistanceFromHomeCompany = Math.min(
                                minDistanceFromHomeCompany, distance);
                    } else {
                        minDistanceFromHomeCompany = distance;
                    }
                } else if (place_type == 2) { // 常去地方
                    if (minDistanceFromFrequent != 0) {
                        minDistanceFromFrequent = Math.min(minDistanceFromFrequent, distance);
                    } else {
                        minDistanceFromFrequent = distance;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "" + e.getMessage());
        }

        Log.d(TAG, "minDistanceFromHomeCompany:" + minDistanceFromHomeCompany
                + ",minDistanceFromFrequent:" + minDistanceFromFrequent);

        // Near means home or company within (0, 2000] or a frequent place within (0, 500]. E.g.
        // home at 1500 with a frequent place at 800 is near, so the method returns false; home at
        // 2500 with no frequent place returns true.
        boolean ret = (minDistanceFromHomeCompany > 0 && minDistanceFromHomeCompany <= 2000)
                || (minDistanceFromFrequent > 0 && minDistanceFromFrequent <= 500);
        return !ret;
    }

    /**
     * 断开连接超过10分钟.
     */
    public static boolean isLongDisconnected(ParkingCardBean cardBean) {
        boolean ret = false;
        if (cardBean != null) {
            long now = System.currentTimeMillis();
            // Uses the absolute difference, so a disconnect time more than ten minutes in the
            // future also counts. A gap of exactly 600000 ms does not.
            ret = Math.abs(now - cardBean.lastDisconnectTime) > 10 * 60 * 1000;
        }
        return ret;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * it; the same holds for sendCarBlSelected.
     */
    public static void sendAutoBlChanged(Context context) {
        Intent intent = new Intent("com.meizu.assistant.action.AUTO_BL_CHANGED");
        android.support.v4.content.LocalBroadcastManager.getInstance(
                context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendCarBlSelected(Context context) {
        Intent intent = new Intent("com.meizu.assistant.action.CAR_BL_SELECTED");
        android.support.v4.content.LocalBroadcastManager.getInstance(
                context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Every key in this class lives in the default shared preferences of the given context.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds on a dedicated channel created through NotificationHelper, whose description comes
     * from card_settings_parking_summary. Tag "ParkingUtil" and id 1 must match
     * cancelParkingPhotoNotification, and a second call replaces the shown notification instead of
     * adding one.
     */
    public static void showParkingPhotoNotification(Context context) {
        final String contentTitle = context.getString(R.string.shot_to_mark);

        Notification.Builder builder = NotificationHelper.createNotificationBuilder(context,
                NotificationHelper.createNotificationChannel2(context, "com.meizu.assistant.parking_photo.channelId",
                        contentTitle, context.getString(R.string.card_settings_parking_summary)));

        builder.setSmallIcon(R.drawable.parking_notification);
        builder.setContentTitle(contentTitle);
        builder.setContentText(context.getString(R.string.click_to_shot));
        builder.setWhen(System.currentTimeMillis());

        // Request code 1 with FLAG_UPDATE_CURRENT means a repeated call reuses the same
        // PendingIntent and updates its extras. Auto-cancel removes the notification once it is
        // tapped.
        Intent intent = ActivityJump.createTakePhotoIntent(context, true);
        PendingIntent pendingIntent = PendingIntentUtil.getActivitySafelyChecked(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT, true);
        builder.setContentIntent(pendingIntent);

        builder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify("ParkingUtil", 1, builder.build());
        }
    }

    public static void cancelParkingPhotoNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel("ParkingUtil", 1);
        }
    }

    /**
     * Runs its body only while mapWidth is 0, so the size is computed once per process and later
     * screen or resource changes are not picked up. Width is the screen width minus the card
     * margin and the map margin on both sides; e.g. 1080 with margins 24 and 16 gives 1080 - 2*40
     * = 1000.
     */
    public static void initMapSize(Context context) {
        if (mapWidth == 0) {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();

            mapWidth = dm.widthPixels
                    - 2 * (resources.getDimensionPixelOffset(R.dimen.card_margin_left_right) + resources.getDimensionPixelOffset(R.dimen.parking_card_map_margin_left_right));
            mapHeight = resources.getDimensionPixelOffset(R.dimen.parking_card_map_height);

            mapBlurHeight = resources.getDimensionPixelOffset(R.dimen.parking_map_blured_area_height);
            mapMarkerYOffset = resources.getDimensionPixelOffset(R.dimen.parking_map_marker_yoffset);

            AssistantLog.debug(TAG,
                    "PARKING_MAP_WIDTH=" + mapWidth + ",PARKING_MAP_HEIGHT=" + mapHeight
                            + ",MAP_MARKER_YOFFSET=" + mapMarkerYOffset);
        }
    }

    /**
     * Builds a static map request centred on the coordinates. Source 1 and source 2 select two
     * services, and any other value returns null. Reads mapWidth and mapHeight, so initMapSize
     * must have run first.
     */
    public static Uri getStaticMapUri(double lat, double lng, int source) {
        Uri uri = null;
        String latStr = String.valueOf(lat);
        String lngStr = String.valueOf(lng);

        if (source == 1) {
            final String AP = "YOUR_BAIDU_AK";
            int realWidth = mapWidth;
            // Requests MAP_LOGO_HEIGHT_BAIDU plus the marker offset as extra rows and clamps each
            // side to 1024. E.g. width 1000, height 400 and offset 30 request 1000 x 490.
            // loadStaticMap later keeps mapHeight rows starting 30 px down.
            int realHeight = mapHeight + MAP_LOGO_HEIGHT_BAIDU + mapMarkerYOffset;
            if (realWidth >= MAP_MAX_WIDTH_BAIDU) {
                realWidth = MAP_MAX_WIDTH_BAIDU;
            }
            if (realHeight >= MAP_MAX_HEIGHT_BAIDU) {
                realHeight = MAP_MAX_HEIGHT_BAIDU;
            }
            uri = Uri.parse(
                    "http://api.map.baidu.com/staticimage/v2?ak=" + AP
                            + "&mcode=YOUR_CERT_SHA1;com.meizu.assistant&coordtype=gcj02ll&center="
                            + latStr + "," + lngStr + "&zoom=18" + "&width=" + realWidth
                            + "&height=" + realHeight + "&scale=1" + "&copyright=1");

        }

        if (source == 2) {
            final String AP = "YOUR_AMAP_KEY";
            // Adds the same 60 rows but no marker offset and no size cap, and uses zoom 16 and
            // scale 2 where source 1 uses 18 and 1.
            int realHeight = mapHeight + MAP_LOGO_HEIGHT_BAIDU;
            uri = Uri.parse("http://restapi.amap.com/v3/staticmap?location=" + latStr + "," + lngStr
                    + "&zoom=16" + "&size=" + mapWidth + "*" + realHeight + "&key=" + AP
                    + "&scale=2");
        }

        return uri;
    }

    /**
     * One fixed file in the app's internal files directory, so each saved map overwrites the
     * previous one. The slash check keeps exactly one separator before the file name.
     */
    private static String getStaticMapPath(Context context) {
        File dir = context.getFilesDir();
        String path = dir.getAbsolutePath();
        if (!path.endsWith("/")) {
            path += "/";
        }

        path += "static_map.png";

        return path;
    }

    /**
     * Writes a PNG, for which Android ignores the quality argument. Flush and close each have
     * their own try, so a flush failure still closes the stream. Every failure is only logged,
     * never thrown.
     */
    private static void saveStaticMap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            String path = getStaticMapPath(context);
            FileOutputStream fos = new FileOutputStream(path);
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (success) {
                Log.d(TAG, "saveStaticMap success!");
            } else {
                Log.w(TAG, "saveStaticMap failed!");
            }

        } catch (Exception e) {
            Log.w(TAG, "saveStaticMap failed!" + e.getMessage());
        }
    }

    /**
     * A missing file is a no-op, and errors are logged rather than thrown.
     */
    public static void deleteStaticMap(Context context) {
        try {
            String path = getStaticMapPath(context);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            Log.w(TAG, "saveStaticMap failed!" + e.getMessage());
        }
    }

    /**
     * Removes the entries directly inside Pictures/ParkingPhoto on shared external storage, then
     * the folder itself. File.delete removes a directory only once it is empty.
     */
    public static void deletePhotoFile() {
        try {
            File parkingDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "ParkingPhoto");
            if (parkingDir.exists()) {
                File[] photos = parkingDir.listFiles();
                if (photos != null) {
                    for (File photo : photos) {
                        photo.delete();
                    }
                }
                parkingDir.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "deletePhoto failed!" + e.getMessage());
        }
    }

    /**
     * An unset or empty stored string yields null rather than an empty Uri.
     */
    public static Uri getPhotoUri(Context context) {
        SharedPreferences preferences = getPrefs(context);
        String photoUri = preferences.getString(PREFS_PHOTO_URI, "");
        Log.d(TAG, "photoUri is: " + photoUri);
        Uri imageUri = null;
        if (!TextUtils.isEmpty(photoUri)) {
            imageUri = Uri.parse(photoUri);
        }
        return imageUri;
    }

    /**
     * Decodes with sampling toward the map size, then centre-crops to exactly mapWidth x
     * mapHeight. E.g. a 1200 x 800 decode with a 1000 x 400 map gives dx 100 and dy 200. If the
     * decode is smaller than the map, the offsets go negative, createBitmap throws inside
     * cropBitmap, and the uncropped bitmap is returned.
     */
    public static Bitmap loadParkingPhoto(Context context, Uri photoUri) {
        if (photoUri == null) {
            return null;
        }

        Bitmap bmp = BitmapUtil.decodeSampledBitmapFromUri(context, photoUri, true, mapWidth,
                mapHeight);
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int dx = (width - mapWidth) / 2;
            int dy = (height - mapHeight) / 2;
            bmp = cropBitmap(bmp, dx, dy, mapWidth, mapHeight);
        }
        return bmp;
    }

    /**
     * Returns null when the file is missing. The crop skips the top 30 rows and keeps mapHeight
     * rows at full width. If the image is too short, the crop fails and the whole image comes
     * back.
     */
    public static Bitmap loadStaticMap(Context context) {
        Log.d(TAG, "getStaticMap");
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getStaticMapPath(context));
            bitmap = BitmapFactory.decodeStream(fis);
            if (bitmap != null) {
                bitmap = cropBitmap(bitmap, 0, 30, bitmap.getWidth(), mapHeight);
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "getStaticMap failed," + e.getMessage());
            bitmap = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

        return bitmap;
    }

    /**
     * Returns the input bitmap when Bitmap.createBitmap throws, for example on a region outside
     * the image. A non-null input therefore always yields a non-null result.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int dx, int dy, int width, int height) {
        try {
            Bitmap cropBitmap = Bitmap.createBitmap(bitmap, dx, dy, width, height);
            bitmap = cropBitmap;
        } catch (Exception e) {
            Log.w(TAG, "getScaledBitmap failed,", e);
        }
        return bitmap;
    }

    /**
     * Loads the map image through ImageLoader. The callback hands the drawable to
     * WorkerScheduler.single, so the PNG write runs off the callback thread. After the file is
     * written it broadcasts STATIC_MAP_LOADED locally. A null drawable ends silently, and a
     * drawable that is not a BitmapDrawable only logs a warning.
     */
    public static void refreshStaticMap(final Context context, final Uri uri) {
        if (uri == null) {
            return;
        }

        ImageLoader loader = new ImageLoader(context, uri, new ImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean fresh) {
                if (drawable == null) {
                    return;
                }

                Observable<Drawable> obs = Observable.just(drawable);
                obs.subscribeOn(WorkerScheduler.single)
                        .subscribe(new Action1<Drawable>() {
                            @Override
                            public void call(Drawable drawable) {
                                Bitmap bmp = null;
                                if (drawable instanceof BitmapDrawable) {
                                    bmp = ((BitmapDrawable) drawable).getBitmap();
                                }

                                if (bmp != null) {
                                    Log.d(TAG, "loadStaticMap success,updateCard");
                                    saveStaticMap(context, bmp);
                                    Intent intent = new Intent(
                                            "com.meizu.assistant.action.STATIC_MAP_LOADED");
                                    android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                } else {
                                    Log.w(TAG, "loadStaticMap failed!");
                                }
                            }
                        });
            }
        });

        // Both calls on the loader happen before load(); the callback handles only BitmapDrawable
        // results.
        loader.setForceBitmap(true);
        loader.load();
    }

    /**
     * Saves only a completed park: lastConnectTime must be positive and lastDisconnectTime later
     * than it, otherwise nothing is written and the earlier record stays. Fields are joined with
     * ';' and each ends with one; e.g. connect 1000, disconnect 5000, location L and address "A;B"
     * become "1000;5000;L;A.B;". Semicolons in the address become '.' so they do not read as
     * separators. The scene JSON field is appended only when sceneInfo is set and serialises
     * without error.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveLastParkingInfo(Context context, ParkingCardBean cardBean) {
        if (cardBean == null || cardBean.lastConnectTime <= 0) {
            return;
        }

        if (cardBean.lastDisconnectTime <= cardBean.lastConnectTime) {
            return;
        }

        Log.d(TAG, "saveLastParkingInfo");
        StringBuilder sb = new StringBuilder();

        String address = "";
        if (!TextUtils.isEmpty(cardBean.parkingAddress)) {
            address = cardBean.parkingAddress.replace(";", ".");
        }
        sb.append(cardBean.lastConnectTime);
        sb.append(";");
        sb.append(cardBean.lastDisconnectTime);
        sb.append(";");
        sb.append(cardBean.parkingLocation);
        sb.append(";");
        sb.append(address);
        sb.append(";");

        if (cardBean.sceneInfo != null) {
            try {
                String str = JSON.toJSONString(cardBean.sceneInfo);
                sb.append(str);
                sb.append(";");
                AssistantLog.debug(TAG, "saveLastParkingSceneService :" + str);
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
        }

        Log.d(TAG, "saveLastParkingInfo :" + sb.toString());

        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putString(PREFS_LAST_PARKING_INFO, sb.toString()));
    }

    /**
     * Removes the photo URI and the parking record in one edit, then deletes the fixed cache
     * directory path.
     */
    @SuppressLint("CommitPrefEdits")
    @WorkerThread
    public static void clearParkingCache(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().remove(PREFS_PHOTO_URI).remove(PREFS_LAST_PARKING_INFO));
        File cacheDir = new File("/data/data/com.meizu.assistant/cache/");
        if (cacheDir.exists()) {
            cacheDir.delete();
        }
    }

    /**
     * Returns the raw record from saveLastParkingInfo, or an empty string when none is stored; no
     * parsing happens here.
     */
    public static String getLastParkingInfo(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(PREFS_LAST_PARKING_INFO, "");
    }

    /**
     * Appends every argument followed by a comma, so the output ends with a trailing comma, and
     * logs it at debug level through AssistantLog.
     */
    public static void logParkingArgs(String method, String[] args) {
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            sb.append(arg);
            sb.append(",");
        }

        AssistantLog.debug(TAG, method + ":" + sb.toString());
    }

    /**
     * Stores the URI before decoding, so it is kept even if decoding fails. photoUri must be
     * non-null because toString is called on it. Decoding and centre-cropping work the same as in
     * loadParkingPhoto.
     */
    @SuppressLint("CommitPrefEdits")
    public static Bitmap saveAndLoadPhoto(Context context, Uri photoUri) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putString(PREFS_PHOTO_URI, photoUri.toString()));

        Bitmap bmp = BitmapUtil.decodeSampledBitmapFromUri(context, photoUri, true, mapWidth, mapHeight);
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int dx = (width - mapWidth) / 2;
            int dy = (height - mapHeight) / 2;
            bmp = ParkingUtil.cropBitmap(bmp, dx, dy, mapWidth, mapHeight);
        }
        return bmp;
    }

    /**
     * Paired with hasSentTakePhotoNotification, which reads false until this is first called.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setTakePhotoNotificationSent(Context context, boolean sent) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferencesUtil.applyOrCommit(
                prefs.edit().putBoolean(PREFS_HAS_SEND_TAKE_PHOTO_NOTIFICATION, sent));
    }

    public static boolean hasSentTakePhotoNotification(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(PREFS_HAS_SEND_TAKE_PHOTO_NOTIFICATION, false);
    }

}
