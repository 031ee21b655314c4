/*
 * Performs blocking HTTP POST and GET requests with HttpURLConnection, sending a request body from
 * an InputStream and copying the response body into a caller-supplied OutputStream or an in-memory
 * byte array. postBytes and getBytes wrap post and get with a ByteArrayOutputStream. post writes
 * the body through writeConnection before reading the status. Both verbs then require HTTP 200 and
 * drain the response through readConnection. The private helpers share copyStream and signal
 * failure by logging and returning false, which the public methods turn into a NewsException with
 * code -100; a non-200 status becomes a NewsException carrying that status code instead.
 */
package com.meizu.flyme.media.news.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpRequestUtil {

    /**
     * Every failure surfaces as the NewsException thrown by post, so an empty array here means the
     * server answered 200 with an empty body.
     */
    public static byte[] postBytes(@NonNull String method, @Nullable Map<String, String> header,
                                   @NonNull InputStream input) throws NewsException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        post(method, header, input, output);
        return output.toByteArray();
    }

    /**
     * The method argument is the full request URL; the connection is disconnected in finally on
     * every path.
     */
    public static void post(@NonNull String method, @Nullable Map<String, String> header,
                            @NonNull InputStream input, @NonNull OutputStream output) throws NewsException {
        HttpURLConnection connection = null;
        // Only reaches the check after finally as false when writeConnection returned false,
        // because earlier exceptions already leave through the generic catch.
        boolean written = false;
        try {
            URL url = new URL(method);
            connection = (HttpURLConnection) url.openConnection();
            //设置请求方法为POST
            connection.setRequestMethod("POST");
            //设置连接超时时间
            connection.setConnectTimeout(10 * 1000);
            //设置读取超时时间
            connection.setReadTimeout(5 * 1000);
            connection.setDoInput(true);
            // Output must be enabled before writeConnection calls getOutputStream, or the body
            // cannot be sent.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Headers are set before the body is written, because request properties can no longer
            // be changed once writing has connected the connection.
            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            written = writeConnection(connection, input);
            if (written) {
                // 连接
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Any status other than 200, including other 2xx codes such as 204, counts as
                // failure and is passed on as the exception code.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw NewsException.create(responseCode, "httpPost: url = [" + method + "]");
                }
                if (!readConnection(connection, output)) {
                    throw NewsException.create(-100, "httpPost: unable to read " + method);
                }
            }
        } catch (NewsException e) {
            // Rethrown unchanged so a status-code exception is not rewrapped as -100 by the catch
            // below.
            throw e;
        } catch (Exception e) {
            // Wraps URL, I/O and timeout errors with code -100 and keeps the original exception as
            // the cause.
            throw NewsException.create(-100, "httpPost: url = [" + method + "]", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A failed body write is reported only after the connection has been closed
        if (!written) {
            throw NewsException.create(-100, "httpPost: url = [" + method + "]");
        }
    }

    /**
     * Same contract as postBytes: an empty array only results from a 200 reply with no body.
     */
    public static byte[] getBytes(@NonNull String method, @Nullable Map<String, String> header)
            throws NewsException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        get(method, header, output);
        return output.toByteArray();
    }

    /**
     * Unlike post, no body is sent and output is never enabled, so the request is issued by
     * connect() itself.
     */
    public static void get(@NonNull String method, @Nullable Map<String, String> header,
                           @NonNull OutputStream output) throws NewsException {
        HttpURLConnection connection = null;
        try {
            URL urlObj = new URL(method);
            //将url 以 open方法返回的urlConnection 连接强转为HttpURLConnection连接
            connection = (HttpURLConnection) urlObj.openConnection();
            //设置请求的方法为"GET"
            connection.setRequestMethod("GET");
            //设置连接超时,单位毫秒
            connection.setConnectTimeout(10 * 1000);
            //设置读取数据超时,单位毫秒
            connection.setReadTimeout(5 * 1000);
            connection.setUseCaches(false);
            //设置是否从httpUrlConnection读入，默认情况下是true
            connection.setDoInput(true);
            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.connect();
            int responseCode = connection.getResponseCode();
            //判断请求是否成功
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw NewsException.create(responseCode, "httpGet: url = [" + method + "]");
            }
            if (!readConnection(connection, output)) {
                throw NewsException.create(-100, "httpGet: unable to read " + method);
            }
        } catch (NewsException e) {
            throw e;
        } catch (Exception e) {
            throw NewsException.create(-100, "httpGet: url = [" + method + "]", e);
        } finally {
            //关闭连接
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns false instead of throwing so post can report the failure only after disconnecting.
     * The connection's output stream is closed even when copying fails. A failure while closing is
     * logged and does not change the result.
     */
    private static boolean writeConnection(HttpURLConnection connection, InputStream input) {
        OutputStream output = null;
        try {
            output = connection.getOutputStream();
            copyStream(input, output);
        } catch (Exception e) {
            NewsLog.logError("NewsRequestHelper", "writeConnection: " + e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    NewsLog.logError("NewsRequestHelper", "writeConnection: " + e);
                }
            }
        }
        return true;
    }

    /**
     * Mirrors writeConnection for the response: a 200 reply whose body cannot be read yields
     * false, which callers turn into code -100. The caller's stream is flushed by copyStream but
     * never closed here.
     */
    private static boolean readConnection(HttpURLConnection connection, OutputStream output) {
        InputStream input = null;
        try {
            input = connection.getInputStream();
            copyStream(input, output);
        } catch (Exception e) {
            NewsLog.logError("NewsRequestHelper", "writeConnection: " + e);
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    NewsLog.logError("NewsRequestHelper", "writeConnection: " + e);
                }
            }
        }
        return true;
    }

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in fixed-size chunks until read returns -1, then flushes once; neither stream is
        // closed by this method.
        byte[] buf = new byte[4092];
        int len;
        while ((len = input.read(buf)) != -1) {
            output.write(buf, 0, len);
        }
        output.flush();
    }
}
