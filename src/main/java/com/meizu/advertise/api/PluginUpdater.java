/*
 * Fetches a newer ad plugin package. fetchUpdate checks whether updating is allowed on the current
 * network according to the MZ_AD_CONFIG shared preferences, asks PluginUpdateManager for update
 * info and, if there is some, downloads it and returns the file. UpdateInfoFuture and
 * FileDownloadFuture turn those two asynchronous callbacks into blocking calls; each stores its
 * result, sets done and wakes waiters under its own monitor. fetchUpdate blocks its thread, with
 * no timeout, until both callbacks have arrived.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.advertise.log.AdLog;
import com.meizu.advertise.update.PluginUpdateFetcher;
import com.meizu.advertise.util.NetworkUtils;
import com.meizu.update.component.PluginCheckListener;
import com.meizu.update.component.PluginDownloadListener;
import com.meizu.update.component.PluginUpdateManager;
import com.meizu.update.util.PluginCheckInfo;
import com.meizu.update.util.PluginCheckParams;
import com.meizu.update.util.PluginUpdateInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 广告插件更新器
 */
public class PluginUpdater implements PluginUpdateFetcher {

    private Context context;

    /**
     * Stores the application context rather than the one passed in, so the updater does not keep
     * that Context, for example an Activity, alive.
     */
    public PluginUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the downloaded package or null. Null comes back when updates are off for the current
     * network, no update info arrives or the download fails. Exceptions from waiting or
     * downloading are logged and turned into null, while checkUpdate itself runs outside the try.
     */
    @Override
    public File fetchUpdate(String pluginName, String pluginVersion, int sdkLevel) {
        boolean updateEnabled = isUpdateEnabled();
        AdLog.log("updateEnable: " + updateEnabled);
        if (updateEnabled) {
            AdLog.log("update start...");
            // 设置检查参数
            PluginCheckParams checkParams = new PluginCheckParams();
            checkParams.setCheckInterval(getUpdateCheckInterval());
            // Identifies the plugin by its name and version together with the host package name.
            checkParams.setPluginInfo(new PluginCheckInfo(pluginName, pluginVersion,
                    context.getPackageName(), 2));
            // 发起检查
            UpdateInfoFuture infoFuture = UpdateInfoFuture.create();
            // The future doubles as the check listener, so its onInfoAvailable supplies what
            // getInfo waits for.
            PluginUpdateManager.checkUpdate(context, infoFuture, checkParams);
            // 获取更新包信息
            try {
                // Blocks without a timeout until onInfoAvailable has run.
                PluginUpdateInfo info = infoFuture.getInfo();
                if (null == info) {
                    return null;
                }
                // 发起下载
                FileDownloadFuture downloadFuture = FileDownloadFuture.create();
                // Same pattern for the download: onDownloadComplete fills in the file that getFile
                // waits for.
                PluginUpdateManager.download(context, info, downloadFuture);
                // 获取包文件
                File pkgFile = downloadFuture.getFile();
                if (null == pkgFile) {
                    return null;
                }
                AdLog.log("update success: " + pkgFile.getAbsolutePath());
                return pkgFile;
            } catch (Exception e) {
                AdLog.log("update fail", e);
            }
        }
        return null;
    }

    /**
     * Chooses a preference by the class NetworkUtils reports. Classes 1 to 3 use
     * WEAK_NETWORK_UPDATE, default false; class 4 uses STRONG_NETWORK_UPDATE, default true; any
     * other value, such as 0, disables updates. With nothing stored, class 2 gives false and class
     * 4 gives true.
     */
    private boolean isUpdateEnabled() {
        // 获取当前网络类型
        int networkClass = NetworkUtils.getNetworkClass(context);
        AdLog.log("networkClass: " + networkClass);
        switch (networkClass) {
            case 1:
            case 2:
            case 3:
                return isWeakNetworkUpdateEnabled();
            case 4:
                return isStrongNetworkUpdateEnabled();
            default:
                return false;
        }
    }

    private boolean isWeakNetworkUpdateEnabled() {
        return context.getSharedPreferences("MZ_AD_CONFIG", Context.MODE_PRIVATE)
                .getBoolean("WEAK_NETWORK_UPDATE", false);
    }

    private boolean isStrongNetworkUpdateEnabled() {
        return context.getSharedPreferences("MZ_AD_CONFIG", Context.MODE_PRIVATE)
                .getBoolean("STRONG_NETWORK_UPDATE", true);
    }

    /**
     * The default and fallback is 86400000 ms, which is 24 hours; a stored 0 or a negative value
     * such as -1 is replaced by it, while a positive value is passed through.
     */
    private long getUpdateCheckInterval() {
        long interval = context.getSharedPreferences("MZ_AD_CONFIG", Context.MODE_PRIVATE)
                .getLong("UPDATE_CHECK_INTERVAL", 86400000L);
        if (interval <= 0) {
            interval = 86400000L; // fix if invalid interval
        }
        AdLog.log("update check interval: " + interval);
        return interval;
    }

    /**
     * Blocking bridge from the update-check callback to the caller: done, info and error are
     * accessed inside synchronized methods, and waiters are woken by notifyAll.
     */
    private static class UpdateInfoFuture implements PluginCheckListener, Future<PluginUpdateInfo> {

        private boolean done = false;
        private PluginUpdateInfo info;
        private Exception error;

        static UpdateInfoFuture create() {
            return new UpdateInfoFuture();
        }

        @Override
        public synchronized boolean isDone() {
            return done || null != error || isCancelled();
        }

        /**
         * Cancellation is not supported: cancel always returns false and isCancelled is always
         * false, so isDone depends only on done and error.
         */
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }
        @Override
        public PluginUpdateInfo get() throws ExecutionException, InterruptedException {
            return getInfo();
        }

        @Override
        public PluginUpdateInfo get(long wait, TimeUnit unit)
                throws ExecutionException, InterruptedException, TimeoutException {
            return awaitInfo(wait, unit);
        }

        /**
         * Only the first entry of the list is kept. A null or empty list stores null but still
         * marks done, so waiters get null instead of a timeout.
         */
        @Override
        public synchronized void onInfoAvailable(int updateVersionCode, List<PluginUpdateInfo> updateInfoList) {
            if (null != updateInfoList && !updateInfoList.isEmpty()) {
                info = updateInfoList.get(0);
            } else {
                AdLog.log("no plugin update info, code = " + updateVersionCode);
                info = null;
            }

            done = true;
            notifyAll();
        }

        /**
         * Returns the result of fetching update info.
         *
         * @return the update info
         * @throws ExecutionException   if an error was encountered
         * @throws InterruptedException if the calling thread was interrupted
         */
        public PluginUpdateInfo getInfo() throws InterruptedException, ExecutionException {
            // Passing null selects the unbounded wait, which ends only on done or error.
            try {
                return awaitInfo(null);
            } catch (TimeoutException e) {
                // Should not be possible.
                throw new AssertionError(e);
            }
        }

        /**
         * Returns the result of fetching update info.
         *
         * @param timeout the time to wait for a result
         * @param unit    the units that {@code timeout} is specified in
         * @return the update info
         * @throws ExecutionException   if an error was encountered
         * @throws InterruptedException if the calling thread was interrupted
         * @throws TimeoutException     if the timeout elapsed before a return value or exception was available
         */
        public PluginUpdateInfo awaitInfo(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            // Converts to milliseconds with truncation: 2 SECONDS gives 2000, and 500 MICROSECONDS
            // gives 0, which then means no wait at all.
            return awaitInfo(TimeUnit.MILLISECONDS.convert(timeout, unit));
        }

        /**
         * An error takes precedence over a result. A null limit waits in a loop, repeating after
         * any wakeup until done or error; a positive limit waits once; zero or a negative limit
         * does not wait. Afterwards, a missing result raises TimeoutException.
         */
        private synchronized PluginUpdateInfo awaitInfo(Long timeoutMillis)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (null != error) {
                throw new ExecutionException(error);
            }

            if (done) {
                return info;
            }

            if (null == timeoutMillis) {
                while (!done && null == error) {
                    wait(0L);
                }
            } else if (timeoutMillis > 0) {
                wait(timeoutMillis);
            }

            if (null != error) {
                throw new ExecutionException(error);

            } else if (!done) {
                throw new TimeoutException();
            }

            return info;
        }
    }

    /**
     * Same blocking pattern as UpdateInfoFuture, applied to the download callback; cancellation is
     * likewise unsupported.
     */
    private static class FileDownloadFuture implements PluginDownloadListener, Future<File> {

        private boolean done = false;
        private File file;
        private Exception error;

        static FileDownloadFuture create() {
            return new FileDownloadFuture();
        }

        @Override
        public synchronized boolean isDone() {
            return done || null != error || isCancelled();
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public File get() throws ExecutionException, InterruptedException {
            return getFile();
        }

        @Override
        public File get(long wait, TimeUnit unit)
                throws ExecutionException, InterruptedException, TimeoutException {
            return awaitFile(wait, unit);
        }

        /**
         * Code 0 counts as success and wraps path in a File; any other code stores null and logs
         * the code. Either way done is set, so waiters return instead of timing out.
         */
        @Override
        public synchronized void onDownloadComplete(int code, String path) {
            if (code == 0) {
                file = new File(path);
            } else {
                file = null;
                AdLog.log("download failed, code = " + code + ", path = " + path);
            }
            done = true;
            notifyAll();
        }

        /**
         * Returns the downloaded file.
         *
         * @return the file
         * @throws ExecutionException   if an error was encountered
         * @throws InterruptedException if the calling thread was interrupted
         */
        public File getFile() throws InterruptedException, ExecutionException {
            try {
                return awaitFile(null);
            } catch (TimeoutException e) {
                // Should not be possible.
                throw new AssertionError(e);
            }
        }

        /**
         * Returns the downloaded file.
         *
         * @param timeout the time to wait for a result
         * @param unit    the units that {@code timeout} is specified in
         * @return the file
         * @throws ExecutionException   if an error was encountered
         * @throws InterruptedException if the calling thread was interrupted
         * @throws TimeoutException     if the timeout elapsed before a return value or exception was available
         */
        public File awaitFile(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            // For example, 3 SECONDS waits once for up to 3000 ms; if no callback has arrived by
            // then, TimeoutException follows.
            return awaitFile(TimeUnit.MILLISECONDS.convert(timeout, unit));
        }

        /**
         * Mirrors awaitInfo: error first, then an available result, then the wait chosen by
         * timeoutMillis.
         */
        private synchronized File awaitFile(Long timeoutMillis)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (null != error) {
                throw new ExecutionException(error);
            }

            if (done) {
                return file;
            }

            if (null == timeoutMillis) {
                while (!done && null == error) {
                    wait(0L);
                }
            } else if (timeoutMillis > 0) {
                wait(timeoutMillis);
            }

            if (null != error) {
                throw new ExecutionException(error);

            } else if (!done) {
                throw new TimeoutException();
            }

            return file;
        }
    }
}
