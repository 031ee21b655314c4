/*
 * Posts a JSON string to a URL on an AsyncTask background thread and hands the response text back
 * on the main thread. execute takes three strings: the URL, an optional Authorization header value
 * and an optional body. doInBackground passes them to sendPost. onPostExecute forwards the result,
 * or null on any failure, to the subclass's onResult.
 */
package com.rendazo.sx.scene;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendazo.sx.SdkLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpPostTask extends AsyncTask<String, String, String> {


    /**
     * Returns the whole response body only for HTTP 200; any other status, a malformed URL or an
     * I/O error yields null. Lines are joined without separators, so "a\nb" comes back as "ab".
     * Every stream opened here is closed in the finally block, even after the early return.
     */
    private String sendPost(String params, String servicesInfo, String deviceDataInfo) {
        String result = null;
        URL url;
        HttpURLConnection connection = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader buffer = null;
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            url = new URL(params);
            // URLs that start with "https" are cast to HttpsURLConnection, because such URLs open
            // HTTPS connections.
            if (!TextUtils.isEmpty(params) && params.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            // Both limits are 10,000 ms, so a stalled connect or read ends in an exception and a
            // null result.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("POST");
            // Output must be enabled before the connection is made, or the later getOutputStream
            // call would fail.
            connection.setDoOutput(true);
            if (!TextUtils.isEmpty(servicesInfo)) {
                connection.setRequestProperty("Authorization", servicesInfo);
            }
            connection.setRequestProperty("Content-Type", "application/json");
            //建立连接
            connection.connect();
            //写入data数据
            if (!TextUtils.isEmpty(deviceDataInfo)) {
                // The body is written only when non-empty, encoded as UTF-8 and flushed before the
                // status is read.
                os = connection.getOutputStream();
                osw = new OutputStreamWriter(os, "UTF-8");
                bw = new BufferedWriter(osw);
                bw.write(deviceDataInfo);
                bw.flush();
            }
            // Sends the request if it has not been sent yet and blocks until the status line
            // arrives.
            int resultCode = connection.getResponseCode();
            if (resultCode == 200) {
                is = connection.getInputStream();
            } else {
                SdkLog.logError("http response err ,code :" + resultCode);
                return result;
            }
            isr = new InputStreamReader(is, "UTF-8");
            buffer = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();
            String data;
            while ((data = buffer.readLine()) != null) {
                sb.append(data);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return sendPost(params[0], params[1], params[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground, so onResult is called there; a null result
        // means the request failed.
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    public abstract void onResult(String result);
}
