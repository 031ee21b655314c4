/*
 * Static helpers for the SDK's file logging and zipping, device identity, phone and Wi-Fi state,
 * hashing, public-key encryption and wildcard matching. Most methods read the shared context from
 * the GeekCore singleton. When that context is absent they return a neutral value such as null,
 * "", false or 0, and most print exceptions instead of throwing them. Log text flows through
 * writeLog, getExternalDir, Compressor and Base64 into a time-named file. Identity flows through
 * getUuid: a preset value, then a saved value, then one derived from the Android ID or device id,
 * which is then persisted. Encryption flows through encryptWithPublicKey, encryptInBlocks and
 * urlEncode, and matchesAnyPattern hands each pattern to globMatch.
 */
package com.lorleza.geek.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.model.ApCacheEntry;
import com.lorleza.geek.sdk.model.CellInfo2;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.scene.AssetConfigCache;
import com.lorleza.geek.sdk.scene.GeekCore;
import com.lorleza.geek.sdk.scene.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoProvider {
    /**
     * Returns the app-specific external files directory for the given type, creating it when
     * missing. Returns null when there is no context or the storage is not mounted.
     */
    public static File getExternalDir(String type) {
        Context context = GeekCore.getInstance().context;
        if (context == null)
            return null;
        if (!isExternalStorageMounted())
            return null;
        File file = null;
        try {
            // getExternalFilesDir can itself return null, which is why the existence check tests
            // for null first.
            file = context.getExternalFilesDir(type);
            if (file != null && !file.exists()) {
                file.mkdirs();
                return file;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return file;
    }

    // Appends the compressed and encoded text to a log file named by the current time
    public static void writeLog(String text, java.lang.String suffix) {
        if (!isExternalStorageMounted())
            return;
        FileWriter filewriter = null;
        try {
            File file = getExternalDir(Constants.LOG_DIR_NAME);
            if (file == null)
                return;
            // The file name is the getRealTime text followed by the suffix, so calls that format
            // to the same time text append to the same file.
            File logFile = new File(file, (new StringBuilder()).append(getRealTime()).append(suffix).toString());
            if (!logFile.exists())
                logFile.createNewFile();
            // The second argument opens the writer in append mode, so earlier entries in the file
            // are kept.
            filewriter = new FileWriter(logFile.getAbsolutePath(), true);
            byte bytes[] = text.getBytes();
            // The bytes are compressed first and then Base64-encoded with flag 0 (DEFAULT), which
            // inserts line breaks into the encoded text.
            String encoded = new String(Base64.encode(Compressor.compress(bytes), 0));
            if (!TextUtils.isEmpty(encoded))
                filewriter.write(encoded);
        } catch (Throwable t) {
            // Failures go to ErrorReporter instead of being thrown; the finally block still closes
            // the writer.
            ErrorReporter.getInstance();
            ErrorReporter.report(t);
        } finally {
            if (filewriter != null)
                try {
                    filewriter.close();
                } catch (java.lang.Throwable throwable) {
                    throwable.printStackTrace();
                }
        }
    }

    /**
     * Adds the file or directory at baseDir + path to the stream, naming entries by path alone so
     * the baseDir prefix stays out of the archive. The two strings are joined with no separator,
     * so one of them must supply it, as in baseDir "/data/x" with path "/logs". Nothing is written
     * when the stream is null or storage is not mounted.
     */
    public static void zipFile(String baseDir, String path, java.util.zip.ZipOutputStream zipoutputstream)
        throws java.io.IOException {
        if (zipoutputstream == null)
            return;
        if (isExternalStorageMounted()) {
            File file = new File(baseDir + path);
            if (file.isFile()) {
                ZipEntry zipentry = new ZipEntry(path);
                java.io.FileInputStream in = new FileInputStream(file);
                zipoutputstream.putNextEntry(zipentry);
                byte buffer[] = new byte[4096];
                // Copies the file in 4096-byte chunks until read returns -1, then closes the entry
                // before the next one is started.
                do {
                    int i;
                    if ((i = in.read(buffer)) == -1)
                        break;
                    zipoutputstream.write(buffer, 0, i);
                } while (true);
                zipoutputstream.closeEntry();
                in.close();
                return;
            }
            // list returns null for a path that is neither a readable directory nor a file, for
            // example a missing path, and then nothing is added.
            String names[] = file.list();
            if (names == null)
                return;
            int j = names.length;
            // An empty directory still gets an entry whose name ends with the separator, so it
            // shows up in the archive.
            if (j <= 0) {
                zipoutputstream.putNextEntry(new ZipEntry((new StringBuilder()).append(path).append(File.separator).toString()));
                zipoutputstream.closeEntry();
            }
            for (int k = 0; k < j; k++) {
                // Children whose names start with "uploaded" are skipped unless
                // Config.includeUploaded is non-zero. Every other child is handled by recursing
                // with its relative path, which descends into subdirectories.
                boolean flag = names[k].startsWith("uploaded");
                 if (!flag || Config.includeUploaded != 0)
                    zipFile(baseDir, (new StringBuilder()).append(path).append(File.separator).append(names[k]).toString(), zipoutputstream);
            }
        }
    }

    /**
     * Closes each non-null argument in order and prints any failure, so one failing close does not
     * stop the rest.
     */
    public static void close(java.io.Closeable... aclosable) {
        for(int i = 0; i < aclosable.length; i++) {
            java.io.Closeable closeable = aclosable[i];
            if (closeable != null)
                try {
                    closeable.close();
                } catch (java.lang.Throwable throwable) {
                    throwable.printStackTrace();
                }
        }
}

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true when either value is infinite, NaN or below 1.0, which also covers zero. For
     * example (0.5, 30.0) gives true, while (30.0, 120.0) gives false.
     */
    public static boolean fixIsRoaming(double d, double d1) {
        return Double.isInfinite(d) || Double.isNaN(d) || Double.isInfinite(d1) || Double.isNaN(d1) || d == 0.0D || d1 == 0.0D || d < 1.0D || d1 < 1.0D;
    }

    public static boolean isAppForeground(android.content.Context context) {
        if (context == null)
            return false;
        // "activity" is the ACTIVITY_SERVICE name, and importance 100 below is
        // IMPORTANCE_FOREGROUND. The result is true only when a process with this package's name
        // holds that importance.
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager)context.getSystemService("activity")).getRunningAppProcesses();
        if (list == null)
            return false;
        String packageName = context.getPackageName();
        java.util.Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
        while(iterator.hasNext()) {
        ActivityManager.RunningAppProcessInfo runningappprocessinfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
        if (runningappprocessinfo.importance == 100 && runningappprocessinfo.processName.equals(packageName))
            return true;
    }
    return false;

    }

    /**
     * Returns true at once when ssid or bssid is empty. Otherwise it scans for a result whose SSID
     * and BSSID equal the given ones exactly. On a match, if the given level is greater than the
     * result's level, that result is removed from the list and false is returned; otherwise true
     * is returned. With no match the result is false. For example, level -50 against a result at
     * -70 removes the result, since -50 > -70. The list must be non-null and modifiable.
     */
    public static boolean hasMatchingWifi(java.lang.String ssid, String bssid, int level, java.util.List<android.net.wifi.ScanResult> list) {
        String resultSsid;
        String resultBssid;
        int j;
        ScanResult scanresult;
        int resultLevel;
        if (TextUtils.isEmpty(ssid))
            return true;
        if (TextUtils.isEmpty(bssid))
            return true;
        j = list.size();
        if (j > 0) {
            for (int l = 0; l < j; l++) {

                scanresult = (ScanResult)list.get(l);
                if (scanresult != null) {
                    resultSsid = scanresult.SSID;
                    resultBssid = scanresult.BSSID;
                    resultLevel = scanresult.level;
                    boolean flag = TextUtils.isEmpty(resultSsid);
                    if (!flag) {
                        boolean flag1 = TextUtils.isEmpty(resultBssid);
                        if (!flag1)
                            if (resultSsid.equals(ssid) && resultBssid.equals(bssid)) {
                                    if(level > resultLevel) {
                                       list.remove(l);
                                        return false;
                                    } else {
                                        return true;
                                    }
                            }
                    }
                }

            }

        }
        return false;
    }

    /**
     * Returns true when an entry's ssid equals the given one ignoring case and its bssid equals
     * the given bssid with its colons removed, also ignoring case. For example,
     * "AA:BB:CC:DD:EE:FF" matches an entry holding "aabbccddeeff". A null or empty list, or an
     * empty ssid or bssid, gives false.
     */
    public static boolean containsWifiAp(String ssid, String bssid, java.util.List<ApCacheEntry> list) {
        if (list != null && !list.isEmpty()) {
            String bareBssid;
            if (TextUtils.isEmpty(ssid))
                return false;
            if (TextUtils.isEmpty(bssid))
                return false;
            bareBssid = bssid.replace(":", "");
            for (java.util.Iterator<ApCacheEntry> iterator = list.iterator(); iterator.hasNext();) {
                ApCacheEntry apcacheentry = (ApCacheEntry)iterator.next();
                if (apcacheentry != null) {
                    String entrySsid = apcacheentry.ssid;
                    String entryBssid = apcacheentry.bssid;
                    if (ssid.equalsIgnoreCase(entrySsid)) {
                        boolean flag1 = bareBssid.equalsIgnoreCase(entryBssid);
                        if (flag1)
                            return true;
                    }
                }
            }

        }
        return false;

    }

    /**
     * Only the text is lowercased, not the patterns, so an uppercase letter in a pattern can never
     * match a letter. Null or empty patterns are rejected by globMatch. Empty text or a null or
     * empty list gives false.
     */
    public static boolean matchesAnyPattern(String text, java.util.List<String> list) {
        if (!TextUtils.isEmpty(text)) {
            if (list == null)
                return false;
            if (!list.isEmpty()) {
                String lowerText = text.toLowerCase();
                int i = list.size();
                for (int j = 0; j < i; j++)
                    if (globMatch(lowerText, (String)list.get(j)))
                        return true;

                return false;
            }
        }
        return false;
    }

    /**
     * Streams the file through a MessageDigest in chunks and turns the digest into hex via an
     * unsigned BigInteger. A missing file or any failure yields "". The padding loop only pads up
     * to 32 characters.
     */
    public static String getFileDigest(File file)
    {
        if(!file.exists())
            return "";
        java.io.RandomAccessFile randomAccessFile = null;
        MessageDigest messageDigest;
        String digest = "";
        try
        {
            messageDigest = MessageDigest.getInstance("");
            randomAccessFile = new RandomAccessFile(file, "");
            // The buffer holds 10 MiB and is allocated on every call.
            byte buffer[] = new byte[10485760];
            int i;
            while((i = randomAccessFile.read(buffer)) != -1)
                messageDigest.update(buffer, 0, i);
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
            digest = bigInteger.toString(16);
            while(digest.length() < 32)
            // restore leading zeros dropped by BigInteger
                digest = (new StringBuilder()).append("0").append(digest).toString();
        }catch(Throwable throwable1)
        {

            throwable1.printStackTrace();
        }finally{
            close(new Closeable[] {
                randomAccessFile
            });
        }
        return digest;
    }

    /**
     * Builds the throwable's toString line followed by one line per stack frame, each ending in
     * "\n", and skips null frames. The throwable must be non-null.
     */
    public static String getStackTraceString(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (stackTrace == null)
            return "";
        StringBuilder stringbuilder = new StringBuilder();
        String text = throwable.toString();
        if (text != null) {
            stringbuilder.append(text);
            stringbuilder.append("\n");
        }
        for (StackTraceElement element : stackTrace) {
            if (element != null) {
                stringbuilder.append(element.toString());
                stringbuilder.append("\n");
            }
        }
        return stringbuilder.toString();
    }

    /**
     * Builds a one-entry JSONObject. If put rejects the pair, for example a non-finite double
     * value, the error is printed and an empty object is returned.
     */
    public static JSONObject newJsonObject(String key, Object value) {
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Reads the stream to its end in 1 KiB chunks. It returns null for a null stream or on any
     * read error. The input stream is not closed here, so the caller keeps ownership of it.
     */
    public static byte[] readBytes(java.io.InputStream inputstream) {
        if (inputstream == null)
            return null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        try {
        bytearrayoutputstream = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int i;
        while((i = inputstream.read(buffer)) != -1)
            bytearrayoutputstream.write(buffer, 0, i);

        byte bytes[] = bytearrayoutputstream.toByteArray();
        return bytes;
    } catch(Throwable throwable) {

        throwable.printStackTrace();
        return null;
    } finally {


        close(new Closeable[] {
            bytearrayoutputstream
        });
    }

    }

    /**
     * Uses isInteractive on API 20 and above, and isScreenOn below that. With no context it
     * reports false, treating the screen as on.
     */
    public static boolean isScreenOff() {
        Context context = GeekCore.getInstance().context;
        if(context == null)
            return false;
        PowerManager powermanager = (PowerManager)context.getSystemService("power");
        if(Build.VERSION.SDK_INT >= 20)
            return !powermanager.isInteractive();
        else
            return !powermanager.isScreenOn();
    }

    // Encrypts in blocks of 117 bytes, the largest input one RSA block of the key takes
    private static byte[] encryptInBlocks(byte[] data, String encodedKey, KeyFactory keyfactory) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key arrives Base64-encoded in X.509 form, and mode 1 below is Cipher.ENCRYPT_MODE.
        PublicKey publickey = keyfactory.generatePublic(new X509EncodedKeySpec(Base64.decode(encodedKey, 0)));
        Cipher cipher = Cipher.getInstance(Constants.CIPHER_TRANSFORMATION);
        cipher.init(1, publickey);
        int i = data.length;
        ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
        int j = 0;
        int k = 0;
        // j counts the bytes consumed and k the chunks, so the offset k * 117 always equals j.
        // Each chunk is encrypted with its own doFinal and the outputs are concatenated. For
        // example, 300 bytes are processed as chunks of 117, 117 and 66, giving three cipher
        // blocks.
        while(i - j > 0)  {
            byte block[];
            if(i - j > 117)  {
                block = cipher.doFinal(data, k * 117, 117);
            } else {
            block = cipher.doFinal(data, k * 117, i - j);
        }
        bytearrayoutputstream1.write(block, 0, block.length);
        k++;
        j = k * 117;
        }
        byte encrypted[] = bytearrayoutputstream1.toByteArray();
        bytearrayoutputstream1.close();
        return encrypted;
    }

    /**
     * A preset Config.presetDeviceId wins. Otherwise the telephony device id is used, and any
     * exception, such as a missing permission, is printed. A null result is normalised to "".
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(Config.presetDeviceId))
            return Config.presetDeviceId;
        String deviceId = "";
        try {
            Context context = GeekCore.getInstance().context;
            if (context != null) {
                TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
                if(telephonymanager != null) {
                    deviceId = telephonymanager.getDeviceId();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if(deviceId == null)
            deviceId = "";

        return deviceId;
    }



    /**
     * Reads the Android ID from secure settings and returns "" on failure or an empty value.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            if(context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
    } catch (Throwable t) {
            androidId = "";
    }
    if (TextUtils.isEmpty(androidId))
        return "";
    else
        return androidId;
}

    /**
     * Resolution order: the preset UUID, then the value saved through Prefs, then a UUID derived
     * here and saved.
     */
    public static String getUuid() {
        if (!TextUtils.isEmpty(Config.presetUuid))
            return Config.presetUuid;

        Context context = GeekCore.getInstance().context;
        if (context == null) {
            // With no context, a fresh random UUID is returned and not saved, so two such calls
            // give different values.
            DebugLogBuffer.logResource(R.string.geek_sdk_log_context_null_when_get_uuid);
            return UUID.randomUUID().toString();
        }
        // A value stored by the Prefs.putString call below is returned trimmed on every later
        // call, so the identity stays stable across calls.
        String savedUuid = Prefs.getString(context, "", "");
        if (!TextUtils.isEmpty(savedUuid)) {
            return savedUuid.trim();
        }
        // A name-based UUID from the Android ID bytes gives the same UUID for the same ID. The
        // device id is the fallback, and a random UUID is used when both are empty.
        String androidId = getAndroidId(context);

        UUID uuid;
        if (androidId.equals("")) {
            String deviceId = getDeviceId();
            if (TextUtils.isEmpty(deviceId))
                uuid = UUID.randomUUID();
            else
                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
        } else {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
        }
        String uuidText = uuid.toString().trim();
        Prefs.putString(context, "", uuidText);
        return uuidText;
    }

    /**
     * Decodes the constant public key and re-encodes it to Base64, because encryptInBlocks takes
     * the key in that form. It then encrypts the string's default-charset bytes, Base64-encodes
     * the result with DEFAULT flags and URL-encodes it. Any exception gives "".
     */
    public static String encryptWithPublicKey(String s1) {
    try {
        KeyFactory keyfactory = KeyFactory.getInstance(Constants.KEY_ALGORITHM);
        PublicKey pKey = keyfactory.generatePublic(new X509EncodedKeySpec(Base64.decode(Constants.PUBLIC_KEY, 0)));
        RSAPublicKey rsapublickey = (RSAPublicKey)pKey;
        byte abyte2[] = rsapublickey.getEncoded();
        String s3 = new String(Base64.encode(abyte2, 0));
        byte abyte5[] = s1.getBytes();
        byte abyte6[] = encryptInBlocks(abyte5, s3, keyfactory);
        String s2 = new String(Base64.encode(abyte6, 0));
        s1 = s2;
        return urlEncode(s1);
    } catch(Exception exception) {
        exception.printStackTrace();
    }
        return "";
}

    // URL-encodes and restores the characters that need no escaping
    private static String urlEncode(String text) {
        try {
            // URLEncoder turns spaces into '+', so each '+' becomes %20, and the encoded forms of
            // ! ' ( ) are turned back into the plain characters. If the encoding is rejected, the
            // text is returned unchanged.
            text = URLEncoder.encode(text, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return text;
    }


    public static String getToday() {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. The date uses the default time zone.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return simpledateformat.format(new Date());
    }

    /**
     * Returns midnight of the given yyyy-MM-dd date in the default time zone, in milliseconds.
     * Unparseable or null input returns the current time instead, so callers cannot tell a failure
     * from a valid date.
     */
    public static long parseDate(String date) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return simpledateformat.parse(date).getTime();
    } catch(Throwable t) {
            t.printStackTrace();
            return System.currentTimeMillis();
    }

}

    /**
     * writeLog uses this text as the start of each log file name.
     */
    public static String getRealTime() {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("", Locale.CHINA);
        return simpledateformat.format(new Date());
    }

    /**
     * Reads the id for slot 0, using getImei on API 26 and above and getDeviceId(slot) below. An
     * empty or all-zero value gives null, while no context, no manager or an exception leaves the
     * initial "".
     */
    public static String getImei() {
        String imei = "";
        try {
            Context context = GeekCore.getInstance().context;
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        imei = tm.getImei(0);
                    else
                        imei = tm.getDeviceId(0);

                    if (!isNonZeroString(imei))
                        return null;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return imei;
    }

    /**
     * Same as getImei, but for slot 1.
     */
    public static String getImei2() {
        String imei = "";
        try {
            Context context = GeekCore.getInstance().context;
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        imei = tm.getImei(1);
                    else
                        imei = tm.getDeviceId(1);

                    if (!isNonZeroString(imei))
                        return null;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return imei;
    }

    /**
     * True when at least one character is not '0'. For example, "000" gives false, "0010" gives
     * true, and empty or null input gives false.
     */
    private static boolean isNonZeroString(String strInput) {
        boolean flag = false;
        if (TextUtils.isEmpty(strInput))
            return false;
        int len = strInput.length();
        for(int i = 0; i < len; i++)  {
        char strChar = strInput.charAt(i);
        if(strChar != '0') {
        flag = true;
        break;
    }
    }
        return flag;
    }


    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits. The k < 16 check
     * keeps the leading zero, so byte 0x0a becomes "0a". It returns null on failure; str must be
     * non-null.
     */
    public static String hashHex(String str) {
    try {

        MessageDigest digest;
        digest = MessageDigest.getInstance("");
        byte abyte0[] = digest.digest(str.getBytes("UTF-8"));
        StringBuilder stringbuilder = new StringBuilder(2 * abyte0.length);
        for(int i = 0, len = abyte0.length; i < len; i++) {
            int k = 255 & abyte0[i];
            if(k < 16)
                stringbuilder.append("0");
            stringbuilder.append(Integer.toHexString(k));
        }

        return stringbuilder.toString();
    }catch(NoSuchAlgorithmException noSuchAlgorithmException) {
             noSuchAlgorithmException.printStackTrace();
        } catch (UnsupportedEncodingException unEncodingException) {
        unEncodingException.printStackTrace();
        }

        return null;
}

   /**
    * Walks every reported cell but uses only registered ones. Each registered LTE, WCDMA or GSM
    * cell overwrites the same fields, so the last one in the list wins. Other cell types leave the
    * fields untouched.
    */
   public static CellInfo2 getCellInfo() {

        TelephonyManager manager;

           Context context = GeekCore.getInstance().context;
           if (context == null)
               return null;

           CellInfo2 cellinfo = null;
           try {
           manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           List<CellInfo> celllist = manager.getAllCellInfo();
           if (celllist == null)
               return null;

           // Returns null with no context or a null cell list. An object is returned even when no
           // registered supported cell is found, leaving its fields at their defaults. An
           // exception before this line yields null.
           cellinfo = new CellInfo2();
           CellIdentityLte cellidentitylte;
            for (CellInfo cellInfo : celllist) {
                if (cellInfo.isRegistered()) {
                    // check for LTE cellInfo
                    if (cellInfo instanceof CellInfoLte)
                    {
                        cellidentitylte = ((CellInfoLte) cellInfo).getCellIdentity();
                        cellinfo.mnc = cellidentitylte.getMnc();
                        cellinfo.lac = cellidentitylte.getTac();
                        cellinfo.cellId = cellidentitylte.getCi();
                        // radioType is 0 for LTE, 1 for WCDMA and 2 for GSM. For LTE the tracking
                        // area code is stored in lac.
                        cellinfo.radioType = 0;

                    } else if(cellInfo instanceof CellInfoWcdma)
                    {
                        CellIdentityWcdma cellidentitywcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        cellinfo.mnc = cellidentitywcdma.getMnc();
                        cellinfo.lac = cellidentitywcdma.getLac();
                        cellinfo.cellId = cellidentitywcdma.getCid();
                        cellinfo.radioType = 1;

                    } else if(cellInfo instanceof CellInfoGsm)
                    {
                        CellIdentityGsm cellidentitygsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                        cellinfo.mnc = cellidentitygsm.getMnc();
                        cellinfo.lac = cellidentitygsm.getLac();
                        cellinfo.cellId = cellidentitygsm.getCid();
                        cellinfo.radioType = 2;
                    }
                }
            }
           } catch (Throwable t) {
               t.printStackTrace();
           }

           return cellinfo;
       }

    /** 服务端无应答内容 */
    public static boolean isErrorResponse(String response) {
        return TextUtils.isEmpty(response);
    }

    /** 城市名去掉末尾的“市” */
    public static String normalizeCityName(String city) {
        if (city == null) {
            return null;
        }
        String name = city.trim();
        // Only one trailing character is removed, and only after trimming, so occurrences
        // elsewhere in the name stay.
        return name.endsWith("\u5e02") ? name.substring(0, name.length() - 1) : name;
    }

    /**
     * Hashes "SECRET_ID:SECRET_KEY" with hashHex and returns characters 8 to 23, which is 16 hex
     * digits. It returns "" when the hash is null or the substring fails.
     */
    public static String getSecretHash() {
        try
        {
            String token = hashHex((new StringBuilder()).append(Constants.SECRET_ID).append(":").append(Constants.SECRET_KEY).toString());
            if(token != null)
                return token.substring(8, 24);

        } catch(Exception e) {

            e.printStackTrace();
            return "";

        }

        return "";
    }

    /**
     * True for null, whitespace-only text, or "null" in any case. The "null" check is made on
     * untrimmed text, so " null " gives false.
     */
    public static boolean isBlankOrNull(String text)
    {
        if(text == null || text.trim().length() == 0)
            return true;
        else
            return "null".equals(text.toLowerCase());
    }

    /**
     * Without a context, a fixed placeholder text is returned instead of null.
     */
    public static String getResString(@StringRes int resId, Object... formatArgs)
    {
        Context context = GeekCore.getInstance().context;
        String text;
        if(context != null)
            text = context.getString(resId, formatArgs);
        else
            text = "context is null";
        return text;
    }

    /**
     * Sorts the caller's list in place. For an even size, the two middle values are averaged in
     * integer arithmetic: [4,1,3,2] sorts to [1,2,3,4] and gives (2+3)/2 = 2. An empty or null
     * list throws inside the try and gives 0.
     */
    public static int getMedian(List<Integer> list) {
        try {
            int size = list.size();
            Collections.sort(list);
            if (size % 2 == 0)
                return (int) Math.floor((list.get(size / 2 - 1) + list.get(size / 2 )) / 2);
            else
                return list.get(size / 2);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Null gives 0. Otherwise the uppercased name is tested against three substrings in order, the
     * first hit returning 1, 2 or 3, and no hit returning 0.
     */
    public static int parseCarrierType(String carrierName) {
        if(carrierName == null)
            return 0;
        if(carrierName.toUpperCase().contains(""))
            return 1;
        if(carrierName.toUpperCase().contains(""))
            return 2;
        if(carrierName.toUpperCase().contains(""))
            return 3;

        return 0;
    }

    /**
     * Returns null when input or key is empty. The result is always a hashHex digest of the
     * transformed input, never the XORed bytes themselves.
     */
    public static String xorEncrypt(String input, String key) {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(key))
                return null;

        // Only the last byte of the key's default-charset bytes is used. For example, "abc" and
        // "xyzc" both give the seed 0x63.
        byte xorSeed = (byte) key.getBytes()[key.getBytes().length - 1];
        byte[] inputBytes = input.getBytes();
        for (int i = 0; i < inputBytes.length; i++)
            inputBytes[i] ^= xorSeed;

        // xor encrypt done; then base64 encode; then hash
        byte[] base64Bytes = Base64.encode(inputBytes, Base64.DEFAULT);
        // Base64 DEFAULT ends with a line break, which trim removes before hashing.
        String base64Str = new String(base64Bytes).trim();
        String hashStr = hashHex(base64Str);

        // hash done; then segment and cross encrypt; then hash again
        String partA = hashStr.substring(0, 8);
        String partB = hashStr.substring(8, 16);
        String partC = hashStr.substring(16, 24);
        String partD = hashStr.substring(24, 32);
        String parted[] = {partA, partB, partC, partD};
        // Four pairs of 8 bytes fill the 32 slots: (A,B), (B,C), (C,D) and then (D,A), wrapping
        // back to the first part. The substrings above need hashStr to hold at least 32
        // characters.
        byte[] crossEncrypted = new byte[32];
        int cnt = 0;
        for (int i = 0; i < 4; i++) {
            byte[] partFront, partNext;

            if (i == 3) {
                partFront = parted[i].getBytes();
                partNext = parted[0].getBytes();
            } else {
                partFront = parted[i].getBytes();
                partNext = parted[i + 1].getBytes();
            }

            for (int j = 0; j < 8; j++) {
                byte xor = (byte) (partFront[j] ^ partNext[j]);
                crossEncrypted[cnt] = xor;
                cnt++;
            }
        }

        String base64Str2 = new String(Base64.encode(crossEncrypted, Base64.DEFAULT));
        String hashStr2 = hashHex(base64Str2.trim());

        return hashStr2;
    }

    /**
     * Like the two getters below, maps a null Build field to "".
     */
    public static String getBuildDisplay() {
        if (Build.DISPLAY == null)
            return "";
        return Build.DISPLAY;
    }

    public static String getManufacturer() {
        if (Build.MANUFACTURER == null)
            return "";
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        if (Build.MODEL == null)
            return "";
        return Build.MODEL;
    }

    /**
     * Null, blank, "null" or any text with a non-digit gives 0, so "-5" gives 0. A digit string
     * too large for int, such as "99999999999", throws inside valueOf and also gives 0.
     */
    public static int parseIntSafe(String text) {
        if (isBlankOrNull(text) || !TextUtils.isDigitsOnly(text))
            return 0;

        try {
            return Integer.valueOf(text);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * On API 19 and above, location counts as enabled when LOCATION_MODE is not OFF, and a missing
     * setting leaves false. Below that, it is enabled when the allowed-providers list is
     * non-empty. No context gives false.
     */
    public static boolean isLocationEnabled() {
        Context context = GeekCore.getInstance().context;
        if (context == null)
            return false;

        boolean isLocationEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return isLocationEnabled;
    }

    /**
     * Returns the core's sessionId, or null when it is empty.
     */
    public static String getSdkToken() {
        GeekCore core = GeekCore.getInstance();
        if (!TextUtils.isEmpty(core.sessionId)) {
            return core.sessionId;
        }
        return null;
    }

    /**
     * The key is hashed with Constants.CONFIG_KEY_DIGEST, and hex characters 8 to 23 become the
     * JSON key looked up in the fallback config.
     */
    public static String getConfigValue(String s1) {
        String s4;
        if(TextUtils.isEmpty(s1))
        return "";

        String s3 = digestHex(s1.getBytes(), Constants.CONFIG_KEY_DIGEST);
        if(s3 != null)
        s4 = s3.substring(8, 24);
        else
        return "";

        // The asset config is loaded lazily and cached on the AssetConfigCache singleton, so later
        // calls reuse it. A failed load leaves it null and is retried on the next call. A missing
        // key returns "" from optString.
        AssetConfigCache am = AssetConfigCache.getInstance();
        if(am.fallbackConfig == null)
        am.fallbackConfig = AssetConfigCache.loadAssetJson(Constants.ASSET_CONFIG_NAME);
        String tmp;
        if(am.fallbackConfig != null)
        {
            tmp = am.fallbackConfig.optString(s4);
            return tmp;
        } else{return "";}

    }

    /**
     * Returns the context's package name, or "" when there is no context, the name is empty, or an
     * exception occurs.
     */
    public static String getPackageName() {
        try {
            Context context = GeekCore.getInstance().context;
            if (context != null) {
                String packageName = context.getPackageName();
                if (!TextUtils.isEmpty(packageName))
                    return packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for null data, an empty algorithm name, or an unsupported algorithm.
     */
    private static String digestHex(byte[] data, String algorithm) {
        if (data == null)
            return null;
        if (TextUtils.isEmpty(algorithm))
            return null;
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data);
            byte digest[] = messageDigest.digest();
            if (digest != null) {
                char hexDigits[] = "0123456789ABCDEF".toCharArray();
                char hexChars[] = new char[digest.length * 2];
                int j = 0;
                int k = 0;
                int l = digest.length;
                // Each byte gives its high nibble then its low nibble from the uppercase table,
                // and the result is lowercased at the end. For example, 0xA7 gives "A7", which
                // becomes "a7".
                do
                {
                    if(k >= l)
                        break;
                    byte byte1 = digest[k];
                    int i1 = j + 1;
                    hexChars[j] = hexDigits[0xf & byte1 >>> 4];
                    j = i1 + 1;
                    hexChars[i1] = hexDigits[byte1 & 0xf];
                    k++;
                } while(true);
                return (new String(hexChars)).toLowerCase();
            }

        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * '*' matches any run of characters, including none, and '?' matches exactly one character.
     * Matching is case-sensitive and text must be non-null. l remembers the last '*' and tmp the
     * text index it started at; on a mismatch, the star absorbs one more character and matching
     * resumes after it. For example, "abc" against "a*c": 'a' matches; the star sets l=1 and
     * tmp=1; 'c' fails against 'b'; the retry sets i=2, 'c' matches, and the result is true.
     */
    public static boolean globMatch(String text, String pattern)
    {
        if (TextUtils.isEmpty(pattern))
            return false;

        // 支持多个通配符, 但不支持转义
        int i = 0;
        int j = 0;
        int tmp = -1;
        int l = -1;
        do {
            if (i >= text.length()) // 到达了待匹配的字符串结尾
                break;
            if (j < pattern.length() && pattern.charAt(j) == '*') { // 到达了次数不限的通配符
                l = j;
                tmp = i;
                j++;
            } else if (j < pattern.length() && (pattern.charAt(j) == '?' || pattern.charAt(j) == text.charAt(i))) { // 到达了=1次的通配符
                j++;
                i++;
            } else if (l < 0) {
                return false;
            } else {
                j = l + 1;
                tmp++;
                i = tmp;
            }
        } while (true);
        // Once the text is used up, the match holds only if the rest of the pattern is all '*'. So
        // empty text matches "*" but not "?".
        for (; j < pattern.length(); j++) {
            char c = pattern.charAt(j);
            if (c != '*') { // 做完这一轮, 但是模式仍然有剩余, 若遇到的不是*, break 跳出循环
                break;
            }
        }
        return j == pattern.length();
    }
}
