/*
 * Handles each intent on its worker thread. First it makes sure the SDK is initialized (context,
 * channel parameters from the intent extras, app key) and starts the job scheduler. Then it runs
 * an algorithm update if one is due and sets a repeating alarm that sends the same intent back to
 * this service. State lives in static fields shared by all instances in the process.
 * ALGORITHM_UPDATE_TIME in the system parameters records the last update and drives each check.
 */
package cn.com.xy.sms.sdk.service.updateservice;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.net.ChannelInfo;
import cn.com.xy.sms.sdk.util.KeyManager;
import cn.com.xy.sms.sdk.util.OnlineUpdater;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.ParseManager;

import java.util.HashMap;
import java.util.Map;

public class UpdateService extends IntentService {
    /**
     * Key/value pairs from the intent's "extend" array, kept across intents. They are passed to
     * the job scheduler on every intent, and the map is empty if initialization never succeeded.
     */
    private static Map<String, String> extendParams = new HashMap<String, String>();
    public static final String ACTION = "cn.com.xy.sms.sdk.service.updateservice.UpdateService";
    /**
     * Set once the extras have been loaded, so later intents skip reading them.
     */
    private static boolean initialized = false;
    /**
     * One minute in milliseconds.
     */
    public static final long FIRST_START_DELAY = 1 * 1000 * 60;

    private static PendingIntent updatePendingIntent;

    private static String channel;
    private static String simIccid;
    private static boolean preLoadEnable;
    private static boolean smsLocateEnable;
    /**
     * Ensures the alarm is scheduled at most once per process until cancelUpdateService clears it.
     */
    private static boolean alarmSet = false;

    public UpdateService() {
        super("UpdateService");
    }

    public UpdateService(String name) {
        super(name);
    }

    /**
     * Example with the default 43,200,000 ms (12 h) cycle: time=1,000,000 and now=50,000,000 give
     * 49,000,000 > 43,200,000, so the update runs. A missing stamp (-1) never triggers an update
     * here, and the method does nothing while algorithm parsing is not initialized.
     */
    private void checkAlgorithmUpdate() {
        if (isParseNotInit(this)) {
            return;
        }

        long time = SysParamEntityManager.getLongParam("ALGORITHM_UPDATE_TIME", -1, Constant.getContext());

        long cyc = SysParamEntityManager.getLongParam("CONFIG_UPDATE_CYC", 3600 * 1000 * 12, Constant.getContext());
        long now = System.currentTimeMillis();
        new StringBuilder("UpdateService time=").append(time).append(" cyc=").append(cyc).append(" now=").append(now);
        if (time != -1 && now - time > cyc) {
            updateNow();
        }
    }

    /**
     * Repeats the first block of handleTask with the extras read inline. It neither checks for an
     * update nor schedules the alarm.
     */
    private void initAndStartJob(Intent intent) {
        try {
            if (Constant.getContext() == null) {
                Constant.initContext(this);
            }

            boolean isParseNotInit = isParseNotInit(this);
            if (StringUtils.isNull(KeyManager.channel) || StringUtils.isNull(ChannelInfo.getChannelCode()) || isParseNotInit) {
                if (!initialized) {
                    // An intent without extras throws here and lands in the catch, leaving
                    // initialized false.
                    String[] extend = (String[]) intent.getExtras().get("extend");
                    if (extend == null || extend.length % 2 != 0) {
                        throw new Exception("extend is null or len %2 !=0");
                    }
                    channel = intent.getExtras().getString("channel");
                    simIccid = intent.getExtras().getString("simIccid");
                    preLoadEnable = intent.getExtras().getBoolean("preLoadEnable");
                    smsLocateEnable = intent.getExtras().getBoolean("smsLocateEnable");

                    for (int i = 0; i < extend.length; i = i + 2) {
                        extendParams.put(extend[i], extend[i + 1]);
                    }
                    SysParamEntityManager.initParams(this, channel, simIccid, preLoadEnable, smsLocateEnable, extendParams);
                    initialized = true;
                }
                KeyManager.initAppKey();
            }

            ParseManager.startJobScheduler(this, extendParams);
        } catch (Throwable e) {
            new StringBuilder("UpdateService handleTask").append(e.getLocalizedMessage());
        }
    }

    /**
     * True while algorithm parsing is not initialized. It also sets the shared context if it is
     * still missing.
     */
    private static boolean isParseNotInit(Context context) {
        if (Constant.getContext() == null) {
            Constant.initContext(context);
        }

        boolean isXmlUpdate = !XyUtil.isAlgorithmParseInit();

        return isXmlUpdate;
    }

    /**
     * The alarm uses the non-waking elapsed-realtime clock. It first fires one cycle from now,
     * then every cycle after that.
     */
    private void scheduleUpdateAlarm() {
        if (alarmSet) {
            return;
        }

        long time = SysParamEntityManager.getLongParam("ALGORITHM_UPDATE_TIME", -1, Constant.getContext());
        long cyc = SysParamEntityManager.getLongParam("CONFIG_UPDATE_CYC", 3600 * 1000 * 12, Constant.getContext());
        if (time == -1) {
            // The first stamp is set one minute ahead, so the first update waits a full cycle plus
            // that minute.
            SysParamEntityManager.setParam("ALGORITHM_UPDATE_TIME", String.valueOf(System.currentTimeMillis() + FIRST_START_DELAY));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every call,
        // which cancelUpdateService can then cancel.
        updatePendingIntent = PendingIntent.getService(this, 0, getIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmService.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + cyc, cyc, updatePendingIntent);
        alarmSet = true;
        new StringBuilder("UpdateService 首次执行时间").append(FIRST_START_DELAY).append(" 后，周期").append(cyc);
    }

    /**
     * Reads the extras once. extend must be non-null and of even length and is read as pairs:
     * ["k1","v1","k2","v2"] becomes {k1=v1, k2=v2}. A bad array throws before anything is stored,
     * so the next intent retries.
     */
    private void initFromIntent(Intent intent) throws Exception {
        if (initialized) {
            return;
        }
        String[] extend = (String[]) intent.getExtras().get("extend");
        if (extend == null || extend.length % 2 != 0) {
            throw new Exception("extend is null or len %2 !=0");
        }

        channel = intent.getExtras().getString("channel");
        simIccid = intent.getExtras().getString("simIccid");
        preLoadEnable = intent.getExtras().getBoolean("preLoadEnable");
        smsLocateEnable = intent.getExtras().getBoolean("smsLocateEnable");

        for (int i = 0; i < extend.length; i = i + 2) {
            extendParams.put(extend[i], extend[i + 1]);
        }

        SysParamEntityManager.initParams(this, channel, simIccid, preLoadEnable, smsLocateEnable, extendParams);

        initialized = true;
    }

    /**
     * alarmSet is cleared even when nothing is cancelled, so the next handled intent schedules the
     * alarm again. If this process never set the alarm, updatePendingIntent is null and no alarm
     * is cancelled.
     */
    public static void cancelUpdateService(Context context) {

        if (context == null) {
            return;
        }

        try {
            alarmSet = false;
            if (updatePendingIntent != null) {
                AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                alarm.cancel(updatePendingIntent);
                new StringBuilder("cancelUpdateService sender=").append(updatePendingIntent);
            }
        } catch (Throwable e) {
            new StringBuilder(" cancelUpdateService error").append(e.getLocalizedMessage());
        }
    }

    /**
     * An explicit intent with a fixed action and the caller's own package, used both for the alarm
     * and for starting the service.
     */
    public static Intent getIntent(Context ctx) {
        Intent intent = new Intent(ctx, UpdateService.class);
        intent.setAction(ACTION);
        String packgeName = ctx.getPackageName();
        intent.setPackage(packgeName);
        return intent;
    }

    /**
     * Starts the online check and restamps the time, so the periodic check waits a full cycle from
     * now.
     */
    public static void updateNow() {
        OnlineUpdater.startCheck(true, false);
        SysParamEntityManager.setParam("ALGORITHM_UPDATE_TIME", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The two try blocks are independent, so a failed initialization still lets the update check
     * and alarm scheduling run.
     */
    public void handleTask(Intent intent) {
        try {

            if (Constant.getContext() == null) {
                Constant.initContext(this);
            }

            boolean isParseNotInit = isParseNotInit(this);
            // Initialization runs when the channel key or channel code is missing or parsing is
            // not ready. The extras are read only on the first pass that succeeds.
            if (StringUtils.isNull(KeyManager.channel) || StringUtils.isNull(ChannelInfo.getChannelCode()) || isParseNotInit) {
                initFromIntent(intent);
                // 初始化渠道和应用key
                KeyManager.initAppKey();
            }
            ParseManager.startJobScheduler(this, extendParams);
        } catch (Throwable e) {
            new StringBuilder("UpdateService handleTask").append(e.getLocalizedMessage());
        }
        try {
            // Checking before scheduling means the very first intent finds no stamp and skips the
            // update; scheduleUpdateAlarm then writes the stamp.
            checkAlgorithmUpdate();
            scheduleUpdateAlarm();
        } catch (Throwable e) {
            new StringBuilder("UpdateService handleTask").append(e.getLocalizedMessage());
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogManager.logOutPoint("PARSER_SDK", "point onHandleIntent: call ");
        // The worker thread handles queued intents one at a time, so handleTask calls never
        // overlap within this service.
        handleTask(intent);
        LogManager.logOutPoint("PARSER_SDK", "point onHandleIntent: end ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
