/*
 * Decides whether the device has moved, using two independent signals. Accelerometer events arrive
 * in AccelListener, which throttles them and hands each reading to AccelSampler on a handler
 * thread. The sampler builds a five-second average magnitude, counts readings that deviate from
 * that average, and detects steps using an adaptive peak-valley threshold. CheckTask runs one
 * second after each scheduling, turns the step and deviation counts into a moved/tranquil vote,
 * and once three votes exist reports the majority to the ResultCallback and stops. Separately,
 * compareScans judges movement from two Wi-Fi scans by the cosine similarity of the signal levels
 * of the access points both scans share, and loadFirstScan sets the baseline scan.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.util.DebugLogBuffer;
import com.lorleza.geek.sdk.util.Prefs;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MoveDetector {

  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully built object to
   * other threads.
   */
  private static volatile MoveDetector instance;
  SensorManager sensorManager;
  Sensor        sensor;
  boolean hasSensor;
  /**
   * Guards registered so that register and unregister cannot interleave.
   */
  private final Object sensorLock = new Object();
  private boolean registered;
  /**
   * Monitor held by stop while it tears down a running check.
   */
  final Object stateLock = new Object();
  boolean stateLock_started = false;
  SensorEventListener sensorListener;
  Handler handler;
  private DecimalFormat decimalFormat = new DecimalFormat("");
  private int deviateCount;
  int sampleCount;
  /**
   * Percentage of deviating samples above which a check counts as movement; CheckTask uses a
   * strict greater-than against it.
   */
  private int deviateThreshold = 40;
  AccelSampler sampler;
  /**
   * Time of the last accepted sensor event, used by AccelListener to drop events that arrive less
   * than 10 ms apart.
   */
  long lastSensorTime = 0L;
  /**
   * Start of the current averaging window; zero means the next sample opens a new window.
   */
  private long windowStart = 0L;
  /**
   * Time the last averaging run ended, as set by finishSampling.
   */
  long checkTime = 0L;
  /**
   * Time of the first sample of the current averaging run; resetWindow does not move it, so it
   * bounds the whole run at 30 seconds.
   */
  private long lastSampleTime = 0L;
  /**
   * Steps counted since the last check; CheckTask sets it back to zero.
   */
  int stepCount;
  boolean stateLock_ready = false;
  boolean stateFlag;
  private Runnable checkTask;
  /**
   * Mode passed to stop, or zeroed by resetState; mode 2 keeps the sensor registered after
   * averaging and enables deviation counting, and mode 4 keeps the callback across stop.
   */
  int stateLock_mode;
  /**
   * Majority result of the last completed check.
   */
  boolean stateLock_lastResult = true;

  /**
   * Level vectors keyed by BSSID; LinkedHashMap keeps both maps in the same insertion order, so
   * dotProduct can pair their entries by index.
   */
  private Map<String, Integer> firstLevels = new LinkedHashMap<String, Integer>();
  private Map<String, Integer> secondLevels = new LinkedHashMap<String, Integer>();
  private Map<String, List<ScanResult>> scanCache = new HashMap<String, List<ScanResult>>();
  private List<ScanResult> firstScan;
  private List<ScanResult> secondScan;
  /**
   * Previous scan as seen by isUnchanged.
   */
  private List<ScanResult> lastScan;
  /**
   * True while an averaging window is open; finishSampling clears it and resetWindow sets it.
   */
  private boolean sampling;
  private boolean calculating;
  /**
   * One vote per CheckTask run, where true means moved.
   */
  List<Boolean> results = new ArrayList<Boolean>();
  ResultCallback callback;
  /**
   * Magnitudes collected in the current averaging window.
   */
  private List<Double> magnitudes = new ArrayList<Double>();
  private List<ScanResult> commonScans = new ArrayList<ScanResult>();
  /**
   * Holds the union entries that are missing from the intersection, so it can contain access
   * points from either scan.
   */
  private List<ScanResult> uniqueFirst = new ArrayList<ScanResult>();
  private List<ScanResult> unionScans = new ArrayList<ScanResult>();
  /**
   * Set when a sample arrives while sampling; stop checks it to close an unfinished window.
   */
  boolean moving;
  /**
   * Average magnitude from the last completed window; zero means no average exists, which disables
   * deviation counting and the deviation vote.
   */
  double sqrtAverage;

  /**
   * Sums the products of levels at equal positions in the two entry lists, up to the shorter
   * length. Both lists come from maps filled with the same keys in the same order, so position i
   * is the same access point in each. For example, [-50, -60] against [-50, -60] gives 2500 + 3600
   * = 6100.
   */
  private int dotProduct(List<Entry<String, Integer>> d1, List<Entry<String, Integer>> d2) {
    int ret = 0;
    int size1 = d1.size();
    int size2 = d2.size();
    DebugLogBuffer.logFormatted(R.string.geek_sdk_log_size,
        new Object[]{Integer.valueOf(size1), Integer.valueOf(size2), Integer.valueOf(this.commonScans.size())});
    int loop = 0;
    if (size1 > size2) {
      loop = size2;
    } else {
      loop = size1;
    }
    for (int i = 0; i < loop; i++) {
      Entry<String, Integer> e1 = d1.get(i);
      Entry<String, Integer> e2 = d2.get(i);
      // A null entry counts as a level of zero.
      int temp1 = e1 != null ? e1.getValue().intValue() : 0;
      int temp2 = e2 != null ? e2.getValue().intValue() : 0;
      ret += temp1 * temp2;
    }
    return ret;
  }

  /**
   * Lazily creates the single instance; the second null check inside the lock stops two threads
   * from each creating one.
   */
  public static MoveDetector getInstance() {
    if (instance == null) {
      synchronized (MoveDetector.class) {
        if (instance == null) {
          instance = new MoveDetector();
        }
      }
    }
    return instance;
  }

  private MoveDetector() {
  }

  /**
   * Closes the averaging run: it clears the sampling flags and the run start so the next run
   * begins fresh, and records the end time. The time is persisted only when a context exists and
   * the time is nonzero.
   */
  private void finishSampling(long time) {
    this.moving = false;
    this.sampling = false;
    this.lastSampleTime = 0L;
    this.checkTime = time;
    GeekCore instance = GeekCore.getInstance();
    if (instance != null) {
      Context context = instance.context;
      if (context != null && time != 0L) {
        Prefs.putLong(context, "", time);
      }
    }
  }

  /**
   * Receives the majority result of a finished check; true means moved.
   */
  public static interface ResultCallback {
    public void onResult(boolean ret);
  }

  /**
   * Performs one check per run: it turns the counts gathered since the previous run into a vote,
   * then either finishes with the majority or schedules the next run. The soft reference lets the
   * detector be collected while a run is pending, in which case the run does nothing.
   */
  private static final class CheckTask implements Runnable {
    SoftReference<MoveDetector> ref;
    public CheckTask(MoveDetector detector) {
      ref = new SoftReference<MoveDetector>(detector);
    }
    public final void run() {
      MoveDetector detector = ref.get();
      if (detector != null) {
        DebugLogBuffer.logFormatted(R.string.geek_sdk_log_check_step_in_two_second,
            new Object[]{Integer.valueOf(detector.stepCount)});
        // Percentage of an expected two steps, which is stepCount times 50; one step gives 50 and
        // fails, two steps give 100 and pass.
        float stepPercent = detector.stepCount * 100.0F / 2.0F;
        boolean stepResult = stepPercent > 50.0F;
        boolean sqrtResult = false;
        // A zero average means no window has completed, so deviation is not judged and sqrtResult
        // stays false.
        if (detector.sqrtAverage == 0.0D) {
          DebugLogBuffer.logResource(R.string.geek_sdk_log_no_calculate_sqrt_average_is_substandard);
        } else {
          DebugLogBuffer.logFormatted(R.string.geek_sdk_log_check_sqrt_result,
              new Object[]{Integer.valueOf(detector.deviateCount), Integer.valueOf(detector.sampleCount),
                  Float.valueOf(detector.deviateCount * 100.0F / detector.sampleCount),
                  Integer.valueOf(detector.deviateThreshold)});
          // Example: 5 deviating out of 10 samples gives 50, which is above 40, so the vote is
          // moved. With no samples, 0/0 in float is NaN and the comparison is false.
          float deviatePercent = detector.deviateCount * 100.0F / detector.sampleCount;
          sqrtResult = deviatePercent > detector.deviateThreshold;
        }
        // The counters are reset so that each vote covers only the last interval.
        detector.deviateCount = 0;
        detector.sampleCount = 0;
        detector.stepCount = 0;
        List<Boolean> results;
        Boolean result;
        if (stepResult || sqrtResult) {
          results = detector.results;
          result = Boolean.valueOf(true);
        } else {
          results = detector.results;
          result = Boolean.valueOf(false);
        }
        results.add(result);
        // Once three votes exist, the majority wins; for example, true, false, true gives moved by
        // 2 to 1.
        if (detector.results != null && detector.results.size() >= 3) {
          // majority vote over the collected checks
          List<Boolean> moved = new ArrayList<Boolean>();
          List<Boolean> tranquil = new ArrayList<Boolean>();
          Iterator<Boolean> iterator = detector.results.iterator();
          while (iterator.hasNext()) {
            Boolean next = iterator.next();
            if (next) {
              moved.add(Boolean.valueOf(true));
            } else {
              tranquil.add(Boolean.valueOf(false));
            }
          }
          detector.stateLock_lastResult = moved.size() > tranquil.size();
          StringBuilder result2 = new StringBuilder();
          Iterator<Boolean> iterator2 = detector.results.iterator();
          while (iterator2.hasNext()) {
            Boolean next = iterator2.next();
            result2.append(String.valueOf(next));
            result2.append("");
          }
          DebugLogBuffer.logFormatted(R.string.geek_sdk_log_finish_check_result,
              new Object[]{result2.toString(), String.valueOf(detector.stateLock_lastResult)});
          // Mode 4 leaves the callback set, so it can still be invoked just below after the sensor
          // and any pending check are gone.
          detector.stop(4);
          if (detector.callback != null) {
            detector.callback.onResult(detector.stateLock_lastResult);
          }
        } else {
          // With fewer than three votes, the next run is queued.
          detector.scheduleCheck();
        }
      }
    }
  }

  /**
   * Stops with mode 3, which drops the callback. It then clears and nulls the buffers, the sensor
   * objects, the handler and the tasks, and drops the singleton, so the next getInstance builds a
   * fresh detector.
   */
  public static synchronized void release() {
    if (instance != null) {
      instance.stop(3);
      instance.resetWindow();
      if (instance.results != null) {
        instance.results.clear();
      }
      instance.results = null;
      instance.magnitudes = null;
      if (instance.firstScan != null) {
        instance.firstScan.clear();
      }
      instance.firstScan = null;
      if (instance.secondScan != null) {
        instance.secondScan.clear();
      }
      instance.secondScan = null;
      if (instance.commonScans != null) {
        instance.commonScans.clear();
      }
      instance.commonScans = null;
      if (instance.uniqueFirst != null) {
        instance.uniqueFirst.clear();
      }
      instance.uniqueFirst = null;
      if (instance.unionScans != null) {
        instance.unionScans.clear();
      }
      instance.unionScans = null;
      if (instance.lastScan != null) {
        instance.lastScan.clear();
      }
      instance.lastScan = null;
      if (instance.firstLevels != null) {
        instance.firstLevels.clear();
      }
      instance.firstLevels = null;
      if (instance.secondLevels != null) {
        instance.secondLevels.clear();
      }
      instance.secondLevels = null;
      instance.clearScanCache();
      instance.scanCache = null;
      instance.sensorManager = null;
      instance.sensor = null;
      instance.sensorListener = null;
      instance.handler = null;
      instance.checkTask = null;
      instance.sampler = null;
      instance = null;
    }
  }

  /**
   * Detaches the listener once per registration. The step timestamps are zeroed, so the first peak
   * after a later register is treated as following a long gap. registered is cleared even without
   * a sensor, mirroring register.
   */
  private void unregister() {
    synchronized (sensorLock) {
      if (registered) {
        if (hasSensor && sensorListener != null) {
          sensorManager.unregisterListener(sensorListener);
          this.lastStepTime = 0L;
          this.prevStepTime = 0L;
          this.currentStepTime = 0L;
        }
        registered = false;
      }
    }
  }

  /**
   * Acts only when a check has been started. Unless the mode is 4, the callback is dropped. The
   * sensor is detached, any pending CheckTask is cancelled, and an averaging window that is still
   * open is closed with the current time.
   */
  public final void stop(int mode) {
    synchronized (stateLock) {
      if (stateLock_started) {
        DebugLogBuffer.logResource(R.string.geek_sdk_log_stop_move_check);
        stateLock_mode = mode;
        if (stateLock_mode != 4) {
          callback = null;
        }
        unregister();
        if (checkTask != null) {
          HandlerHolder.getInstance().getHandler(0).removeCallbacks(checkTask);
        }
        if (moving) {
          finishSampling(System.currentTimeMillis());
        }
      }
    }
  }

  /**
   * Removes a cached scan list; null or empty keys are ignored.
   */
  public final void removeScanCache(String key) {
    if (!TextUtils.isEmpty(key) && scanCache.containsKey(key)) {
      scanCache.remove(key);
    }
  }

  /**
   * Returns true only when scan has the same size as the previous scan and every non-null previous
   * entry has a match with equal SSID, BSSID and level. The stored scan is replaced on every call
   * except when scan is null; the first call only stores the scan and returns false. Example: a
   * previous A at -50 and a new A at -51 differ in level, so the result is false.
   */
  public final boolean isUnchanged(List<ScanResult> scan) {
    if (lastScan == null) {
      lastScan = scan;
      return false;
    } else if (scan == null) {
      return false;
    } else if (lastScan.size() != scan.size()) {
      lastScan = scan;
      return false;
    } else {
      Iterator<ScanResult> iterator1 = lastScan.iterator();
      while (iterator1.hasNext()) {
        ScanResult buffer = iterator1.next();
        // Null entries in the previous list are skipped, so they never count as a change.
        if (buffer != null) {
          String ssid = buffer.SSID;
          String bssid = buffer.BSSID;
          int level = buffer.level;
          boolean exist = false;
          Iterator<ScanResult> iterator2 = scan.iterator();
          while (iterator2.hasNext()) {
            ScanResult buffer2 = iterator2.next();
            if (buffer2 == null) {
              continue;
            }
            String ssid2 = buffer2.SSID;
            String bssid2 = buffer2.BSSID;
            int level2 = buffer2.level;
            // A previous entry with a null SSID or BSSID never matches, so it always makes the
            // lists count as changed.
            if (ssid != null && bssid != null
                && ssid.equals(ssid2)
                && bssid.equals(bssid2)
                && level == level2) {
              exist = true;
              break;
            }
          }

          if (!exist) {
            lastScan = scan;
            return false;
          }
        }
      }
      lastScan = scan;
      return true;
    }
  }

  /**
   * Attaches the listener at most once until unregister is called; rate 2 is
   * SensorManager.SENSOR_DELAY_UI. registered is set even when there is no sensor, so repeated
   * calls stay no-ops.
   */
  public final void register() {
    synchronized (sensorLock) {
      if (!registered) {
        if (hasSensor) {
          sensorManager.registerListener(sensorListener, sensor, 2);
        }
        registered = true;
      }
    }
  }

  /**
   * Lazily creates the task and replaces any pending post, so at most one check is queued, one
   * second ahead.
   */
  final void scheduleCheck() {
    if (checkTask == null) {
      checkTask = new CheckTask(this);
    }
    HandlerHolder.getInstance().getHandler(0).removeCallbacks(checkTask);
    HandlerHolder.getInstance().getHandler(0).postDelayed(checkTask, 1000L);
  }

  /**
   * Opens a new averaging window: earlier magnitudes are discarded and the next sample sets
   * windowStart.
   */
  final void resetWindow() {
    sampling = true;
    windowStart = 0L;
    if (magnitudes != null) {
      magnitudes.clear();
    }
  }

  /**
   * Returns the mode to 0 and drops the callback.
   */
  public final void resetState() {
    DebugLogBuffer.logResource(R.string.geek_sdk_log_reset_move_check_state);
    stateLock_mode = 0;
    callback = null;
  }

  /**
   * Makes the latest second scan the baseline for the next compareScans, fetching a scan first
   * when none exists yet.
   */
  public final void loadFirstScan() {
    if (secondScan == null) {
      secondScan = WifiScanner.getInstance().getScanResults();
    }
    firstScan = secondScan;
  }

  /**
   * Returns true when the device seems to have moved between firstScan and a newly fetched scan,
   * and false for tranquil, missing data or an error. It matches access points by SSID and BSSID
   * and builds level vectors over the shared ones. It then computes their cosine similarity,
   * lowers it when many access points appear in only one scan, and compares the result with
   * Config.similarityThreshold. Every return path clears calculating.
   */
  public final synchronized boolean compareScans() {
	  try {
		List<ScanResult> scans = SceneManager.getInstance().getScanResults(810);
		if (!calculating) {
		  secondScan = scans;
		}
		calculating = true;
		// Missing scan data is treated as tranquil.
		if ((firstScan == null) || (secondScan == null)) {
		  DebugLogBuffer.logResource(R.string.geek_sdk_log_first_or_second_sample_data_null_to_think_tranquil);
		  calculating = false;
		  return false;
		}
		int size = firstScan.size();
		int secondSize = secondScan.size();
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_two_sample_data_wifi_size,
		    new Object[]{Integer.valueOf(size), Integer.valueOf(secondSize)});
		// When both scans are empty there is nothing to compare, so the result is tranquil.
		if ((size == 0) && (secondSize == 0)) {
		  DebugLogBuffer.logResource(R.string.geek_sdk_log_two_sample_data_size_is_zero_to_think_tranquil);
		  calculating = false;
		  return false;
		}
		firstLevels.clear();
		secondLevels.clear();
		commonScans.clear();
		uniqueFirst.clear();
		unionScans.clear();

		//1. union of both samplings
		for (ScanResult buffer1 : firstScan) {
		  unionScans.add(buffer1);
		}
		for (ScanResult buffer1 : secondScan) {
		  String ssid1 = buffer1.SSID;
		  String bssid1 = buffer1.BSSID;
		  boolean contains = false;
		  Iterator<ScanResult> iterator = unionScans.iterator();
		  while (iterator.hasNext()) {
		    ScanResult buffer3 = iterator.next();
		    String ssid3 = buffer3.SSID;
		    String bssid3 = buffer3.BSSID;
		    if ((ssid1 != null)
		        && (ssid1.equals(ssid3))
		        && (bssid1 != null)
		        && (bssid1.equals(bssid3))) {
		      contains = true;
		      break;
		    }
		  }
		  if (contains) {
		    continue;
		  }
		  unionScans.add(buffer1);
		}
		unionScans = unionScans;

		//2. intersection of both samplings
		for (ScanResult buffer1 : firstScan){
		  String ssid1 = buffer1.SSID;
		  String bssid1 = buffer1.BSSID;
		  boolean contains = false;

		  Iterator<ScanResult> iterator = secondScan.iterator();
		  while (iterator.hasNext()) {
		    ScanResult buffer3 = iterator.next();
		    String ssid3 = buffer3.SSID;
		    String bssid3 = buffer3.BSSID;
		    if ((ssid1 != null)
		        && (ssid1.equals(ssid3))
		        && (bssid1 != null)
		        && (bssid1.equals(bssid3))) {
		      contains = true;
		      break;
		    }
		  }
		  if (!contains) {
		    continue;
		  }
		  commonScans.add(buffer1);
		}
		commonScans = commonScans;

		//3. entries of the union outside the intersection
		for (ScanResult buffer1 : unionScans) {
		  String ssid1 = buffer1.SSID;
		  String bssid1 = buffer1.BSSID;
		  boolean contains = false;

		  Iterator<ScanResult> iterator = commonScans.iterator();
		  while (iterator.hasNext()) {
		    ScanResult buffer3 = iterator.next();
		    String ssid3 = buffer3.SSID;
		    String bssid3 = buffer3.BSSID;
		    if ((ssid1 != null)
		        && (ssid1.equals(ssid3))
		        && (bssid1 != null)
		        && (bssid1.equals(bssid3))) {
		      contains = true;
		      break;
		    }
		  }
		  if (!contains){
		    uniqueFirst.add(buffer1);
		  }
		}
		uniqueFirst = uniqueFirst;

		int intersectionSize = commonScans.size();
		int unionSize = unionScans.size();
		int noIntersectionSize = uniqueFirst.size();
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_two_sample_data_calculate_result,
		    new Object[]{Integer.valueOf(intersectionSize), 
				Integer.valueOf(unionSize), Integer.valueOf(noIntersectionSize)});
		// No shared access point at all is taken to mean moved.
		if (intersectionSize == 0) {
		  DebugLogBuffer.logResource(R.string.geek_sdk_log_two_sample_data_intersection_size_zero_think_move);
		  calculating = false;
		  return true;
		}
		//generate two vectors
		for (ScanResult buffer : commonScans) {
		  String bssid = buffer.BSSID;
		  firstLevels.put(bssid, Integer.valueOf(0));
		  secondLevels.put(bssid, Integer.valueOf(0));
		}
		               
		// Only shared BSSIDs receive a level; when a BSSID occurs twice in one scan, the later
		// level wins.
		for (ScanResult buffer : firstScan) {
		  String key = buffer.BSSID;
		  int value = buffer.level;
		  if (firstLevels.containsKey(key)) {
		    firstLevels.put(key, value);
		  }
		}
		      
		for (ScanResult buffer : secondScan) {
		  String key = buffer.BSSID;
		  int value = buffer.level;
		  if (secondLevels.containsKey(key)) {
		    secondLevels.put(key, value);
		  }
		}
		        
		List<Entry<String, Integer>> d1 = new ArrayList<Entry<String, Integer>>(firstLevels.entrySet());
		List<Entry<String, Integer>> d2 = new ArrayList<Entry<String, Integer>>(secondLevels.entrySet());
		
		// calculation.
		double norm1 = firstLevelNorm(d1);
		double norm2 = secondLevelNorm(d2);
		int dot = dotProduct(d1, d2);
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_calculate_result,
		    new Object[]{Double.valueOf(norm1), Double.valueOf(norm2), Integer.valueOf(dot)});
		// Cosine similarity. For example, [-50, -60] against [-60, -50] gives 6000 / (78.1 *
		// 78.1), about 0.98. NaN arises only from 0/0, when every level is zero.
		double similarity = dot / (norm1 * norm2);
		if (Double.isNaN(similarity)) {
		  DebugLogBuffer.logResource(R.string.geek_sdk_log_calculate_result_error);
		  calculating = false;
		  return false;
		}
		// unionSize is nonzero here because the intersection is not empty; for example, 4 of 10
		// union entries outside the intersection gives 40.
		double noIntersectionPercent = noIntersectionSize * 100.0D / unionSize;
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_two_sample_data_similarity_no_intersection_percent,
		    new Object[]{Double.valueOf(similarity), Double.valueOf(noIntersectionPercent)});

		// Each percentage point above the threshold removes half a percent of the similarity; with
		// a threshold of 30 and 40 percent, the factor is (100 - 5) / 100 = 0.95.
		if (noIntersectionPercent > Config.noIntersectionPercentThreshold) {
		  similarity *= (100.0D - (noIntersectionPercent - Config.noIntersectionPercentThreshold) * 0.5D) / 100.0D;
		}
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_two_sample_data_final_similarity_result,
		    new Object[]{Double.valueOf(similarity)});

		// A similarity below the threshold means moved; a similarity equal to it counts as
		// tranquil.
		if (similarity < Config.similarityThreshold) {
		  calculating = false;
		  return true;
		}
	} catch (Throwable e) {
		e.printStackTrace();
		ErrorReporter.getInstance();
		ErrorReporter.report(e);
	}
	calculating = false;
	return false;
  }

  /**
   * Tolerates a null map, which release leaves behind.
   */
  public final void clearScanCache() {
    if (scanCache != null) {
      scanCache.clear();
    }
  }

  /**
   * Receives accelerometer events, keeps at most one per 10 ms, and hands each kept reading to
   * AccelSampler on handler 7, so the sampling work runs off the sensor callback.
   */
  static final class AccelListener
    implements SensorEventListener
  {
    final MoveDetector detector;

    AccelListener(MoveDetector detector) {
      this.detector = detector;
    }

    public final void onAccuracyChanged(Sensor sensor, int i) {}

    public final void onSensorChanged(SensorEvent sensorEvent)
    {
      long l = System.currentTimeMillis();
      // A clock that went backwards resets the reference time and drops this event.
      if (l - detector.lastSensorTime < 0L) {
        detector.lastSensorTime = l;
        return;
      }

      if (l - detector.lastSensorTime < 10L) {
        return;
      }
      detector.lastSensorTime = l;
      // The handler is fetched lazily; events are dropped until one is available.
      if (detector.handler == null) {
        HandlerHolder handlerHolder = HandlerHolder.getInstance();
        if (handlerHolder != null) {
          detector.handler = handlerHolder.getHandler(7);
        }
      }

      if (detector.handler != null) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        // A single sampler is reused, and each event overwrites its x, y and z before posting it.
        if (detector.sampler == null) {
          detector.sampler = new MoveDetector.AccelSampler(MoveDetector.getInstance());
        }
        try {
          MoveDetector.AccelSampler sampler = detector.sampler;
          sampler.x = x;
          sampler.y = y;
          sampler.z = z;
          detector.handler.post(detector.sampler);
        }
        catch (Throwable t) {
      	  t.printStackTrace();

            ErrorReporter.getInstance();
            ErrorReporter.report(t);
        }
      }
    }
  }

  /**
   * Processes one reading on the handler thread in three stages: the averaging window, deviation
   * counting against the stored average, and peak-valley step detection. Any exception is reported
   * rather than thrown.
   */
  static final class AccelSampler implements Runnable {
    private SoftReference<MoveDetector> ref;
    float x;
    float y;
    float z;
    public AccelSampler(MoveDetector detector) {
      this.ref = new SoftReference<MoveDetector>(detector);
    }
    @Override
    public final void run() {
      try {
        MoveDetector m = this.ref.get();
        if (m != null) {
          float x = Math.abs(this.x);
          float y = Math.abs(this.y);
          float z = Math.abs(this.z);
          // Length of the acceleration vector; the abs calls do not change it.
          double magnitude = Math.sqrt(x * x + y * y + z * z);
              
          if (m.sampling) {
            m.moving = true;
            long currentTime = System.currentTimeMillis();
            if (m.windowStart == 0L) {
              m.windowStart = currentTime;
            }
            if (m.lastSampleTime == 0L) {
              m.lastSampleTime = currentTime;
            }

            // If the clock went backwards, the run timer restarts.
            if (currentTime - m.lastSampleTime < 0L) {
              m.lastSampleTime = currentTime;
            } else if (currentTime - m.lastSampleTime > 30000L) {
              DebugLogBuffer.logResource(R.string.geek_sdk_log_calculate_sqrt_average_time_more_than_two_min_to_stop_check);
              m.finishSampling(currentTime);
              // Mode 2 keeps the sensor registered for step and deviation counting.
              if (m.stateLock_mode != 2) {
                m.unregister();
              }
            } else {
              double doubleMag =
                Double.valueOf(m.decimalFormat.format(magnitude).replaceAll("", ""));
              m.magnitudes.add(Double.valueOf(doubleMag));
              if (currentTime - m.windowStart < 0L) {
                m.windowStart = currentTime;
              } else if (currentTime - m.windowStart >= 5000L) {
                m.finishSampling(currentTime);
                double average = 0.0D;
                if (m.magnitudes != null) {
                  int size = m.magnitudes.size();
                  if (size > 0) {
                    double sum = 0.0D;
                    for (Double item : m.magnitudes) {
                      sum += item.doubleValue();
                    }
                    average = sum / size;
                  }
                }
                m.sqrtAverage = Double.valueOf(m.decimalFormat.format(average).replaceAll("", ""));
                          
                double saveAverage = m.sqrtAverage;
                Context context = GeekCore.getInstance().context;
                // A zero average is neither persisted nor passed to MovementChecker.
                if ((context != null) && (saveAverage != 0.0D)) {
                  m.sqrtAverage = saveAverage;
                  Prefs.putDouble(context,
                    "", saveAverage);
                  MovementChecker.getInstance().averageMagnitude = saveAverage;
                }
                          
                if (m.stateLock_mode != 2) {
                  m.unregister();
                }
                DebugLogBuffer.logFormatted(R.string.geek_sdk_log_success_to_calculate_sqrt_average,
                  new Object[] {Double.valueOf(m.sqrtAverage) });
              } else {
                int size2 = m.magnitudes.size();
                // A rise of more than 0.2 over the previous sample restarts the window and drops
                // the collected magnitudes; falls never restart it. Example: 9.8 followed by 10.1
                // is a rise of 0.3, so the window restarts.
                if ((size2 >= 2) && (doubleMag - (m.magnitudes.get(size2 - 2)).doubleValue() > 0.2D)) {
                  m.resetWindow();
                }
              }
            }
          }

          // count samples deviating from the stored average magnitude
          if (m.stateLock_mode == 2 && m.sqrtAverage != 0.0D) {
            m.sampleCount += 1;
            // Example: with an average of 9.8, readings above 10.8 or below 8.8 count as
            // deviating.
            if (magnitude > m.sqrtAverage + 1.0D || magnitude < m.sqrtAverage - 1.0D) {
              m.deviateCount += 1;
            }
          }

          m.accel[0] = this.x;
          m.accel[1] = this.y;
          m.accel[2] = this.z;
          m.magnitude =
            ((float) Math.sqrt(m.accel[0] * m.accel[0] + m.accel[1] * m.accel[1] + m.accel[2] * m.accel[2]));
          float magnitude2 = m.magnitude;
          // The first reading only seeds the previous magnitude.
          if (m.prevMagnitude == 0.0F) {
            m.prevMagnitude = magnitude2;
          } else {
            float max = m.prevMagnitude;
            m.wasRising = m.rising;
            // An equal value counts as rising.
            if (magnitude2 >= max) {
              m.rising = true;
              m.risingCount += 1;
            } else {
              m.lastRisingCount = m.risingCount;
              m.risingCount = 0;
              m.rising = false;
            }
                      
            boolean counted = false;
            // A turn from rising to falling marks a peak at the previous magnitude, accepted when
            // the rise lasted at least two samples or the peak is at least 20. A turn from falling
            // to rising records the valley.
            if ((!m.rising) && (m.wasRising)
              && ((m.lastRisingCount >= 2) || (max >= 20.0F))) {
              m.peakValue = max;
              counted = true;
            } else if ((!m.wasRising) && (m.rising)) {
              m.valleyValue = max;
            }
            if (counted) {
              m.prevStepTime = m.lastStepTime;
              m.currentStepTime = System.currentTimeMillis();
              // A step is accepted when it comes at least 300 ms after the last step and its
              // peak-valley amplitude reaches the adaptive threshold.
              if ((m.currentStepTime - m.prevStepTime >= 300L)
                      && (m.peakValue - m.valleyValue >= m.stepThreshold)) {
                m.lastStepTime = m.currentStepTime;
                boolean contains = false;
                // Steps less than 2 s apart form a run, and stepCount grows only once the run
                // holds three times, so isolated steps are ignored. A longer gap empties the run.
                if (m.lastStepTime - m.prevStepTime < 2000L) {
                  m.stepTimes.add(Long.valueOf(m.lastStepTime));
                  contains = m.stepTimes.size() >= 3;
                } else {
                  m.stepTimes.clear();
                }
                if (contains) {
                  m.stepCount += 1;
                }
              }
              // Any peak with an amplitude of 0.5 or more, at least 300 ms after the last step,
              // feeds the threshold adaptation even when it is below the current threshold.
              if ((m.currentStepTime - m.prevStepTime >= 300L)
                      && (m.peakValue - m.valleyValue >= 0.5F)) {
                m.lastStepTime = m.currentStepTime;
                          
                float peakValue = m.peakValue - m.valleyValue;
                float threshold = m.stepThreshold;

                // adapt the step threshold to the average of the last peaks
                if (m.peakCount < 4) {
                  m.peaks[m.peakCount] = peakValue;
                  m.peakCount += 1;
                } else {
                  float sum = 0.0F;
                  float[] temp = m.peaks;
                  int mSize = temp.length;
                  for (int b = 0; b < mSize; b++) {
                    float peak = temp[b];
                    sum += peak;
                  }
                  // Example: stored amplitudes 5, 6, 7 and 6 average 6, which gives a threshold of
                  // 2.3. The newest amplitude is shifted in after the average is taken, so it
                  // affects only the next adaptation.
                  float sumAverage = sum / 4.0F;
                  if (sumAverage >= 8.0F) {
                    threshold = 4.3F;
                  } else if ((sumAverage >= 7.0F) && (sumAverage < 8.0F)) {
                    threshold = 3.3F;
                  } else if ((sumAverage >= 4.0F) && (sumAverage < 7.0F)) {
                    threshold = 2.3F;
                  } else if ((sumAverage >= 3.0F) && (sumAverage < 4.0F)) {
                    threshold = 2.0F;
                  } else {
                    threshold = 1.3F;
                  }
                  for (int i = 1; i < 4; i++) {
                    m.peaks[(i - 1)] = m.peaks[i];
                  }
                  m.peaks[3] = peakValue;
                }
                m.stepThreshold = threshold;
              }
            }
          }
          // Saved for comparison with the next reading.
          m.prevMagnitude = magnitude2;
        }
      } catch (Throwable e) {
        e.printStackTrace();
        ErrorReporter.getInstance();
        ErrorReporter.report(e);
      }
    }
  }

  /**
   * Euclidean length of a level vector; for example, -50 and -60 give sqrt(6100), about 78.1.
   */
  private static double firstLevelNorm(List<Entry<String, Integer>> cell) {
    int sum = 0;
    for (Entry<String, Integer> entry : cell) {
      int levels = entry.getValue().intValue();
      sum += levels * levels;
    }
    return Math.sqrt(sum);
  }
  
  /**
   * Same computation as firstLevelNorm, applied to the second vector.
   */
  private static double secondLevelNorm(List<Entry<String, Integer>> cell) {
    int sum = 0;
    for (Entry<String, Integer> entry : cell) {
      int levels = entry.getValue().intValue();
      sum += levels * levels;
    }
    return Math.sqrt(sum);
  }

  /**
   * Last raw reading, whose length step detection compares with the previous one.
   */
  private float[] accel = new float[3];
  private final int windowSize = 4;
  /**
   * The last four peak-valley amplitudes, shifted left as each new one arrives once all four are
   * filled.
   */
  private float[] peaks = new float[4];
  private int peakCount = 0;
  private boolean rising = false;
  private int risingCount = 0;
  private int lastRisingCount = 0;
  private boolean wasRising = false;
  private float peakValue = 0.0F;
  private float valleyValue = 0.0F;
  /**
   * Times of the last accepted step, of the one before it, and of the latest peak; unregister
   * zeroes all three.
   */
  private long lastStepTime = 0L;
  private long prevStepTime = 0L;
  private long currentStepTime = 0L;
  private float magnitude = 0.0F;
  private float prevMagnitude = 0.0F;
  private final float minDelta = 0.5F;
  /**
   * Amplitude a peak must reach to count as a step; it starts at 8.0 and is adapted to between 1.3
   * and 4.3 once four amplitudes are stored.
   */
  private float stepThreshold = 8.0F;
  /**
   * Times of the current run of closely spaced steps.
   */
  private ArrayList stepTimes = new ArrayList();
}
