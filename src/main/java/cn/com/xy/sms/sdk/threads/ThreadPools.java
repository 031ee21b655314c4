/*
 * Hands out the SDK's executors. Some public ones are built when the class loads; the rest are
 * built on first use and cached in a static field or in namedPools, a map keyed by name.
 * getOrCreateExecutor is the common path: it reuses a live pool of that name or builds one through
 * newThreadPoolExecutor, which clamps sizes, sets a 30-second keep-alive and names threads. The
 * getters rebuild a pool that is null or shut down, so later calls after shutDownAllPools get
 * fresh pools. Several pools take sizes from system or online configuration, and several use
 * LifoQueue so the newest task runs first.
 */
package cn.com.xy.sms.sdk.threads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.base.scheduler.NamedThreadFactory;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一管理 SDK 内部所有线程池。
 *
 * 设计：
 * - 每个业务场景有独立的命名常量（Name）和访问方法（getter）
 * - getter 方法通过 {@link #getOrCreateExecutor} 延迟创建线程池，线程安全
 * - 基础解析、气泡、预加载线程池可通过 {@link #configurePools} 调整大小
 * - {@link #newThreadPoolExecutor} 统一创建线程池，使用命名线程工厂
 * - {@link #shutDownAllPools()} 关闭所有线程池
 */
public final class ThreadPools {

    /*
     * Core-size keys read via OnlineConfigManager.
     */
    interface PoolConfigKeys {
        /**
         * Both keys are read with OnlineConfigManager.getInt and a default of 3: the rich key by
         * resetRichPool, the parse-card key by getParseCardExecutor.
         */
        String richPoolCoreSizeKey = "RICH_POOL_CORE_SIZE";
        String parseCardPoolCoreSizeKey = "PARSE_CARD_POOL_CORE_SIZE";
    }

    /**
     * These names serve both as namedPools keys and as thread-name prefixes, so getters passing
     * the same name share one map entry.
     */
    private static String localBgThreadName = "xy-local-bg";
    private static String baseParseThreadName = "xy-baseparse";
    private static String featureParseThreadName = "xy-feature-parse";
    private static String serviceDataQueryThreadName = "xy-service-data-query";
    private static String reconizedActionThreadName = "xy-reconized-action";
    private static String serviceAccountThreadName = "xy-service-account";
    private static String serviceStationCityThreadName = "xy-service-station-city";
    private static String dbThreadName = "xy-db";
    private static final String bgThreadName = "xy-bg";
    private static String ipoolThreadName = "xy-ipool";
    private static String dexUtilThreadName = "xy-dexutil";
    private static String netWebThreadName = "xy-netWeb";
    private static String baseParseServiceThreadName = "xy-base-parse-service";
    private static String cacheThreadName = "xy-cache";
    private static String iUpdateThreadName = "xy-iupdate";
    private static String preLoadThreadName = "xy-pre-load";
    private static String defaultThreadName = "xy-default";
    private static String baseParseAsynThreadName = "xy-base-parse-asyn";
    private static String stateThreadName = "xy-state";
    private static String parseNotificationThreadName = "xy-parse-notification";
    private static String savePubinfoThreadName = "xy-save-pubinfo";
    private static String lServiceThreadName = "xy-l-service";
    private static String userPortrayThreadName = "xy-user-portray";
    private static String onNewMsgThreadName = "xy-on-new-msg";
    private static String menuQueryThreadName = "xy-menu-query";
    private static String signThreadName = "xy-sign";
    private static final String queryPubinfoThreadName = "xy-query-pubinfo";

    /**
     * Typed ThreadPoolExecutor, like the other cast fields, so its getter can call
     * allowCoreThreadTimeOut.
     */
    private static ThreadPoolExecutor queryPubinfoPool;
    private static ExecutorService lServicePool;
    private static ExecutorService userPortrayPool;
    private static ExecutorService onNewMsgPool;
    private static ExecutorService accountPool;
    private static ExecutorService signPool;
    private static ExecutorService menuQueryPool;
    private static ExecutorService serviceStationCityPool;
    private static String stationCityAsyncThreadName = "xy-station-city-asy";
    private static ExecutorService stationCityAsyncPool;
    private static String layoutResourcesUpdateThreadName = "xy-layout-resources-update";
    private static ThreadPoolExecutor layoutResourcesUpdatePool;
    private static String layoutResourcesThreadName = "xy-layout-resources";
    private static ThreadPoolExecutor layoutResourcesPool;
    private static String algBgThreadName = "xy-alg-bg";
    private static ExecutorService algBgPool;
    private static String parseServiceThreadName = "xy-parse-service";
    private static String sdkInitThreadName = "xy-sdk_init";
    private static String cycleServiceThreadName = "xy-cycle-service";
    private static String sdkNetThreadName = "xy-sdk-net";
    private static String sdkIoThreadName = "xy-sdk-io";

    /**
     * Static fields initialise in textual order, so namedPools is still null here:
     * getOrCreateExecutor builds a map, and the later namedPools initializer replaces it. These
     * executors are therefore absent from namedPools afterwards, and a later lookup by the same
     * name builds a separate pool. The ones that shutDownAllPools stops are rebuilt there, so
     * they are volatile; the final ones are never shut down.
     */
    public static final ExecutorService initExecutor = ThreadPools.getOrCreateExecutor("xy-init", 1, true);

    public static final ExecutorService numberQueryExecutor = ThreadPools.getOrCreateExecutor("xy-number-query", 5, true);

    public static final ExecutorService numberLogoDownloadExecutor = ThreadPools.getOrCreateExecutor("xy-number-logo-downlaod", 2, true);

    public static final ExecutorService reparseNoNetworkExecutor = ThreadPools.getOrCreateExecutor("xy-reparse-no-network-num-data", 1, true);

    public static final ExecutorService reparseInvalidExecutor = ThreadPools.getOrCreateExecutor("xy-reparse-invalid-num-data", 1, true);

    public static final ExecutorService locationExecutor = ThreadPools.getOrCreateExecutor("xy-loaction", 1, true);

    public static final ExecutorService updateServiceExecutor = ThreadPools.getOrCreateExecutor("xy-update-service", 1, true);

    public static volatile ExecutorService updatePubinfoExecutor = ThreadPools.getOrCreateExecutor("xy-update-pubinfo", 1, true);

    public static volatile ExecutorService queryPubinfoExecutor = ThreadPools.getOrCreateExecutor("xy-query-pubinfo", 2, true);

    public static volatile ExecutorService localBgExecutor = ThreadPools.getOrCreateExecutor("xy-local-bg", 1, true);

    public static volatile ExecutorService bgExecutor = ThreadPools.getOrCreateExecutor("xy-bg", 1, true);

    public static volatile ExecutorService dexUtilExecutor = ThreadPools.getOrCreateExecutor("xy-dexutil", 1, true);

    public static volatile ExecutorService netWebExecutor = ThreadPools.getOrCreateExecutor("xy-netWeb", 2, true);

    public static final ExecutorService domainLoadPool = ThreadPools.getOrCreateExecutor("xy-domain-load", 1, true);

    public static final ExecutorService domainUpdatePool = ThreadPools.getOrCreateExecutor("xy-domain-update", 1, true);

    private static ThreadPoolExecutor baseParsePool;
    private static ExecutorService baseParseAsynPool;
    private static ThreadPoolExecutor parseCardPool;
    private static ThreadPoolExecutor richBubblePool;
    private static ExecutorService iUpdatePool;
    private static ThreadPoolExecutor preLoadPool;
    private static ThreadPoolExecutor statePool;
    private static ExecutorService serviceAccountPool;
    private static ThreadPoolExecutor parseNotificationPool;
    private static ThreadPoolExecutor savePubinfoPool;
    private static String logoServiceThreadName = "xy-logo-service";
    private static ExecutorService logoServicePool;

    private static String downloadLogoThreadName = "xy-download-logo";
    private static ThreadPoolExecutor downloadLogoPool;

    /**
     * Also passed for parseCardPool, so threads of both pools carry this prefix.
     */
    private static String richBubbleThreadName = "xy-rich-bubble";
    private static String msgUrlPoolThreadName = "xy-msgUrlPool";
    private static ExecutorService msgUrlPool;

    private static ThreadPoolExecutor cachePool;

    /*
     * getParseCardExecutor 双重检查加锁所用的锁对象。
     */
    private static final Object parseCardLock = new Object();

    /* Non-core pools keyed by name, built on demand via getOrCreateExecutor(). */
    private static Map<String, ExecutorService> namedPools = new ConcurrentHashMap<String, ExecutorService>();

    /**
     * This is the pattern shared by the field getters. The field caches a pool from namedPools,
     * and once shutDownAllPools stops it, the isShutdown check makes the next call build and
     * register a fresh one.
     */
    public static synchronized ExecutorService getAlgBgExecutor() {
        if (null == algBgPool || algBgPool.isShutdown()) {
            algBgPool = getOrCreateExecutor(algBgThreadName, 1, true);
        }
        return algBgPool;
    }

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        // Created once and bound to the main looper, so posted work runs on the UI thread whatever
        // thread calls this.
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static synchronized void shutDownPools() {
        try {
            // shutdown lets queued tasks in these pools finish while refusing new ones; clearing
            // the map then makes getOrCreateExecutor build new pools for every name.
            if (namedPools != null) {
                for (String key : namedPools.keySet()) {
                    ExecutorService executorService = namedPools.get(key);
                    if (executorService != null && !executorService.isShutdown()) {
                        executorService.shutdown();
                    }
                }
                namedPools.clear();
            }
        } catch (Throwable e) {
            new StringBuilder("shutDownPools fail ").append(e);
        }
    }

    private static synchronized ExecutorService getSavePubinfoExecutor() {
        if (null == savePubinfoPool || savePubinfoPool.isShutdown()) {
            // The cast holds because getOrCreateExecutor builds only ThreadPoolExecutor instances;
            // the same holds for the other casting getters.
            savePubinfoPool = (ThreadPoolExecutor) getOrCreateExecutor(savePubinfoThreadName, 1, true);
            savePubinfoPool.allowCoreThreadTimeOut(true);
        }
        return savePubinfoPool;
    }

    private static synchronized ExecutorService getUserPortrayExecutor() {
        if (null == userPortrayPool || userPortrayPool.isShutdown()) {
            userPortrayPool = getOrCreateExecutor(userPortrayThreadName, 1, true);
        }
        return userPortrayPool;
    }

    /*
     * 基础解析线程池（大小取系统参数 BASE_POOL_SIZE）
     *
     * 至少 1 个线程，参数无效或 0 时取默认值 1。
     */
    public synchronized static ExecutorService getBaseParseServiceExecutor() {
        if (null == baseParsePool || baseParsePool.isShutdown()) {
            // Values of 0 or below become 1; BASE_POOL_SIZE 4, for example, gives four core and
            // four maximum threads.
            int size = SysParamEntityManager.getIntCacheParam(Constant.getContext(), "BASE_POOL_SIZE");
            if (size <= 0) {
                size = 1;
            }
            // LifoQueue is unbounded, so threads never exceed the core size and waiting tasks run
            // newest first; core timeout lets idle threads exit after 30 seconds.
            baseParsePool = newThreadPoolExecutor(size, size,  new LifoQueue<>(), baseParseServiceThreadName);// LIFO 栈式队列
            baseParsePool.allowCoreThreadTimeOut(true);
        }
        return baseParsePool;
    }

    public static ExecutorService getExecutorByName(String name) {
        // A new name gets one thread and a 1024-slot FIFO queue; a live pool already registered
        // under the name is returned as is, whatever its size.
        return getOrCreateExecutor(name, 1, true);
    }

    public static ExecutorService getExecutorByNameAndSize(String name, int size) {
        // size applies only when the pool is built; a live pool keeps its first size.
        return getOrCreateExecutor(name, size, true);
    }

    public synchronized static ExecutorService getOrCreateExecutor(String name, int size, boolean newName) {
        // Null and empty names fall back to xy-default, so all such callers share one pool.
        if (TextUtils.isEmpty(name)) {
            name = "xy-default";
        }
        // Negative sizes become 1, but 0 passes through: newPoolByName(0, name) reaches
        // newThreadPoolExecutor as core 0, max 0, which becomes core 0, max 1.
        if (size < 0) {
            size = 1;
        }
        try {
            if (namedPools == null) {
                namedPools = new ConcurrentHashMap<>();
            }
            ExecutorService es = namedPools.get(name);
            // Check and insert run under the class lock, so two callers cannot both build a pool
            // for one name; a shut-down entry is replaced in place.
            if (es == null || es.isShutdown()) {
                // Each call in this class passes true, giving a fixed-size pool with a bounded
                // FIFO queue; false would give core 0 with an unbounded LifoQueue, which runs a
                // single thread.
                es = newName ? newPoolByName(size, name) : newThreadPoolExecutor(0,size, new LifoQueue<>(), name);
                namedPools.put(name, es);
            }
            return es;
        } catch (Throwable e) {
            // Any failure returns null rather than throwing.
            return null;
        }
    }

    private static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maxPoolSize, BlockingQueue<Runnable> workQueue, String threadPoolName) {
        // ThreadPoolExecutor rejects a zero maximum or a maximum below the core size, hence the
        // clamping. Traced: core -2 becomes 0; max 0 becomes 1; core 3 with max 2 gets max 4.
        if (corePoolSize < 0) {
            corePoolSize = 0;
        }
        if (maxPoolSize <= 0) {
            maxPoolSize = 1;
        }
        if (maxPoolSize < corePoolSize) {
            maxPoolSize = corePoolSize+1;
        }
        long keepAliveTime = 30L;
        // A null queue becomes a FIFO bounded at 1024; when it is full and all maximum threads are
        // busy, execute throws RejectedExecutionException under the default abort policy.
        if (workQueue == null) {
            workQueue = new LinkedBlockingQueue<>(1024);
        }

        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, new NamedThreadFactory(threadPoolName));
        return pool;
    }

    /*
     * 按线程名创建线程池，队列为 null。
     */
    private static ThreadPoolExecutor newPoolByName(int threadSize, String name) {
        ThreadPoolExecutor pool = newThreadPoolExecutor(threadSize, threadSize, null, name);
        // Equal core and maximum with a bounded queue make a fixed-size pool. Core timeout lets
        // every thread exit after 30 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /*
     * 其他的线程池取默认线程名 xy-default
     */
    private static ThreadPoolExecutor newPoolWithQueue(int threadSize, BlockingQueue<Runnable> queue) {
        return newThreadPoolExecutor(0,threadSize, queue, "xy-default");
    }

    private static ThreadPoolExecutor newPoolWithQueueAndName(int threadSize, BlockingQueue<Runnable> queue, String name) {
        return newThreadPoolExecutor(0,threadSize, queue, name);
    }
    private static ThreadPoolExecutor newDefaultPool(int threadSize) {
        // With core 0, the executor starts one thread for queued work and adds more, up to
        // threadSize, only once the 1024-slot queue is full.
        return newThreadPoolExecutor(0,threadSize, null, "xy-default");
    }

    /**
     * Sets the calling thread's OS-level priority (see {@link android.os.Process#THREAD_PRIORITY_BACKGROUND}). Failures are ignored.
     */
    public static void setThreadPriority(int priority) {
        try {
            // Acts on whichever thread calls it, so call it from inside the running task.
            android.os.Process.setThreadPriority(priority);
        } catch (Throwable e) {

        }
    }

    /**
     * 调整基础解析、气泡、预加载三个线程池的大小。
     */
    public static synchronized void configurePools(int baseParsePoolSize , int richBubblePoolSize, int preLoadPoolSize) {
        // Each reset rebuilds its pool only if the current maximum differs from the request, so
        // repeating the same sizes changes nothing; replaced pools still finish their queued
        // tasks.
        resetBaseParsePool(baseParsePoolSize);
        resetRichPoolSize(richBubblePoolSize);
        resetPreLoadPool(preLoadPoolSize);
    }

    private static void shutdownQuietly(ExecutorService pool) {
        if (pool != null && !pool.isShutdown()) {
            // shutdownNow interrupts running tasks and drops queued ones, unlike the gentle
            // shutdown used in shutDownPools and the reset methods.
            pool.shutdownNow();
        }
    }

    /* ========================= 气泡线程池 ========================= */

    public synchronized static ExecutorService getRichBubbleExecutor() {
        if (null == richBubblePool || richBubblePool.isShutdown()) {
            // RICH_POOL_SIZE sets the maximum and online config sets the core size; with the
            // unbounded LifoQueue only core threads run, and they do not time out in this pool.
            int size = SysParamEntityManager.getIntCacheParam(Constant.getContext(), "RICH_POOL_SIZE");
            resetRichPool(size);
        }
        return richBubblePool;
    }

    private static synchronized void resetBaseParsePool(int size) {
        if (baseParsePool == null || baseParsePool.isShutdown()) {
            baseParsePool = newThreadPoolExecutor(size, size, new LifoQueue<>(), baseParseServiceThreadName);
            baseParsePool.allowCoreThreadTimeOut(true);
        } else if (baseParsePool.getMaximumPoolSize() != size) {
            baseParsePool.shutdown();
            baseParsePool = newThreadPoolExecutor(size, size, new LifoQueue<>(), baseParseServiceThreadName);
            baseParsePool.allowCoreThreadTimeOut(true);
        }
    }

    /*
     * Names the calling thread with {@code name-<hash>} and applies the requested OS priority.
     */
    public static void nameCurrentThread(String name, int priority) {
        try {
            Thread ct = Thread.currentThread();
            // For example, name xy-bg on a thread with hash code 123 becomes xy-bg-123; the name
            // stays on a pooled thread after the task ends.
            ct.setName(String.format("%s-%d", name, ct.hashCode()));
            android.os.Process.setThreadPriority(priority);
        } catch (Throwable e) {

        }
    }

    public static ExecutorService getParseCardExecutor() {
        // Uses double-checked locking on parseCardLock instead of the class lock, so this getter
        // does not wait on the synchronized getters.
        if (parseCardPool == null || parseCardPool.isShutdown()) {
            synchronized (parseCardLock) {
                if (parseCardPool == null || parseCardPool.isShutdown()) {
                    int coreSize = OnlineConfigManager.getInt(PoolConfigKeys.parseCardPoolCoreSizeKey, 3);
                    int cpuCount = Runtime.getRuntime().availableProcessors();
                    // Core comes from online config (default 3); max is CPU count plus one, e.g. 9
                    // on eight cores. The LifoQueue is unbounded, so only core threads run. A core
                    // above CPU count plus one makes newThreadPoolExecutor raise max to core plus
                    // one.
                    int maxSize = cpuCount + 1;
                    parseCardPool = newThreadPoolExecutor(coreSize, maxSize, new LifoQueue<>(), richBubbleThreadName);
                    parseCardPool.allowCoreThreadTimeOut(true);
                }
            }
        }
        return parseCardPool;
    }

    /* 创建气泡线程池，核心数取 RICH_POOL_CORE_SIZE（默认 3），size <= 0 时最大线程数为核心数 + 1。 */

    private static void resetRichPool(int size) {
        // Callers hold the class lock. Core 3 with size 0 gives max 4, size 6 gives max 6, and
        // size 2 is lifted to 4 by newThreadPoolExecutor.
        int coreSize = OnlineConfigManager.getInt(PoolConfigKeys.richPoolCoreSizeKey, 3);
        if (size <= 0) {
            size = coreSize + 1;
        }
        richBubblePool = newThreadPoolExecutor(coreSize, size, new LifoQueue<>(), richBubbleThreadName);
    }

    /*
     * 清空卡片解析、气泡和特征解析线程池队列中尚未执行的任务，已在执行的任务不受影响。
     */
    public static void clearPoolQueues() {
        // Fields are read without a lock. Cleared tasks never run, so a Future returned by submit
        // for one of them never completes; tasks already running continue.
        if (parseCardPool != null && !parseCardPool.isShutdown()) {
            BlockingQueue<Runnable> queue = parseCardPool.getQueue();
            queue.clear();
        }
        if (richBubblePool != null && !richBubblePool.isShutdown()) {
            BlockingQueue<Runnable> queue = richBubblePool.getQueue();
            queue.clear();
        }
        // getOrCreateExecutor builds the feature-parse pool if it does not exist yet, so this call
        // may create a pool only to clear its empty queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getOrCreateExecutor(featureParseThreadName, 1, true);
        if (pool != null && !pool.isShutdown()) {
            BlockingQueue<Runnable> queue = pool.getQueue();
            queue.clear();
        }
    }

    private static synchronized void resetRichPoolSize(int newSize) {
        if (richBubblePool == null || richBubblePool.isShutdown()) {
            resetRichPool(newSize);
        } else if (richBubblePool.getMaximumPoolSize() != newSize) {
            richBubblePool.shutdown();
            resetRichPool(newSize);
        }
    }

    private static synchronized void resetPreLoadPool(int newSize) {
        if (preLoadPool == null || preLoadPool.isShutdown()) {
            // Preload uses an unbounded FIFO queue, so tasks run in submit order across a fixed
            // set of core threads.
            preLoadPool = newThreadPoolExecutor(newSize, newSize, new LinkedBlockingQueue<>(), preLoadThreadName);
            preLoadPool.allowCoreThreadTimeOut(true);
        } else if (preLoadPool.getMaximumPoolSize() != newSize) {
            preLoadPool.shutdown();
            preLoadPool = newThreadPoolExecutor(newSize, newSize, new LinkedBlockingQueue<>(), preLoadThreadName);
            preLoadPool.allowCoreThreadTimeOut(true);
        }
    }

    public synchronized static ExecutorService getCacheExecutor() {
        if (null == cachePool || cachePool.isShutdown()) {
            // Core 0, max 2 and an unbounded LifoQueue. One thread starts on demand, takes the
            // newest tasks first and exits after 30 idle seconds; the second thread is never
            // added.
            cachePool = newThreadPoolExecutor(0, 2, new LifoQueue<>(), cacheThreadName);
        }
        return cachePool;
    }

    public synchronized static ExecutorService getIUpdateExecutor() {
        if (null == iUpdatePool || iUpdatePool.isShutdown()) {
            iUpdatePool = getOrCreateExecutor(iUpdateThreadName, 2, true);
        }
        return iUpdatePool;
    }

    public synchronized static ExecutorService getDbExecutor() {
        if (null == dbPool || dbPool.isShutdown()) {
            // Registered in namedPools, so although dbPool is absent from shutDownAllPools' list,
            // shutDownPools still stops it and this getter then rebuilds it.
            dbPool = getOrCreateExecutor(dbThreadName, 1, true);
        }
        return dbPool;
    }

    private static ExecutorService dbPool;

    public synchronized static ExecutorService getPreLoadExecutor() {
        if (null == preLoadPool || preLoadPool.isShutdown()) {
            // A PRPARSE_POOL_SIZE of 0 or below becomes 1.
            int cnt = SysParamEntityManager.getIntCacheParam(Constant.getContext(), "PRPARSE_POOL_SIZE");
            if (cnt <= 0) {
                cnt = 1;
            }
            preLoadPool = newThreadPoolExecutor(cnt, cnt, new LinkedBlockingQueue<>(), preLoadThreadName);
            preLoadPool.allowCoreThreadTimeOut(true);
        }
        return preLoadPool;
    }

    public synchronized static ExecutorService getBaseParseAsynExecutor() {
        if (null == baseParseAsynPool || baseParseAsynPool.isShutdown()) {
            baseParseAsynPool = getOrCreateExecutor(baseParseAsynThreadName, 1, true);
        }
        return baseParseAsynPool;
    }

    public synchronized static ExecutorService getLogoServiceExecutor() {
        if (null == logoServicePool || logoServicePool.isShutdown()) {
            logoServicePool = getOrCreateExecutor(logoServiceThreadName, 1, true);
        }
        return logoServicePool;
    }

    public synchronized static ExecutorService getDownloadLogoExecutor() {
        if (null == downloadLogoPool || downloadLogoPool.isShutdown()) {
            downloadLogoPool = (ThreadPoolExecutor) getOrCreateExecutor(downloadLogoThreadName, 1, true);
            downloadLogoPool.allowCoreThreadTimeOut(true);
        }
        return downloadLogoPool;
    }

    public synchronized static ExecutorService getMsgUrlPoolExecutor() {
        if (null == msgUrlPool || msgUrlPool.isShutdown()) {
            msgUrlPool = getOrCreateExecutor(msgUrlPoolThreadName, 1, true);
        }
        return msgUrlPool;
    }

    public synchronized static ExecutorService getStateExecutor() {
        if (null == statePool || statePool.isShutdown()) {
            statePool = (ThreadPoolExecutor) getOrCreateExecutor(stateThreadName, 1, true);
            statePool.allowCoreThreadTimeOut(true);
        }
        return statePool;
    }

    public synchronized static ExecutorService getParseNotificationExecutor() {
        if (null == parseNotificationPool || parseNotificationPool.isShutdown()) {
            parseNotificationPool = (ThreadPoolExecutor) getOrCreateExecutor(parseNotificationThreadName, 1,true);
            parseNotificationPool.allowCoreThreadTimeOut(true);
        }
        return parseNotificationPool;
    }

    public synchronized static ExecutorService getQueryPubinfoExecutor() {
        if (null == queryPubinfoPool || queryPubinfoPool.isShutdown()) {
            queryPubinfoPool = (ThreadPoolExecutor) getOrCreateExecutor(queryPubinfoThreadName, 1, true);
            queryPubinfoPool.allowCoreThreadTimeOut(true);
        }
        return queryPubinfoPool;
    }

    public synchronized static ExecutorService getAccountExecutor() {
        if (null == serviceAccountPool || serviceAccountPool.isShutdown()) {
            serviceAccountPool = getOrCreateExecutor(serviceAccountThreadName, 1, true);
        }
        return serviceAccountPool;
    }

    public synchronized static ExecutorService getLServiceExecutor() {
        if (null == lServicePool || lServicePool.isShutdown()) {
            lServicePool = getOrCreateExecutor(lServiceThreadName, 1, true);
        }
        return lServicePool;
    }

    public synchronized static ExecutorService getOnNewMsgExecutor() {
        if (null == onNewMsgPool || onNewMsgPool.isShutdown()) {
            onNewMsgPool = getOrCreateExecutor(onNewMsgThreadName, 2, true);
        }
        return onNewMsgPool;
    }

    /**
     * 关闭 SDK 内所有线程池。
     */
    public static void shutDownAllPools() {
        // Not synchronized. Pools held in fields get shutdownNow; pools held only in namedPools
        // get a gentle shutdown afterwards. Getters that check isShutdown build a new pool on
        // their next call; the public executors it stops are replaced at the end.
        shutdownQuietly(updatePubinfoExecutor);
        // queryPubinfoExecutor and queryPubinfoPool are separate pools with the name
        // xy-query-pubinfo, so both appear in this list.
        shutdownQuietly(queryPubinfoExecutor);
        shutdownQuietly(logoServicePool);
        shutdownQuietly(richBubblePool);
        shutdownQuietly(msgUrlPool);

        shutdownQuietly(localBgExecutor);
        shutdownQuietly(bgExecutor);
        shutdownQuietly(dexUtilExecutor);
        // baseParsePool and richBubblePool are rebuilt by their getters on next use, which read
        // their configured sizes again.
        shutdownQuietly(baseParsePool);
        shutdownQuietly(baseParseAsynPool);
        shutdownQuietly(netWebExecutor);

        shutdownQuietly(statePool);
        shutdownQuietly(downloadLogoPool);

        shutdownQuietly(parseNotificationPool);
        shutdownQuietly(savePubinfoPool);
        shutdownQuietly(queryPubinfoPool);

        shutdownQuietly(serviceAccountPool);
        shutdownQuietly(accountPool);
        shutdownQuietly(signPool);
        shutdownQuietly(menuQueryPool);
        shutdownQuietly(serviceStationCityPool);
        shutdownQuietly(stationCityAsyncPool);
        shutdownQuietly(layoutResourcesUpdatePool);
        shutdownQuietly(layoutResourcesPool);

        shutdownQuietly(iUpdatePool);

        shutdownQuietly(lServicePool);
        shutdownQuietly(userPortrayPool);
        shutdownQuietly(onNewMsgPool);
        // parseCardPool, preLoadPool and cachePool are neither in this list nor in namedPools, so
        // they keep running.
        shutdownQuietly(algBgPool);
        // 关闭按名称缓存的线程池
        shutDownPools();
        // Replacements are built directly with newPoolByName and are not added to namedPools, so
        // getExecutorByName with these names builds separate pools.
        updatePubinfoExecutor = newPoolByName(1, "xy-update-pubinfo");
        queryPubinfoExecutor = newPoolByName(2, "xy-query-pubinfo");
        localBgExecutor = newPoolByName(1, "xy-local-bg");
        bgExecutor = newPoolByName(1, "xy-bg");
        dexUtilExecutor = newPoolByName(1, "xy-dexutil");
        netWebExecutor = newPoolByName(2, "xy-netWeb");
    }

    public synchronized static ExecutorService getAccountServiceExecutor() {
        if (null == accountPool || accountPool.isShutdown()) {
            // Uses the same name as getAccountExecutor, so both fields usually hold one pool, and
            // stopping it affects both callers.
            accountPool = getOrCreateExecutor(serviceAccountThreadName, 1, true);
        }
        return accountPool;
    }

    public synchronized static ExecutorService getSignExecutor() {
        if (null == signPool || signPool.isShutdown()) {
            signPool = getOrCreateExecutor(signThreadName, 1, true);
        }
        return signPool;
    }

    public synchronized static ExecutorService getMenuQueryExecutor() {
        if (null == menuQueryPool || menuQueryPool.isShutdown()) {
            menuQueryPool = getOrCreateExecutor(menuQueryThreadName, 1, true);
        }
        return menuQueryPool;
    }

    public synchronized static ExecutorService getServiceStationCityExecutor() {
        if (null == serviceStationCityPool || serviceStationCityPool.isShutdown()) {
            serviceStationCityPool = getOrCreateExecutor(serviceStationCityThreadName, 1, true);
        }
        return serviceStationCityPool;
    }

    public synchronized static ExecutorService getStationCityAsyncExecutor() {
        if (null == stationCityAsyncPool || stationCityAsyncPool.isShutdown()) {
            stationCityAsyncPool = getOrCreateExecutor(stationCityAsyncThreadName, 1, true);
        }
        return stationCityAsyncPool;
    }

    public synchronized static ExecutorService getLayoutResourcesUpdateExecutor() {
        if (null == layoutResourcesUpdatePool || layoutResourcesUpdatePool.isShutdown()) {
            layoutResourcesUpdatePool = (ThreadPoolExecutor) getOrCreateExecutor(layoutResourcesUpdateThreadName, 1,true);
            layoutResourcesUpdatePool.allowCoreThreadTimeOut(true);
        }
        return layoutResourcesUpdatePool;
    }

    public synchronized static ExecutorService getLayoutResourcesExecutor() {
        if (null == layoutResourcesPool || layoutResourcesPool.isShutdown()) {
            layoutResourcesPool = (ThreadPoolExecutor) getOrCreateExecutor(layoutResourcesThreadName, 1, true);
            layoutResourcesPool.allowCoreThreadTimeOut(true);
        }
        return layoutResourcesPool;
    }

    // LIFO stack-style queue: offer inserts at the head and poll takes from the head, so the newest task runs first.
    final static class LifoQueue<E> extends LinkedBlockingDeque<E> {

        /**
         * Private, yet ThreadPools as the enclosing class can create instances; each is unbounded.
         */
        private LifoQueue() {
            super();
        }

        /* Inserts at the head (top) so the most recent task is executed first. */
        @Override
        public final boolean offer(E e) {
            // ThreadPoolExecutor.execute submits through offer, so new tasks go to the head. The
            // deque is unbounded, so this never fails, and an executor with this queue never grows
            // past its core threads.
            return super.offerFirst(e);
        }

        /* Polls from the head (top) so the most recent task is executed first. */
        @Override
        public final E poll(long timeout, TimeUnit unit) throws InterruptedException {
            // Workers allowed to time out call this poll. Others call take, which
            // LinkedBlockingDeque also serves from the head, so both paths get the newest task.
            return super.pollFirst(timeout, unit);
        }
    }
}
