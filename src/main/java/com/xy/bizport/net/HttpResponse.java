/*
 * Reads a finished HTTP exchange into a JSON object and a header map, or builds an error response
 * holding a status and a description. The body is decrypted first and gunzipped second, according
 * to the crypt and nz response headers, which reverses the order HttpRequest uses. Callers read
 * the outcome from the status, desc and body fields of that JSON.
 */
package com.xy.bizport.net;

import android.util.Log;

import cn.com.xy.sms.sdk.net.util.AesCipher;
import cn.com.xy.sms.sdk.util.StringUtils;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.RSAUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    private JSONObject json;
    private int httpCode = 0;
    private Map<String, String> headers = new HashMap<>();

    /**
     * init with error
     */
    public HttpResponse(int code, String desc) {
        setError(code, desc);
    }

    public HttpResponse(HttpURLConnection conn) {
        InputStream is = null;
        try {
            this.httpCode = conn.getResponseCode();
            readHeaders(conn);

            // A missing or non-numeric crypt or nz header counts as 0, meaning no decryption or no
            // decompression.
            int crypt = conn.getHeaderFieldInt("crypt", 0);
            int nz = conn.getHeaderFieldInt("nz", 0);

            is = conn.getInputStream();

            byte[] data = CommonUtils.readBytes(is);

            // decrypt body
            if (crypt == 1) {
                // Response codes differ from request ones: here 1 means RSA with the private key
                // and 3 means AES with the token key and IV.
                data = RSAUtils.decryptWithPrivateKey(data, SdkCompatUtils.getRsaPrivateKey());
            } else if (crypt == 3) {
                data = AesCipher.decrypt(data, RequestManager.getInstance().getTokenKey(), RequestManager.getInstance().getTokenIv());
            }

            // decompress body
            if (nz == 1) {
                data = StringUtils.uncompressGZip(data);
            }

            this.json = new JSONObject(new String(data));
        } catch (IOException e) {
            // getInputStream throws for HTTP error statuses. A 503 reply therefore lands here and
            // keeps 503 as its status, while a 500 reply or a network failure becomes -1.
            int code = httpCode > 500 ? httpCode: -1;
            setError(code, Log.getStackTraceString(e));
        } catch (Exception e) {
            // Decryption, decompression or JSON parsing failures become -2 under the same rule.
            int code = httpCode > 500 ? httpCode: -2;
            setError(code, Log.getStackTraceString(e));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e1) {

            }
        }
    }

    private void setError(int code, String desc) {
        try {
            // Both httpCode and the JSON status take the code, so isSuccess is false for every
            // error response.
            this.httpCode = code;
            json = new JSONObject();
            json.put("status", code);
            json.put("desc", desc);
        } catch (JSONException e) {
        }
    }

    private void readHeaders(HttpURLConnection conn) {
         for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // Keeps one value per header name, the one getHeaderField returns, and getHeader must
            // use the name exactly as stored.
            headers.put(entry.getKey(), conn.getHeaderField(entry.getKey()));
        }
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public boolean isSuccess() {
        int status = this.json.optInt("status");
        // Needs HTTP 200 and a body status from 1 to 999; a body without a status reads as 0 and
        // fails.
        return this.httpCode == 200 && status >0 && status < 1000;
    }

    public int getStatus() {
        return this.json.optInt("status");
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getDesc() {
        return json.optString("desc");
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject getBody() {
        return this.json.optJSONObject("body");
    }

    public JSONArray getBodyArray() {
        return this.json.optJSONArray("body");
    }

}
