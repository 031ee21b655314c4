/*
 * Checks whether a fixed probe page can be fetched and contains expected text, using one request
 * and a time-capped read of the body. isNetworkRestricted sends the request through sendRequest,
 * which opens an HttpURLConnection (or an HTTPS one using a TLS socket factory), sets timeouts and
 * headers, and hands the body stream to readStream. Any failure along the way becomes a null body,
 * which the check treats as no match.
 */
package com.lorleza.geek.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;

public final class NetworkProbe {
    /**
     * Probe address and the strings looked for in its response; a match on any one keyword is
     * enough.
     */
    private static String probeUrl = "http://www.baidu.com";
    private static String[] expectedKeywords = {"news.baidu.com", "百度一下"};

    /**
     * Lines are joined without separators, and reading stops at the first line seen after a
     * 6-second deadline; a blocking readLine is bounded only by the connection's read timeout.
     * Errors are printed and whatever was read so far is returned, so the result is never null.
     */
    private static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        long timeout = now + 6000;
        BufferedReader reader = null;
        try {
            String line = null;
            reader = new BufferedReader(new InputStreamReader(stream));
            while ((line = reader.readLine()) != null) {
                if (timeout > System.currentTimeMillis()) {
                    sb.append(line);
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Only URLs starting with http or https open a connection. Any other scheme, a malformed URL,
     * or an exception while configuring or opening the response stream (an HTTP error status
     * throws there) returns null.
     */
    private static String sendRequest(final String url, final String method, final String userAgent) {
        HttpURLConnection connection = null;
        if (url.startsWith("https")) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // 使用系统默认的证书校验
                sslContext.init(null, null, null);
                // This replaces the process-wide default factory for all later HttpsURLConnection
                // instances, not just this one, and it happens on every https call.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslContext));
                URL url2 = new URL(url);
                connection = (HttpsURLConnection) url2.openConnection();
            } catch (Throwable e) {
            }
        } else if (url.startsWith("http")) {
            try {
                URL url2 = new URL(url);
                connection = (HttpURLConnection) url2.openConnection();
            } catch (Throwable e) {}
        }

        if (connection != null) {
            String responseBody;

            try {
                connection.setRequestMethod(method);
                connection.setUseCaches(false);
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }

                // Asking for identity encoding keeps the body uncompressed, so readStream's plain
                // text reader can search it.
                connection.setRequestProperty("Accept-Encoding", "identity");
                // A redirect is not followed; the redirect response's own body is what readStream
                // returns and what gets searched.
                connection.setInstanceFollowRedirects(false);
                // 读取服务器响应的内容
                responseBody = readStream(connection.getInputStream());
                return responseBody;
            } catch (Throwable e) {
            } finally {
                try {
                    // Disconnecting in finally runs after the return value is computed, so the
                    // body is fully read before the connection is closed.
                    connection.disconnect();
                } catch (Exception e2) {
                }
            }
        }

        return null;
    }

    /**
     * 访问探测地址, 返回内容中包含任一预期关键字时返回 true; 探测开关为 0 时直接返回 true
     */
    public static boolean isNetworkRestricted() {
        // A zero switch skips the request entirely and reports true.
        if (Config.networkCheckSwitch == 0) {
            return true;
        }
        String url = probeUrl;
        String[] hs = expectedKeywords;
        String content = sendRequest(url, Constants.probeRequestMethod, Constants.probeUserAgent);
        // Stays false unless the body holds a keyword, so a null body from a failed request, such
        // as a timeout, gives false.
        boolean restricted = false;
        if (content != null) {
            for (String hostname : hs) {
                if (content.contains(hostname)) {
                    restricted = true;
                    break;
                }
            }
        }
        return restricted;
    }

    /**
     * Wraps an SSLContext's socket factory for every createSocket overload, while cipher-suite
     * queries go to whatever default factory was installed when this wrapper was built.
     */
    private final static class TlsSocketFactory extends SSLSocketFactory {
        private SSLContext sslContext;
        private SSLSocketFactory defaultFactory;

        public TlsSocketFactory(SSLContext sslContext) {
            this.sslContext = sslContext;
            this.defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return sslContext.getSocketFactory().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost,
                int localPort) throws IOException {
            return sslContext.getSocketFactory().createSocket(host, port,
                    localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return sslContext.getSocketFactory().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                InetAddress localAddress, int localPort) throws IOException {
            return sslContext.getSocketFactory().createSocket(address, port,
                    localAddress, localPort);
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose)
                throws IOException {
            return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return defaultFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return defaultFactory.getSupportedCipherSuites();
        }
    }
}
