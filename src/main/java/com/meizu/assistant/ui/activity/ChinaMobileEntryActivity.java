/*
 * Opens a mobile carrier service page inside the HTML viewer. initViews signs the request with a
 * SHA-256 digest of the client value joined to a millisecond timestamp, then asks RequestManager2
 * for an access URL. In the callback it either points the viewer at that URL and reloads, or
 * clears the URL and shows the error view.
 */
package com.meizu.assistant.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.CmccAccessBean;
import com.meizu.cloud.common.codec.BytesEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChinaMobileEntryActivity extends HtmlViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("中国移动");

        initViews();
    }

    private void initViews() {
        // The pattern gives 17 digits down to milliseconds, and this same timestamp string goes
        // both into the digest and into the request.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timeStamp = sdf.format(new Date(System.currentTimeMillis()));

        String serviceId = "YOUR_SERVICE_ID";
        String clientId = "YOUR_CLIENT_SECRET";
        String signVal;
        try {
            // The digest input is clientId followed directly by timeStamp, as bytes in the
            // platform default charset, and BytesEncoder turns the hash into text.
            signVal = BytesEncoder.encode(
                    MessageDigest.getInstance("SHA-256").digest((clientId + timeStamp).getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If SHA-256 is unavailable, the request still goes out with an empty signature.
            signVal = "";
        }

        int cityId = 109;
        // Progress is shown before the request starts, and each resetState path hides it again.
        updateProgress(3);

        RequestManager2.getInstance(getApplicationContext()).getCmccAccessUrl(
                serviceId,
                signVal,
                timeStamp,
                cityId,
                new ResponseCallback<CmccAccessBean>() {
                    @Override
                    public void onSuccess(int i, CmccAccessBean bean) {
                        Log.d("ChinaMobileEntryActivity", "onSuccess data:" + bean);
                        // Only bizCode "1000" with an accessUrl loads a page. A null bean or any
                        // other code shows the error view.
                        if (bean != null && TextUtils.equals("1000", bean.bizCode)) {
                            if (TextUtils.isEmpty(bean.accessUrl)) {
                                resetState();
                            } else {
                                setCurrentUrl(bean.accessUrl);
                                reloadPage();
                            }
                        } else {
                            resetState();
                        }
                    }

                    @Override
                    public void onError(int i, Exception e) {
                        Log.d("ChinaMobileEntryActivity", "onFailed");
                        resetState();
                    }

                    // Clears the URL, hides progress and shows the error view. This is used on
                    // failure, on a null bean or other bizCode, and when bizCode 1000 arrives
                    // without an accessUrl.
                    private void resetState() {
                        setCurrentUrl("");
                        hideProgress();
                        setErrorVisible(true);
                    }
                }
        );
    }
}
