/*
 * Keeps one persistent client id: a SHA-256 hex of a device or SIM identifier, prefixed with the
 * digit of the source it came from. The id is kept in two places, the "CD" database parameter and
 * a file on external storage, with a second file holding the file's SHA-256 signature. Each run
 * first checks the online switches, then waits out a minimum interval, then reconciles the two
 * copies, builds a new id only when neither copy can be used, and publishes the result to
 * ReferIdManager. Runs are posted to a dispatcher Handler, and the work itself is moved to the io
 * scheduler.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.command.ReferIdManager;
import cn.com.xy.sms.sdk.util.StringUtils;

import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.CommonUtils;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;
import com.xy.bizport.util.Signaturer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ClientIdTask extends SilenceRunnable {

    /**
     * The id is mirrored under baseDir. signFile holds the SHA-256 hex of the stored id, so the
     * file copy is only trusted when the two still match.
     */
    private String dataFile;
    private String signFile;

    private Handler handler;
    /**
     * Starts at 0, so the first due check always passes the interval test.
     */
    private long lastExecTime;

    private static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/ud";

    public ClientIdTask() {
        dataFile = baseDir + "/" + CommonUtils.toFileName("CD");
        signFile = dataFile + "ce";
        // Posting this task to the handler calls execute(), which hands the real work to the io
        // scheduler, so the dispatcher looper only does the timing.
        handler = new Handler(Schedulers.dispatcher());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private String getIccIdBySlot(int slotId) {
        String res = null;
        if (slotId < 0) {
            return res;
        }
        try {
            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(Constant.getContext());
            Iterator localIterator = localSubscriptionManager.getActiveSubscriptionInfoList().iterator();
            while (localIterator.hasNext()) {
                SubscriptionInfo localSubscriptionInfo = (SubscriptionInfo) localIterator.next();
                String iccId = null;
                if (slotId == localSubscriptionInfo.getSimSlotIndex()) {
                    iccId = localSubscriptionInfo.getIccId();
                    return iccId;
                }
            }
        } catch (Throwable t) {
            LogManager.e("XYReferClientIdTask", "getMidBySlotId failed");
        }
        return res;
    }

    private void scheduleNextQuery(long nextQueryTime) {
        LogManager.d("XYReferClientIdTask", "nextQueryTime: " + nextQueryTime);
        // Removing this task before posting it keeps at most one pending run, so repeated
        // scheduling replaces the old delay instead of stacking runs.
        handler.removeCallbacks(this);
        handler.postDelayed(this, nextQueryTime);
    }

    /**
     * Does nothing for a null or empty id. The database is written only on request, but the data
     * file and its signature are always rewritten together so they stay paired.
     */
    private void saveClientId(String cid, boolean saveDatabase) {
        if (!StringUtils.isNull(cid)) {
            if (saveDatabase) {
                SysParamEntityManager.setParam("CD", cid);
            }
            CommonUtils.writeFile(dataFile, cid);
            String sign = Signaturer.sha256Hex(cid);
            CommonUtils.writeFile(signFile, sign);
        }
    }

    /**
     * Returns true only when the signature file can be read and equals the SHA-256 hex of data.
     * The parameter hides the field of the same name.
     */
    private boolean verifyMatch(String data, String signFile) {
        if (data != null && signFile != null) {
            String currentSign = CommonUtils.readFile(signFile);
            if (currentSign != null) {
                String signData = Signaturer.sha256Hex(data);
                if (currentSign.equals(signData)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private String getImsiBySlot(int slotId) {
        String res = null;
        if (slotId < 0) {
            return res;
        }
        try {
            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(Constant.getContext());
            List<SubscriptionInfo> list = localSubscriptionManager.getActiveSubscriptionInfoList();
            int subId = -1;
            for (SubscriptionInfo subscriptionInfo : list) {
                if (slotId == subscriptionInfo.getSimSlotIndex()) {
                    subId = subscriptionInfo.getSubscriptionId();
                    break;
                }
            }
            if (subId < 0) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) Constant.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                Class<?> clazz = tm.getClass();
                Method getSubscriberIdMethod = clazz.getDeclaredMethod("getSubscriberId", int.class);
                res = (String) getSubscriberIdMethod.invoke(tm, subId);
            }
        } catch (Throwable t) {
            LogManager.e("XYReferClientIdTask", "get5 failed");
        }

        return res;
    }

    /**
     * Joins the two ids with ";" and skips empty ones. For example, ("a","b") gives "a;b",
     * (null,"b") gives "b", and two empty ids give null.
     */
    private String mergeIds(String id, String id2) {
        String result = null;
        if (StringUtils.isNull(id)) {
            if (!StringUtils.isNull(id2)) {
                result = id2;
            }
        } else {
            if (StringUtils.isNull(id2)) {
                result = id;
            } else {
                result = id + ";" + id2;
            }
        }
        return result;
    }

    /**
     * Removes every trace of the id: both files, the database value, any pending run and the
     * published in-memory id.
     */
    private void clearData() {
        File file1 = new File(dataFile);
        if (file1.exists()) {
            LogManager.d("XYReferClientIdTask", "deleteFile1 " + file1.delete());
        }

        File file2 = new File(signFile);
        if (file2.exists()) {
            LogManager.d("XYReferClientIdTask", "deleteFile2 " + file2.delete());
        }

        SysParamEntityManager.setParam("CD", "");

        if (handler != null) {
            handler.removeCallbacks(this);
        }

        ReferIdManager.getInstance().setClientId(null);
    }

    /**
     * The database copy is the primary one. A differing file copy overrides it only when its
     * signature verifies; otherwise the file is rewritten from the database. A new id is generated
     * only when the database is empty and the file is missing or fails verification.
     */
    private String resolveClientId() {
        String dbData = SysParamEntityManager.getStringParam(Constant.getContext(), "CD");
        String fileData = CommonUtils.readFile(dataFile);
        if (!StringUtils.isNull(dbData)) {
            if (!StringUtils.isNull(fileData)) {
                if (!dbData.equals(fileData)) {
                    if (verifyMatch(fileData, signFile)) {
                        SysParamEntityManager.setParam("CD", fileData);
                        return fileData;
                    } else {
                        // The file disagrees with the database and its signature fails, so the
                        // file and signature are restored from the database value, which is then
                        // returned.
                        saveClientId(dbData, false);
                    }
                }
            } else {
                // The database has a value but the file is missing or empty, so the file copy is
                // recreated from the database.
                saveClientId(dbData, false);
            }
        } else {
            if (!StringUtils.isNull(fileData)) {
                if (verifyMatch(fileData, signFile)) {
                    SysParamEntityManager.setParam("CD", fileData);
                    return fileData;
                } else {
                    // The file cannot be trusted and the database is empty. The new id may be
                    // null, in which case saveClientId writes nothing.
                    String newCid = generateClientId();
                    saveClientId(newCid, true);
                    return newCid;
                }
            } else {
                String newCid = generateClientId();
                saveClientId(newCid, true);
                return newCid;
            }
        }
        // Reached when the database and the file agree, or when the file has just been repaired
        // from the database.
        return dbData;
    }

    /**
     * Returns null without rescheduling when the network is not enhanced. Otherwise it tries the
     * sources in the configured order and returns the first non-empty one.
     */
    private String generateClientId() {
        String result = null;
        if (!SdkCompatUtils.isNetEnhanced()) {
            LogManager.d("XYReferClientIdTask", "isEnhance false");
            return result;
        }
        String order = OnlineConfigUtils.getStringValue("ORDER_OF_AC_RD", "12345");
        LogManager.d("XYReferClientIdTask", "create data order : " + order);
        // An order of 10 or more characters is ignored. Characters other than the digits 1 to 5
        // fall through the switch with a null value and are skipped.
        if (!StringUtils.isNull(order) && order.length() < 10) {
            for (int i = 0; i < order.length(); i++) {
                char key = order.charAt(i);
                String value = null;
                // With the default order "12345", SIM ICCIDs are tried first, then device id,
                // Android id, serial and IMSI. If the order is "31", the Android id is tried
                // before the ICCIDs.
                switch (key - '0') {
                    case 1:
                        value = mergeIds(Signaturer.sha256Hex(getIccIdBySlot(0)), Signaturer.sha256Hex(getIccIdBySlot(1)));
                        break;
                    case 2:
                        value = Signaturer.sha256Hex(getDeviceId());
                        break;
                    case 3:
                        value = Signaturer.sha256Hex(getAndroidId());
                        break;
                    case 4:
                        value = Signaturer.sha256Hex(getSerialNumber());
                        break;
                    case 5:
                        value = mergeIds(Signaturer.sha256Hex(getImsiBySlot(0)), Signaturer.sha256Hex(getImsiBySlot(1)));
                        break;
                }
                if (!StringUtils.isNull(value)) {
                    // The source digit is kept as a prefix, giving for example "3/" followed by
                    // the hash of the Android id.
                    return key + "/" + value;
                }
            }
        }
        // No source gave a value, so another attempt is queued after one cycle.
        scheduleNextQuery(getCycleTime());
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getDeviceId() {
        try {
            String chnName = SdkCompatUtils.getAppKey();
            // For app keys that end with this suffix the device id is never read.
            if (chnName != null && chnName.endsWith("HUAWEI4")) {
                return null;
            }
            TelephonyManager mTelephonyMgr = (TelephonyManager) Constant.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null && mTelephonyMgr.getDeviceId() != null) {
                return mTelephonyMgr.getDeviceId();
            }
        } catch (Throwable t) {
            LogManager.e("XYReferClientIdTask", "get2 failed ");
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        String id = null;
        try {
            id = Settings.Secure.getString(Constant.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            LogManager.e("XYReferClientIdTask", "get3 failed");
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getSerialNumber() {
        String serialnum = null;
        try {
            // Build.SERIAL is used before Android O and Build.getSerial() from O on. If either
            // throws, null is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serialnum = android.os.Build.SERIAL;
            } else {
                serialnum = Build.getSerial();
            }
        } catch (Throwable t) {
            LogManager.e("XYReferClientIdTask", "get4 failed");
        }
        return serialnum;
    }

    private long getCycleTime() {
        // Online-configurable interval, 30 minutes by default.
        return OnlineConfigUtils.getLongValue("CD_TIME_CYCLE", 30 * 60 * 1000L);
    }

    @Override
    public void execute() {
        // Moves the file, database and telephony work off the dispatcher looper onto the io
        // scheduler.
        Schedulers.io().execute(new SilenceRunnable() {
            @Override
            public void execute() {
                fetchClientIdIfDue();
            }
        });
    }

    public void fetchClientIdIfDue() {
        // The clear switch is checked first, so it wins over ALLOW_GET_CD and wipes all stored
        // copies.
        boolean pauseExclute = OnlineConfigUtils.getBooleanValue("CLOSE_CLEAR_CD", false);
        if (pauseExclute) {
            LogManager.d("XYReferClientIdTask", "delete Data");
            clearData();
            return;
        }

        boolean allowExclute = OnlineConfigUtils.getBooleanValue("ALLOW_GET_CD", false);
        if (!allowExclute) {
            LogManager.d("XYReferClientIdTask", "not allow exclute");
            // Only the published value is cleared here; the stored copies stay on disk and in the
            // database.
            ReferIdManager.getInstance().setClientId(null);
            return;
        }

        // 默认 30 分钟
        long cycleTime = getCycleTime();
        // The absolute value means a clock set backwards still yields a positive gap. For example,
        // with a 30 minute cycle and a last run 10 minutes ago, the else branch requeues the task
        // in 20 minutes.
        long delta = Math.abs(System.currentTimeMillis() - lastExecTime);
        if (delta > cycleTime) {
            lastExecTime = System.currentTimeMillis();
            LogManager.d("XYReferClientIdTask", "execute");
            String clientId = resolveClientId();
            // A null result leaves the previously published id untouched.
            if (!StringUtils.isNull(clientId)) {
                ReferIdManager.getInstance().setClientId(clientId);
            }
        } else {
            scheduleNextQuery(cycleTime - delta);
        }
    }

}
