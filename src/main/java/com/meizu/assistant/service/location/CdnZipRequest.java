/*
 * Fetches a zipped JSON payload over Volley as a GET request and turns it into a typed object.
 * parseNetworkResponse runs on a Volley network thread and hands the raw bytes to parseZipBody.
 * parseZipBody borrows a temp file path from a shared static pool, writes the bytes there and
 * reads the first zip entry into memory. It then returns the path to the pool and parses the text
 * with fastjson. A null result becomes a ParseError, and both outcomes reach the ResponseCallback
 * with code 0.
 */
package com.meizu.assistant.service.location;

import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CdnZipRequest<T> extends Request<T> {
    /**
     * Pool of temp file paths shared by all instances and guarded by synchronizing on the list
     * itself; the static block below loads ten entries.
     */
    private static final List<String> tmpPaths = new ArrayList<String>();
    private TypeReference<T> typeReference;
    private ResponseCallback<T> listener;

    public CdnZipRequest(final String url,
                         final TypeReference<T> typeReference,
                         final ResponseCallback<T> listener) {
        // Method 0 is Volley's GET. No error listener is passed; deliverError is overridden to
        // send errors to the callback instead.
        super(0, url, null);
        this.typeReference = typeReference;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onSuccess(0, response);
    }

    @Override
    public void deliverError(VolleyError error) {
        listener.onError(0, error);
    }

    static {
        tmpPaths.addAll(Arrays.asList("/sdcard/Android/data/com.meizu.assistant/zip_tmp/9",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/8",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/7",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/6",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/5",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/4",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/3",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/2",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/1",
                "/sdcard/Android/data/com.meizu.assistant/zip_tmp/0"));
    }

    /*
     * Writes the zipped body to a pooled temp file, unzips its first entry
     * and parses that entry as JSON.
     */
    public static <D> D parseZipBody(byte[] body, TypeReference<D> typeReference) {
        long start = SystemClock.uptimeMillis();
        boolean bAddToPool = false;
        String tmpPath;
        synchronized (tmpPaths) {
            // Each caller removes the last path while more than one remains, so up to nine parses
            // get a file of their own. Once only one is left it is shared without being removed,
            // and bAddToPool stays false so it is never added twice. Example: with ten paths the
            // first caller takes the tenth and nine remain.
            int size = tmpPaths.size();
            if (size > 1) {
                tmpPath = tmpPaths.remove(size - 1);
                bAddToPool = true;
            } else {
                tmpPath = tmpPaths.get(0);
            }
        }

        final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 8);
        // Locking on the path String serializes users of the same file, which matters for the
        // shared last path; distinct pooled paths proceed in parallel.
        synchronized (tmpPath) {
            File file = new File(tmpPath);
            File parent = new File("/sdcard/Android/data/com.meizu.assistant/zip_tmp/");
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // Write the file
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(body);
                fos.flush();
            } catch (Exception e) {
                Log.w("CdnZipRequest", "parseObject:" + e.getMessage());
            }

            InputStream is = null;
            try (ZipFile zipFile = new ZipFile(file)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                // Only the first entry is read. An archive with no entries makes nextElement
                // throw, which is logged and leaves bos empty.
                ZipEntry entry = entries == null ? null : entries.nextElement();
                is = zipFile.getInputStream(entry);

                byte[] buffer = new byte[1024 * 8];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
            } catch (Exception e) {
                Log.w("CdnZipRequest", "parseObject:" + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.w("CdnZipRequest", "parseObject:" + e.getMessage());
                    }
                }
            }
        }

        // The path is handed back only after its file has been fully read inside the path lock, so
        // the next borrower cannot overwrite it mid-read.
        if (bAddToPool) {
            synchronized (tmpPaths) {
                tmpPaths.add(tmpPath);
            }
        }

        D bean = null;
        try {
            byte[] data = bos.toByteArray();
            // Empty output after a write, unzip or read failure skips parsing and yields null; the
            // bytes are decoded with the platform default charset.
            if (data != null && data.length > 0) {
                bean = JSON.parseObject(new String(data), typeReference);
            }
        } catch (Exception e) {
            Log.w("CdnZipRequest", "parseObject1:" + e);
        }
        Log.d("CdnZipRequest", "ZipResponseBody() time = " + (SystemClock.uptimeMillis() - start));
        return bean;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T result = parseZipBody(response.data, typeReference);
        // A null result, from an empty archive or unparsable JSON, becomes a ParseError so the
        // callback's onError runs instead of onSuccess.
        if (result != null)
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        else
            return Response.error(new ParseError(response));
    }
}
