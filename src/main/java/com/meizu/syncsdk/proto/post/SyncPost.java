/*
 * Builds and sends authenticated HTTP POST requests for the sync SDK and turns the replies into
 * protobuf payloads or file streams. A subclass fills headers, form params, files or one protobuf
 * message, then its exec calls postData or postFile, and both of those go through post. post adds
 * token and uid headers and picks the body type from what was filled. On HTTP 401 it retries once
 * with a refreshed token, tracked by the isTokenRefresh flag, which stays set for the life of the
 * object. postData unwraps the server's response envelope by return code, while postFile hands
 * back an open stream for octet-stream replies.
 */
package com.meizu.syncsdk.proto.post;

import okio.BufferedSink;

import android.text.TextUtils;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncException.SyncErrorCode;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.api.AccountManager2;
import com.meizu.syncsdk.model.SyncCode;
import com.meizu.syncsdk.proto.DownloadFile;
import com.meizu.syncsdk.proto.ResponseDTO;
import com.meizu.syncsdk.storage.SyncLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Class description : 数据通讯框架，所有post请求必须继承此类.
 */

public abstract class SyncPost<R> {
    private static final String TAG = SyncPost.class.getSimpleName();
    private static final String FILE_TYPE = "application/octet-stream";
    private static final String PROTOBUF_TYPE = "application/x-protobuf;charset=UTF-8";
    /**
     * Becomes true after the first 401 and is not cleared afterwards, so later post calls on this
     * object ask for a refreshed token and treat any further 401 as UNAUTHORIZED instead of
     * retrying.
     */
    private boolean isTokenRefresh;
    protected SyncConfig mConfig;
    /**
     * Form fields are used in both multipart and url-encoded bodies, but are ignored once a
     * message is set.
     */
    protected HashMap<String, String> mParams;
    protected HashMap<String, String> mHeaders;
    protected HashMap<String, File> mFiles;
    protected AccountManager2 mAccountManager;
    /**
     * When non-null, takes precedence over files and params, and the body is this message's
     * serialized bytes.
     */
    protected Message mMessage;

    public SyncPost(SyncConfig config) {
        isTokenRefresh = false;
        mParams = new HashMap<String, String>();
        mHeaders = new HashMap<String, String>();
        mFiles = new HashMap<String, File>();
        // The session is captured once here, and post reads token and uid from this instance,
        // while checkUid asks SyncManager again on each call.
        mAccountManager = SyncManager.getInstance().getSession();
        mConfig = config;
    }

    /**
     * 设置HTTP请求头.
     * @param key HTTP头KEY
     * @param value HTTP头VALUE
     */
    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * 设置表单参数.
     * @param key 表单key
     * @param value 表单value
     */
    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * 添加提交的文件
     * @param uuid 文件标识,建议使用uuid
     * @param file 文件
     * @throws Exception
     */
    public void addFile(String uuid, File file) throws Exception {
        // A second file added under the same uuid replaces the first.
        mFiles.put(uuid, file);
    }

    public void addMessage(Message message) {
        mMessage = message;
    }

    /**
     * 发起请求.
     * @throws SyncException
     */
    public abstract R exec() throws SyncException;
    protected abstract String getRequestUrl();

    /**
     * Throws UID_CHECK_FAILED only when a local uid is known and differs from the decimal text of
     * the server uid. For example, uid 42 against local "43" fails; an empty local uid skips the
     * check; a null uid becomes "null" and fails against any non-empty local uid.
     */
    protected void checkUid(Long uid) throws SyncException {
        String currUid = SyncManager.getInstance().getSession().getUid();

        String mismatch = null;
        if (!TextUtils.isEmpty(currUid) && !currUid.equals(String.valueOf(uid))) {
            mismatch = "remote uid is " + uid + " but local uid is " + currUid;
        }
        if (mismatch != null) {
            SyncException e = new SyncException(SyncErrorCode.UID_CHECK_FAILED, mismatch);
            SyncLog.error(TAG, "checkUid()", e);
            throw e;
        }
    }

    /**
     * Builds the part headers for one multipart entry, for example name "a" and filename "b.txt"
     * give Content-Disposition form-data; name="a"; filename="b.txt", followed by each extra
     * header in map order.
     */
    private Headers appendHeader(String name, String filename, Map<String, String> extHeaders) {
        if (name == null) {
            throw new NullPointerException("name == null");
        } else {
            StringBuilder disposition = new StringBuilder("form-data; name=");
            appendQuotedString(disposition, name);
            if (filename != null) {
                disposition.append("; filename=");
                appendQuotedString(disposition, filename);
            }

            Headers.Builder builder = Headers.of("Content-Disposition", disposition.toString()).newBuilder();
            if (extHeaders != null) {
                for (Entry<String, String> entry : extHeaders.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }

            return builder.build();
        }
    }

    /**
     * Wraps key in double quotes and percent-encodes newline, carriage return and double quote so
     * the value stays a single quoted token, for example a"b becomes "a%22b".
     */
    private static StringBuilder appendQuotedString(StringBuilder target, String key) {
        target.append('"');
        int i = 0;

        for (int len = key.length(); i < len; ++i) {
            char ch = key.charAt(i);
            switch (ch) {
                case '\n':
                    target.append("%0A");
                    break;
                case '\r':
                    target.append("%0D");
                    break;
                case '\"':
                    target.append("%22");
                    break;
                default:
                    target.append(ch);
            }
        }

        target.append('"');
        return target;
    }

    private Response post() throws SyncException, IOException {
        // Headers are stored in mHeaders, so a retry overwrites token and uid instead of adding
        // duplicates.
        addHeader("token", mAccountManager.getToken(isTokenRefresh));
        addHeader("uid", mAccountManager.getUid());
        Request.Builder builder = new Request.Builder();
        RequestBody body;

        // Body choice: files with no message give multipart form data, a message gives raw
        // protobuf, and anything else gives a url-encoded form, which is empty when there are no
        // params.
        if (mFiles.size() > 0 && mMessage == null) {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();

            for (Entry<String, String> entry : mParams.entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }

            for (Entry<String, File> entry : mFiles.entrySet()) {
                // Each file part carries its own extra "uuid" header holding its key, alongside
                // the same key as the Content-Disposition name.
                Map<String, String> keyMap = new HashMap<>();
                keyMap.put("uuid", entry.getKey());
                File file = entry.getValue();
                bodyBuilder.addPart(
                        MultipartBody.Part.create(
                                appendHeader(
                                        entry.getKey(),
                                        file.getName(),
                                        keyMap
                                ),
                                RequestBody.create(MultipartBody.FORM, file)
                        )
                );
            }

            body = bodyBuilder
                    .setType(MultipartBody.FORM)
                    .build();
        } else if (mMessage != null) { // 提交protobuf数据
            // contentLength reports getSerializedSize so the declared length matches the bytes
            // that toByteArray writes.
            body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(PROTOBUF_TYPE);
                }

                @Override
                public long contentLength() throws IOException {
                    return mMessage.getSerializedSize();
                }

                @Override
                public void writeTo(BufferedSink bufferedSink) throws IOException {
                    bufferedSink.write(mMessage.toByteArray());
                }
            };
        } else {
            FormBody.Builder bodyBuilder = new FormBody.Builder();

            for (Entry<String, String> entry : mParams.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }

            body = bodyBuilder.build();
        }

        Request request = builder.post(body)
                .headers(Headers.of(mHeaders))
                .url(getRequestUrl())
                .build();

        Call call = mConfig.getHttpClient().newCall(request);
        // execute runs synchronously and blocks the calling thread until the reply headers arrive.
        Response response = call.execute();
        int httpCode = response.code();

        // A successful response is returned still open, and the caller must close it.
        if (response.isSuccessful()) {
            return response;
        } else if (httpCode == 401) {
            response.close();
            // The first 401 sets the flag and recurses once, rebuilding the whole request with a
            // refreshed token. A second 401 ends in UNAUTHORIZED, so there is at most one retry.
            if (isTokenRefresh) {
                SyncException e = new SyncException(SyncErrorCode.UNAUTHORIZED, "token unauthorized : " + httpCode);
                SyncLog.error(TAG, "post()", e);
                throw e;
            } else {
                isTokenRefresh = true;
                return post();
            }
        } else {
            // Any other non-success status becomes HTTP_SERVER_ERROR carrying the numeric code.
            response.close();
            SyncException e = new SyncException(SyncErrorCode.HTTP_SERVER_ERROR, "http code is " + httpCode);
            SyncLog.error(TAG, "post()", e);
            throw e;
        }
    }

    /**
     * Accepts a reply only when its full content type text equals the protobuf type apart from
     * case; for example, an extra space after the semicolon is reported as
     * UNKNOWN_MEDIA_TYPE_ERROR.
     */
    protected Any postData() throws SyncException {
        Response response = null;

        try {
            response = post();
            ResponseBody body = response.body();
            if (PROTOBUF_TYPE.equalsIgnoreCase(body.contentType().toString())) {
                com.meizu.syncsdk.proto.ResponseDTO.Response syncResponse =
                        com.meizu.syncsdk.proto.ResponseDTO.Response.parseFrom(body.bytes());
                int code = syncResponse.getReturnCode();
                // The SUCCESS code yields the packed payload. Device conflict gets its own error
                // code so callers can tell it apart, and any other code becomes SYNC_SERVER_ERROR
                // with the server's message.
                if (syncResponse.getReturnCode() == SyncCode.SUCCESS.value()) {
                    return syncResponse.getReturnValue();
                } else {
                    if (code == SyncCode.CODE_DEVICES_CONFLICT.value()) {
                        SyncException e = new SyncException(SyncErrorCode.CODE_DEVICES_CONFLICT, "multi device conflict : " + code);
                        SyncLog.error(TAG, "postData()", e);
                        throw e;
                    }

                    SyncException e = new SyncException(SyncErrorCode.SYNC_SERVER_ERROR, "sync server error ! error code : " + code + " ; error msg : " + syncResponse.getReturnMessage());
                    SyncLog.error(TAG, "postData()", e);
                    throw e;
                }
            } else {
                SyncException e = new SyncException(SyncErrorCode.UNKNOWN_MEDIA_TYPE_ERROR, "unknown media type error : " + body.contentType().toString());
                SyncLog.error(TAG, "postData()", e);
                throw e;
            }
        } catch (IOException e) {
            throw new SyncException(SyncErrorCode.FILE_IO_ERROR, e);
        } finally {
            // Closing here is done on every path, including success, because the payload has
            // already been read into memory.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * On an octet-stream reply, the stream and the still-open response are handed to the returned
     * object, which then owns closing them. A protobuf envelope here means no file was sent and
     * becomes SERVER_SYNC_TYPE_ERROR with the server's code and message.
     */
    protected DownloadFile.Response postFile() throws SyncException {
        Response response = null;

        try {
            response = post();
            ResponseBody body = response.body();
            String type = body.contentType().toString();

            if (FILE_TYPE.equalsIgnoreCase(type)) {
                InputStream is = body.byteStream();
                return new DownloadFile.Response(is, response);
            } else if (PROTOBUF_TYPE.equalsIgnoreCase(type)) {
                ResponseDTO.Response syncResponse = ResponseDTO.Response.parseFrom(body.bytes());
                response.close();
                SyncException e = new SyncException(SyncErrorCode.SERVER_SYNC_TYPE_ERROR, "code = " + syncResponse.getReturnCode() + "; message = " + syncResponse.getReturnMessage());
                SyncLog.error(TAG, "postFile()", e);
                throw e;
            } else {
                response.close();
                SyncException e = new SyncException(SyncErrorCode.UNKNOWN_MEDIA_TYPE_ERROR, "unknown media type error : " + body.contentType().toString());
                SyncLog.error(TAG, "postFile()", e);
                throw e;
            }
        } catch (IOException e) {
            // SyncExceptions thrown above close the response themselves, so only IO failures need
            // closing here, and response is null when post itself failed.
            if (response != null) {
                response.close();
            }

            throw new SyncException(SyncErrorCode.FILE_IO_ERROR, e);
        }
    }
}
