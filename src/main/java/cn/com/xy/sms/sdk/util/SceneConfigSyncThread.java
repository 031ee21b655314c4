/*
 * A background thread that waits 20 seconds, loads config, and waits 10 more seconds. It then
 * syncs scene configs of types 0 and 1 and loads scene rules, and finally calls
 * SceneconfigUtil.updateData. A static running flag keeps a second thread from doing the work
 * while one is busy.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.db.entity.SceneConfig;
import cn.com.xy.sms.sdk.db.entity.SceneConfigDao;

import java.util.List;

public final class SceneConfigSyncThread extends Thread {
    private static boolean running = false;

    /**
     * Checks the flag but does not set it. The new thread sets it in run, so two quick calls can
     * both start threads, and run checks again.
     */
    public static synchronized void startIfIdle() {
        if (!running) {
            (new SceneConfigSyncThread()).start();
        }
    }

    private static void syncScenes(int type) {
        List<SceneConfig> configs = SceneConfigDao.querySceneConfigs(type, 0);
        if (!configs.isEmpty()) {
            SceneconfigUtil.insertOrUpdateSceneConfigAndRequestScenceConfig(configs, type, false);
        }
    }

    private static void setRunning(boolean value) {
        running = value;
    }

    private static boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        try {
            if (!running) {
                running = true;

                // A failed sleep or config load is swallowed, so the scene sync below still runs.
                try {
                    Thread.sleep(20000L);
                    ConfigLoader.load(false);
                    Thread.sleep(10000L);
                } catch (Throwable e) {
                    ;
                }

                syncScenes(0);
                syncScenes(1);
                SceneRuleLoader.load(false);
                SceneconfigUtil.updateData();
                running = false;
            }

        } catch (Throwable e) {
            // Clears the flag after any failure so a later startIfIdle can run the sync again.
            running = false;
        }
    }
}
