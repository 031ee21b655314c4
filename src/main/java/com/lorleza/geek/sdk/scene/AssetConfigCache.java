/*
 * Holds two JSON config objects in a lazily created singleton, and provides a static helper that
 * reads an app asset and parses it as a JSON object.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.text.TextUtils;

import com.lorleza.geek.sdk.util.CellInfoProvider;

import java.io.InputStream;

import org.json.JSONObject;

public class AssetConfigCache {
   /**
    * Volatile for the double-checked locking in getInstance; clear sets it back to null.
    */
   private static volatile AssetConfigCache instance;
   public JSONObject primaryConfig = null;
   public JSONObject fallbackConfig = null;

   public static AssetConfigCache getInstance() {
      if (instance == null) {
         synchronized(AssetConfigCache.class) {
            if (instance == null) {
               instance = new AssetConfigCache();
            }
         }
      }

      return instance;
   }

   /**
    * Returns null when there is no context, when the asset cannot be opened or read, when its text
    * is empty, or when it is not a JSON object. Errors are printed, not thrown.
    */
   public static JSONObject loadAssetJson(String assetName) {
      Context ctx = GeekCore.getInstance().context;
      if (ctx == null) {
         return null;
      } else {
         InputStream inputStream = null;

         JSONObject jsonObject;
         try {
            inputStream = ctx.getAssets().open(assetName);
            byte[] data = CellInfoProvider.readBytes(inputStream);
            if (data != null) {
               // Decodes the bytes with the platform default charset.
               String content = new String(data);
               if (TextUtils.isEmpty(content)) {
                  return null;
               }

               jsonObject = new JSONObject(content);
               return jsonObject;
            }

            return null;
         } catch (Throwable e) {
            e.printStackTrace();
            jsonObject = null;
         } finally {
            // The stream is closed on every path, including the early returns, because finally
            // runs before them.
            if (inputStream != null) {
               try {
                  inputStream.close();
               } catch (Throwable closeError) {
                  closeError.printStackTrace();
               }
            }

         }

         return jsonObject;
      }
   }

   /**
    * Drops both configs and the instance, so the next getInstance returns a new object whose
    * configs are null.
    */
   public static synchronized void clear() {
      if (instance != null) {
         if (instance.primaryConfig != null) {
            instance.primaryConfig = null;
         }

         if (instance.fallbackConfig != null) {
            instance.fallbackConfig = null;
         }

         instance = null;
      }
   }
}
