/*
 * Loads a logo image file as a drawable of the requested width and height and hands it to the
 * callback. If a FileDownloadTask has registered a latch under the same path, this task first
 * waits up to 10 seconds for it. An existing file is decoded, and the callback gets exactly one
 * result, the drawable or null. A missing file is marked in publicLogoLoading with the current
 * time, which makes a later FileDownloadTask for that key skip, and the work passes to
 * ParseManager.downAndCreateDrawable.
 */
package cn.com.xy.sms.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.ui.popu.util.ViewUtil;
import cn.com.xy.sms.sdk.util.XyUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class LogoLoadTask
    implements Runnable
{

    private String filePath;
    private Context context;
    private int width;
    private int height;
    private SdkCallBack callBack;
    private String sourceUrl;
    private String fileName;
    private String extraInfo;
    private boolean allowDownload;

    LogoLoadTask(String s, Context context1, int i, int j, SdkCallBack sdkcallback, String s1, String s2, String s3, boolean flag)
    {
        filePath = s;
        context = context1;
        width = i;
        height = j;
        callBack = sdkcallback;
        sourceUrl = s1;
        fileName = s2;
        extraInfo = s3;
        allowDownload = flag;
    }

    @Override
    public final void run()
    {
        CountDownLatch countdownlatch;
        try
        {
            // Wait for a download of the same logo that is already in progress.
            if(ParseManager.beforePublicLogoLoading != null)
            {
                countdownlatch = (CountDownLatch)ParseManager.beforePublicLogoLoading.get(filePath);
                // The result of await is ignored, so after a timeout the task goes on and checks
                // the file as if the download had finished.
                if(countdownlatch != null)
                    countdownlatch.await(10000L, TimeUnit.MILLISECONDS);
            }
            File file = new File(filePath);
            if(file.exists())
            {
                BitmapDrawable bitmapdrawable = ViewUtil.createBitmapByPath2(context, file, width, height);
                if(bitmapdrawable != null)
                {
                    XyUtil.doXycallBackResult(callBack, new Object[] {
                        bitmapdrawable
                    });
                    return;
                }
                // The file exists but could not be decoded, so the caller gets a null result and
                // no download is attempted.
                XyUtil.doXycallBackResult(callBack, new Object[] {
                    null
                });
                return;
            }
            // The path is recorded before downloading so that concurrent FileDownloadTask runs for
            // the same key return early.
            ParseManager.publicLogoLoading.put(filePath, Long.valueOf(System.currentTimeMillis()));
            ThreadPools.setThreadPriority(10);
            ParseManager.downAndCreateDrawable(context, sourceUrl, fileName, extraInfo, filePath, width, height, callBack, allowDownload);
            return;
        }
        catch(Throwable throwable)
        {
            // Any failure, including an interrupt during the wait, ends the task without calling
            // the callback.
            throwable.getMessage();
            return;
        }
    }
}
