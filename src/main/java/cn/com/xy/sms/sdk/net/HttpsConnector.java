/*
 * Opens HTTPS connections whose sockets come from a TLS factory limited to TLSv1.1 and TLSv1.2.
 * Each static open method makes a fresh connector and opens the URL. It casts the result to
 * HttpsURLConnection and installs the factory built from the shared provider for the given type.
 * The full variant also adds a referer header and connects, while the plain variant leaves both to
 * the caller. Any failure is caught, so callers may get null or a connection on which later steps
 * were not done.
 */
package cn.com.xy.sms.sdk.net;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class HttpsConnector {
    private SSLSocketFactory sslSocketFactory = null;

    /**
     * Defaults the provider type to 1, which getInstance maps to the shared non-zero provider.
     */
    public static HttpsURLConnection openSecureConnection(String url) {
        return openSecureConnection(url, 1);
    }

    public static HttpsURLConnection openSecureConnection(String requestUrl, int type) {
        HttpsURLConnection httpsConnection = null;
        try {
            HttpsConnector httpsConnector = new HttpsConnector();
            // For a plain http URL this cast throws ClassCastException, which the catch absorbs,
            // so the method returns null.
            httpsConnection = (HttpsURLConnection) new URL(requestUrl).openConnection();
            httpsConnector.setSslSocketFactory(httpsConnection, type);
            // The header has to be added before connect(), because HttpURLConnection rejects
            // request properties once it is connected.
            httpsConnection.addRequestProperty("referer", BaseHttpRequest.getHttpHeaderReferer());
            httpsConnection.connect();
        } catch (Throwable e) {
        }
        return httpsConnection;
    }

    private void applySslSocketFactory(URL url) throws IOException {
        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
        if (urlc instanceof HttpsURLConnection) {
            setSslSocketFactory((HttpsURLConnection) urlc, 1);
        }
    }

    @SuppressLint("NewApi")
    private void setSslSocketFactory(HttpsURLConnection urlc, int type) throws IOException {
        if (this.sslSocketFactory == null) {
            try {
                this.sslSocketFactory = new SslSocketFactoryProvider.ProtocolRestrictingSocketFactory(SslSocketFactoryProvider.getInstance(type).getSocketFactory2());
            } catch (Throwable e) {
                if (e instanceof IOException) {
                    throw ((IOException) e);
                }
                throw new IOException(e);
            }
        }
        if (this.sslSocketFactory != null) {
            urlc.setSSLSocketFactory(this.sslSocketFactory);
        }
    }

    /**
     * Sets no referer and does not connect, so the caller can still set headers or the method
     * before connecting.
     */
    public static HttpsURLConnection openSecureConnectionPlain(String url) {
        HttpsURLConnection httpsConnection = null;
        try {
            HttpsConnector httpsConnector = new HttpsConnector();
            httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsConnector.setSslSocketFactory(httpsConnection, 1);
        } catch (Throwable e) {
        }
        return httpsConnection;
    }
}
