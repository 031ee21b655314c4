/*
 * Sends a JSON body by HTTP POST and wraps the reply in an HttpResponse. The request headers
 * passed to the constructor decide the body encoding: nz controls gzip compression and crypt
 * selects RSA or AES encryption, applied in that order after UTF-8 encoding. The AES key and IV
 * come from the token held by the RequestManager singleton. post does not throw; failures come
 * back as an HttpResponse with a negative status.
 */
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpRequest {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private int timeoutMillis;
    private Map<String, String> headers = new HashMap<>();

    public HttpRequest(int timeoutMillis, Map<String, String> headers) {
        this.timeoutMillis = timeoutMillis;
        // Keeps the caller's map itself in place of the empty map created at the field.
        this.headers = headers;
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setInstanceFollowRedirects(true);
        conn.setDoInput(true);
        return conn;
    }

    private void applyHeaders(HttpURLConnection conn) {
        // Content-Type is set before the caller's headers, so a Content-Type entry in the map
        // replaces it.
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

            // Both nz and crypt must be among the headers: a missing one is null here, the trim
            // below throws, and the request ends in the -2 response.
            String nz = conn.getRequestProperty("nz");
            String crypt = conn.getRequestProperty("crypt");
            byte[] rawData = body.toString().getBytes(Charset.forName("UTF-8"));
            // body compressing
            if (!"0".equals(nz.trim())) {
                // Any nz value other than "0", an empty one included, turns compression on.
                rawData = StringUtils.compressGZip(rawData);
            }
            // body encryption
            if ("2".equals(crypt.trim())) {
                // crypt "2" encrypts with the RSA private key and "3" with the token's AES key and
                // IV; any other value sends the bytes unchanged. Encryption follows compression,
                // so the receiver has to decrypt before it decompresses.
                rawData = RSAUtils.encryptWithPrivateKey(rawData, SdkCompatUtils.getRsaPrivateKey());
            } else if ("3".equals(crypt.trim())) {
                rawData = AesCipher.encrypt(rawData, RequestManager.getInstance().getTokenKey(), RequestManager.getInstance().getTokenIv());
            }

            os = conn.getOutputStream();
            os.write(rawData);

            // HttpResponse reads the status, headers and whole body in its constructor, so the
            // finally block may disconnect as soon as it returns.
            return new HttpResponse(conn);
        } catch (IOException e) {
            // I/O failures such as a timeout or refused connection give status -1; any other
            // exception, for example from encryption or a null body, gives -2.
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

    private static class DefaultTrustManager implements X509TrustManager {
      DefaultTrustManager() {}
      
      @Override
      public java.security.cert.X509Certificate[] getAcceptedIssuers()
      {
        return null;
      }
      
      @Override
      public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(certs, authType);
      }
      
      @Override
      public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(certs, authType);
      }

      // Validates against the platform's default trust store.
      private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
          TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          factory.init((KeyStore) null);
          for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
              return (X509TrustManager) manager;
            }
          }
        } catch (GeneralSecurityException e) {
          throw new CertificateException(e);
        }
        throw new CertificateException("no default X509TrustManager");
      }
    }

    private static class DefaultHostnameVerifier implements HostnameVerifier {
      DefaultHostnameVerifier() {}
      
      @Override
      public boolean verify(String hostname, SSLSession session)
      {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
      }
    }
}
