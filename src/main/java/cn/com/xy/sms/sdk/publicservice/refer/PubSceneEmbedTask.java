/*
 * Loads the built-in public-service scene file pubscene.data when its MD5 differs from the last
 * one loaded, and reschedules itself every PUB_SCENE_EMBED_UPDATE_CYCLE (default one day). It runs
 * only when multidex loading is available, since otherwise the constructor never creates the
 * handler or posts the task. On the first run with no changed file, it asks the manager to reload
 * scene info instead.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.log.LogManager;

import cn.com.xy.sms.sdk.publicservice.command.EmbedPubSceneManager;

import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.io.File;
import java.io.FileInputStream;

import lombok.SneakyThrows;

/**
 * 公众号场景内置任务
 */
public class PubSceneEmbedTask extends SilenceRunnable {
    private static final String TAG = PubSceneEmbedTask.class.getSimpleName();
    private boolean firstRun = true;
    private Handler handler;

    public PubSceneEmbedTask() {
        if (SdkCompatUtils.isMultiDexLoadable()) {
            handler = new Handler(Schedulers.dispatcher());
            handler.post(this);
        }
    }

    private void scheduleTask(Runnable runnable, long delay) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Returns false for a missing file or any hashing error. With no stored digest, the default
     * string will not match a real MD5, so an existing file counts as updated.
     */
    private boolean isFileUpdated(File embedFile) {
        boolean isUpdated = false;
        try {
            if (embedFile != null && embedFile.exists()) {
                String fileMd5 = CommonUtils.getMd5(new FileInputStream(embedFile));
                String lastEmbedMd5 = LocalConfigUtils.getStringValue("LAST_EMBED_PUB_SCENE_MD5", "UNKONWN_MD5");
                if (!lastEmbedMd5.equalsIgnoreCase(fileMd5)) {
                    isUpdated = true;
                }
            }
        } catch (Throwable e) {
            LogManager.e("PublicService", TAG + " isFileUpdated err:" + e);
        }
        LogManager.e("PublicService", TAG + " isFileUpdated isUpdated:" + isUpdated);
        return isUpdated;
    }

    @SneakyThrows
    @Override
    public void execute() {
        File embedFile = new File(DexUtil.getFilePath("pubscene"), "pubscene.data");
        if (isFileUpdated(embedFile)) {
            boolean result = EmbedPubSceneManager.getInstance().loadEmbedFile(embedFile);
            if (result) {
                // The digest is saved only after a successful load, so a failed load is retried on
                // the next cycle.
                LocalConfigUtils.putValueSimple("LAST_EMBED_PUB_SCENE_MD5", CommonUtils.getMd5(new FileInputStream(embedFile)));
            }
        } else if (firstRun) {
            // 首次启动时如果当前没有新文件匹配，则重新计算场景信息
            EmbedPubSceneManager.getInstance().reload();
        }
        // Cleared on every run, so the reload happens at most once per instance.
        firstRun = false;
        long duration = OnlineConfigUtils.getLongValue("PUB_SCENE_EMBED_UPDATE_CYCLE", 86400000L);
        scheduleTask(this, duration);
    }
}
