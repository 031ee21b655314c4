/*
 * Saves and loads one Java-serialized object per key as a private file in the app's internal files
 * directory, named by the lowercase hex MD5 of the key. save reports whether the write completed.
 * load returns null when the file is absent or unreadable, and deletes a file whose stored class
 * no longer matches so the next save replaces it.
 */
package com.meizu.flyme.quickcardsdk.cache;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.internal.Logger;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObjectDiskCache {
    public static <T> boolean save(String key,T data){
        boolean isSuccess = false;
        FileOutputStream fo = null;
        ObjectOutputStream os = null;
        try {
            // MODE_PRIVATE replaces any earlier file for the same key.
            fo = QuickCardManager.getInstance().getContext().openFileOutput(hashKey(key), Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fo);
            os.writeObject(data);
            os.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Each close has its own try, so a failure closing one stream still attempts the
            // other.
            try {
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                fo.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public static<T> T load(String key){
        T data=null;
        // Checking existence first avoids the exception path for a key never saved.
        if (!fileExists(hashKey(key))) {
            return null;
        }
        ObjectInputStream oi = null;
        FileInputStream fi = null;
        try {
            fi = QuickCardManager.getInstance().getContext().openFileInput(hashKey(key));
            oi = new ObjectInputStream(fi);
            Object objData = oi.readObject();
            // The cast to T is unchecked; a stored object of another type fails with
            // ClassCastException where the caller uses it, not here.
            data = (T) objData;
        } catch (FileNotFoundException e) {
            Logger.debug("RomCacheHelper",e.toString());
        } catch (Exception e) {
            Logger.debug("RomCacheHelper",e.toString());
            e.printStackTrace();
            // InvalidClassException means the serialized class no longer matches the current one,
            // so the stale file is removed.
            if (e instanceof InvalidClassException) {
                File file = QuickCardManager.getInstance().getContext().getFileStreamPath(hashKey(key));
                file.delete();//删除旧的格式
            }
        }finally {
            try {
                oi.close();
            } catch (Exception e) {
            }
            try {
                fi.close();
            } catch (Exception e) {
            }

        }
        return data;

    }

    private static boolean fileExists(String key){
        String path = QuickCardManager.getInstance().getContext().getFilesDir().getPath()
                + "//";
        if (new File(path + key).exists()) {
            return true;
        }
        Logger.debug("RomCacheHelper","文件不存在！！！");
        return false;
    }

    private static String hashKey(String key){
        String cacheKey;
        if (StringUtils2.isEmpty(key)) {
            cacheKey = "";
        } else {
            try{
                // Each digest byte becomes two hex digits: b & 0xff gives 0..255 and a single
                // digit gets a leading zero, e.g. 0x0a becomes "0a". The 16 MD5 bytes therefore
                // give a 32-character name.
                final MessageDigest mDigest = MessageDigest.getInstance("MD5");
                byte[] md5bytes = mDigest.digest(key.getBytes());
                String result = "";
                for (byte b : md5bytes) {
                    String temp = Integer.toHexString(b & 0xff);
                    if (temp.length() == 1) {
                        temp = "0" + temp;
                    }
                    result += temp;
                }
                cacheKey =  result;
            }catch (NoSuchAlgorithmException e) {
                cacheKey =  "";
                e.printStackTrace();
            }
        }
        return cacheKey;
    }
}
