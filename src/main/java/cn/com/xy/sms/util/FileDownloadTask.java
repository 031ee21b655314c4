/*
 * Downloads one file from url to savePath and coordinates with LogoLoadTask through shared maps in
 * ParseManager. The task does nothing if publicLogoLoading already holds its key. Otherwise it
 * registers a one-count latch in beforePublicLogoLoading before downloading, and the finally block
 * counts it down and removes it whether the download succeeds or throws, so readers waiting on the
 * same key resume.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.ChannelFeatureGate;
import cn.com.xy.sms.sdk.util.FileUtils;

import java.util.concurrent.CountDownLatch;

final class FileDownloadTask
    implements Runnable
{

    private String logoKey;
    private String url;
    private String savePath;
    private String md5;

    FileDownloadTask(String s, String s1, String s2, String s3)
    {
        logoKey = s;
        url = s1;
        savePath = s2;
        md5 = s3;
    }

    @Override
    public final void run()
    {
        try
        {
            // LogoLoadTask stores its path here with a timestamp before it starts its own
            // download, so a key found here means the logo is already being fetched elsewhere.
            if(ParseManager.publicLogoLoading != null && ParseManager.publicLogoLoading.get(logoKey) != null)
                return;
            // The latch is registered before the download starts, so LogoLoadTask.run finds it and
            // waits up to 10 seconds instead of reading a half-written file.
            ParseManager.beforePublicLogoLoading.put(logoKey, new CountDownLatch(1));
            ThreadPools.setThreadPriority(10);
            ChannelFeatureGate.getInstance();
            // Whether the MD5 is checked is decided by the channel feature gate, not by the
            // caller.
            boolean flag = ChannelFeatureGate.shouldCheckValidMd5();
            FileUtils.downFileAndVerifyWithMd5(url, savePath, md5, flag);
        }
        catch(Throwable throwable)
        {
            throwable.getMessage();
        }
        finally
        {
            // Release threads waiting for this logo and drop the latch.
            if(ParseManager.beforePublicLogoLoading.get(logoKey) != null)
            {
                ((CountDownLatch)ParseManager.beforePublicLogoLoading.get(logoKey)).countDown();
                ParseManager.beforePublicLogoLoading.remove(logoKey);
            }
        }
    }
}
