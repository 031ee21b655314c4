/*
 * Static entry points that wrap request parameters in an envelope, encode it and hand it to one
 * shared HttpExecutor. postMap copies a string map into a JSON object and delegates to postJson.
 * postJson nests the service id under serverid.method and adds the parameters as param. It then
 * encodes the JSON text with Codec and sends it with a DecodingCallback, so the caller receives
 * decoded responses. The overloads without a Handler pass null.
 */
package com.baidu.map.mecp.http;

import android.os.Handler;

import com.baidu.map.mecp.util.Codec;
import com.baidu.map.mecp.util.Log2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

    private static HttpExecutor httpExecutor = new HttpExecutor();
    private static String TAG = "HttpClientManager";

    public static void postMap(String url, String serverid, HashMap<String, String> map, final HttpClient.ProtoResultCallback callback) {
        postMap(url, serverid, map, callback,null);
    }

    /**
     * Any exception here, including one from a null map, is only printed, and the callback is not
     * invoked.
     */
    public static void postMap(String url, String serverid, HashMap<String, String> map, final HttpClient.ProtoResultCallback callback, Handler handler) {
        try {
            JSONObject param = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
            postJson(url, serverid, param, callback,handler);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void postJson(final String url, String serverid, JSONObject param, final HttpClient.ProtoResultCallback callback) {
        postJson(url ,serverid, param, callback,null);
    }

    public static void postJson(final String url, String serverid, JSONObject param, final HttpClient.ProtoResultCallback callback, Handler handler) {
        try {
            JSONObject json = new JSONObject();

            // Example: serverid "x" with a param of {"a":"1"} produces
            // {"serverid":{"method":"x"},"param":{"a":"1"}} before encoding.
            JSONObject update = new JSONObject();
            update.put("method", serverid);

            json.put("serverid", update);
            json.put("param", param);

            Log2.log("encryptPost param:" + param);

            String data = Codec.encode(json.toString());

            httpExecutor.send(url,data, new DecodingCallback(callback),handler);
        }catch(Exception e){
            e.printStackTrace();
        }


    }

}
