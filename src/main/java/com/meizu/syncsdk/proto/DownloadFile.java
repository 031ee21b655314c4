/*
 * Downloads one file for the configured sync model by posting the session token as the sid header,
 * plus the path and the final flag as form params. postFile produces a Response that holds an
 * input stream and, when given, the okhttp response behind it. The caller reads getInputStream and
 * must call close afterwards so that both are released.
 */
package com.meizu.syncsdk.proto;

import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.proto.post.SyncPost;

import java.io.IOException;
import java.io.InputStream;

public class DownloadFile extends SyncPost<DownloadFile.Response> {
    private static final String TAG = DownloadFile.class.getSimpleName();

    private String mPath;
    private int mFinal;

    public DownloadFile(SyncConfig config, String path, int finalInt) {
        super(config);
        this.mPath = path;
        this.mFinal = finalInt;
    }

    @Override
    protected String getRequestUrl() {
        return "https://" + SyncManager.getInstance().getOperations().getHost(mConfig.getSyncModel().getName()) + "/sdk/" + mConfig.getSyncModel().getName() + "/file/download";
    }

    @Override
    public Response exec() throws SyncException {
        addHeader("sid", mConfig.getToken());
        // The int flag is sent as its decimal string, e.g. 1 becomes "1".
        addParam("final", String.valueOf(mFinal));
        addParam("path", mPath);
        return postFile();
    }

    public static class Response {
        private InputStream mInputStream;
        private okhttp3.Response mResponse;

        public Response(InputStream inputStream) {
            this.mInputStream = inputStream;
        }

        public Response(InputStream inputStream, okhttp3.Response response) {
            this(inputStream);
            this.mResponse = response;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        /**
         * Either field may be null. An IOException from the stream is swallowed so that the HTTP
         * response is still closed after it.
         */
        public void close() {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (mResponse != null) {
                mResponse.close();
            }
        }
    }
}
