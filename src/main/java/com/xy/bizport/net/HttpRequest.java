package com.xy.bizport.net;

import cn.com.xy.sms.sdk.net.util.AesCipher;
import cn.com.xy.sms.sdk.util.StringUtils;
import com.xy.bizport.util.RSAUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a JSON body. Every failure comes back as an HttpResponse, never as an exception.
 */
public class HttpRequest {

    private int timeoutMillis;
    private Map<String, String> headers = new HashMap<>();

    /**
     * The caller's map replaces the empty one. nz and crypt must be among its entries.
     */
    public HttpRequest(int timeoutMillis, Map<String, String> headers) {
        this.timeoutMillis = timeoutMillis;
        this.headers = headers;
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        // The same limit applies to connecting and to reading.
        conn.setInstanceFollowRedirects(true);
        conn.setDoInput(true);
        return conn;
    }

    private void applyHeaders(HttpURLConnection conn) {
        // Content-Type is set first, so a headers entry with that name overrides it.
        conn.setRequestProperty("Content-Type", "application/json");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    public HttpResponse post(String url, JSONObject body) {
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            applyHeaders(conn);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            // nz and crypt are read back from the request properties. They choose how the body is
            // compressed and encrypted.
            String nz = conn.getRequestProperty("nz");
            String crypt = conn.getRequestProperty("crypt");
            byte[] rawData = body.toString().getBytes(Charset.forName("UTF-8"));
            // body compressing
            if (!"0".equals(nz.trim())) {
                // Any nz other than "0" compresses. Compression runs before encryption, so the
                // receiver must decrypt first.
                rawData = StringUtils.compressGZip(rawData);
            }
            // body encryption
            if ("2".equals(crypt.trim())) {
                // crypt "2" uses RSA with the private key, and "3" uses AES with the current token
                // key and IV. Other values send the body unencrypted.
                rawData = RSAUtils.encryptWithPrivateKey(rawData, SdkCompatUtils.getRsaPrivateKey());
            } else if ("3".equals(crypt.trim())) {
                rawData = AesCipher.encrypt(rawData, RequestManager.getInstance().getTokenKey(), RequestManager.getInstance().getTokenIv());
            }

            os = conn.getOutputStream();
            os.write(rawData);

            // The response is fully read here, before finally disconnects.
            return new HttpResponse(conn);
        } catch (IOException e) {
            // -1 marks I/O failures and -2 any other failure. The message becomes desc.
            return new HttpResponse(-1, e.getMessage());
        } catch (Exception e) {
            return new HttpResponse(-2, e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e2) {

            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
