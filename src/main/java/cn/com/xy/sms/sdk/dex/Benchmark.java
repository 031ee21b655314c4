/*
 * Times named code sections with System.nanoTime. reset stores a start stamp and bumps a run
 * count, tick adds the time since that stamp and updates the first, minimum and maximum durations,
 * and toBenchmark prints one row per key. All state lives in one static map keyed by timer name,
 * which only initBenchmark(true) creates. Every recording method does nothing while benchmark is
 * false. For each key, calls must go reset then tick, because tick measures from the start stamp
 * that the last reset stored.
 */
package cn.com.xy.sms.sdk.dex;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 基准测试类。
 * 类似与AOP。可将它应用到切面部份代码。
 */
public class Benchmark {
    private static Map<String, long[]> timings; // 00 执行次数,01 时间戳,02
                                                // 开始运行时间戳,03 总共运行时间,04
                                                // 第一次运行时间(ns),05 最小运行时间(ns),06 最大运行时间(ns)
    public static boolean benchmark = false; // 是否开启benchmark测试

    public static Map<String, long[]> getBenchmarker() {
        return timings;
    }

    /**
     * @return long[] l[0] 执行次数; l[1] 创建时的时间戳; l[2] 开始运行时间戳; l[3]
     *         总运行时间(ns); l[4] 第一次(ns); l[5] 最快(ns); l[6] 最慢(ns)
     */
    private static long[] getBenchmarker(String key) {
        // The first read takes no lock, and the recheck under the map's lock means two threads
        // creating the same key end up sharing one array. Later updates to the array's slots take
        // no lock.
        long[] l = timings.get(key);
        if (l == null) {
            synchronized (timings) {
                l = timings.get(key);
                if (l == null) {
                    // Slot 4 starts at -1 to mean no run yet. Slot 5 starts at Long.MAX_VALUE so
                    // any first duration is smaller, and slot 6 starts at -1 so any duration is
                    // larger.
                    l = new long[] { 0l, System.nanoTime(), 0l, 0l, -1l, Long.MAX_VALUE, -1l };
                    timings.put(key, l);
                }
            }
        }
        return l;
    }

    private static void initBenchmark() {
        if (benchmark) {
            // LinkedHashMap keeps the report rows in the order keys were first used, and calling
            // initBenchmark(true) again throws away earlier timings.
            timings = new LinkedHashMap<String, long[]>();
        }
    }

    public static void initBenchmark(boolean flag) {
        benchmark = flag;
        initBenchmark();
    }

    /**
     * 重置。<br>
     * 放在要切面的代码前:<br>
     * Benchmark.reset("testExecuteBenchmark");<br>
     */
    public static void reset(String timer) {
        if (benchmark) {
            long[] l = getBenchmarker(timer);
            l[0]++;
            l[2] = System.nanoTime();
        }
    }

    /**
     * Takes back the count of the last reset of timer, for a run that is not to be counted.
     */
    public static void rollback(String timer) {
        if (benchmark) {
            getBenchmarker(timer)[0]--;
        }
    }

    public static Map<String, long[]> summaryMap() {
        return timings;
    }

    /**
     * 打点。 <br>
     * 放在要切面的代码后:<br>
     * Benchmark.tick("testExecuteBenchmark");
     */
    public static void tick(String timer) {
        if (benchmark) {
            long[] l = getBenchmarker(timer);
            // Elapsed time since the last reset. For example, a start of 1,000 ns and a current
            // time of 4,500 ns give s = 3,500, which is added to the total and, on the first tick,
            // also stored as the first time.
            long s = System.nanoTime() - l[2];
            l[3] += s;
            if (l[4] == -1) {
                l[4] = s;
            }
            if (s < l[5]) {
                l[5] = s;
            }
            if (s > l[6]) {
                l[6] = s;
            }
        }
    }

    /**
     * 将运行结果打印出来。类似SQL表格。 <br>
     * System.out.println(Benchmark.toBenchmark());
     */
    public static String toBenchmark() {
        if (timings == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("method\ttotalTime(ms)\texecutedNums\tfirstTime\tminTime\tmaxTime\tavgTime" + "\n");
        Iterator<Entry<String, long[]>> it = timings.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, long[]> entry = it.next();
            long[] l = entry.getValue();
            sb.append(entry.getKey()).append("\t");
            // Dividing nanoseconds by 1,000,000f prints milliseconds, so 3,500,000 ns shows as
            // 3.5.
            sb.append(l[3] / 1000000f).append("\t");
            sb.append(l[0]).append(  "\t");
            if (l.length > 4) {
                sb.append(l[4] / 1000000f).append("\t");
                sb.append(l[5] / 1000000f).append("\t");
                sb.append(l[6] / 1000000f).append("\t");
                // The average is the total divided by the run count, so 7,000,000 ns over 2 runs
                // prints 3.5.
                sb.append(((float) (l[3]) / l[0] / 1000000f));
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
