/*
 * Serves configuration values pulled from a server, backed by OnlineConfigDao with in-memory maps
 * in front. Responses come through queryOnlineConfigsFromNet and are persisted by saveConfigs,
 * which also refreshes the maps and posts a change event per changed key; getValue reads them
 * back. The class also tracks the highest config version and a persisted validity flag. It also
 * keeps a ';'-separated list of hashed identifiers in the MD_VERSION SDK parameter: getNewMdVer
 * prepares an entry in mdVerCache, and saveMdVersion then writes that entry.
 */
package cn.com.xy.sms.sdk.publicservice.pull;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.datamanagement.event.MessageIdEvent;
import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.bus.EventBus;
import com.xy.bizport.db.dao.OnlineConfigDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.MdVerUtil;
import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;
import com.xy.bizport.util.Signaturer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfigRepository {
    private static final String TAG = OnlineConfigRepository.class.getSimpleName();
    /**
     * This flag is static, so it is shared across the process. It is set only from the persisted
     * parameter in isConfigValid, and once true it stops further parameter reads.
     */
    private static boolean configValid = false;

    public static OnlineConfigRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final OnlineConfigRepository INSTANCE = new OnlineConfigRepository();
    }

    private Map<String, Object> valueCache = new HashMap<>();

    private Map<String, String> extendCache = new HashMap<>();

    /**
     * Maps a raw identifier returned by getNewMdVer to the full MD_VERSION string prepared for it,
     * which saveMdVersion then persists.
     */
    private Map<String, String> mdVerCache = new HashMap<>();

    // Cached in place of a value to remember that the key has no config
    private Object absentMarker = new Object();

    /**
     * Each element carries keyName, keyValue and extendVal, which are the server's field names
     * rather than the key_value column read by getValue. The previous cached values are captured
     * before being overwritten, and ON_ONLINE_CONFIG_CHANGE is posted with the key name when the
     * comparison finds a difference.
     */
    private void updateCache(JSONArray configArray){
        for (int i=0; i < configArray.length(); i++) {
            JSONObject config = configArray.optJSONObject(i);
            String keyName = config.optString("keyName");

            Object oldValue = valueCache.get(keyName);
            String oldExtendVal = extendCache.get(keyName);

            valueCache.put(keyName, config.opt("keyValue"));
            extendCache.put(keyName, config.optString("extendVal"));

            if (oldValue != config.opt("keyValue") || oldExtendVal != config.optString("extendVal")) {
                EventBus.getInstance().post("ON_ONLINE_CONFIG_CHANGE", new MessageIdEvent(keyName));
            }
        }
    }

    private OnlineConfigRepository() {
    }

    /**
     * A cached absentMarker means an earlier lookup found nothing, so null is returned without
     * querying the database.
     */
    public Object getValue(String key) {
        Object value = this.valueCache.get(key);
        try {
            if (value != null) {
                if (!absentMarker.equals(value)) {
                    LogManager.d("PublicService", TAG + " ---- getValue from cache: " + value.toString() + ",key:" + key);
                } else {
                    value = null;
                }
            } else {
                JSONObject config = OnlineConfigDao.getInstance().queryByKey((Object)key);
                 if(config!=null) {
                     value = config.opt("key_value");
                     if (value != null) {
                         this.valueCache.put(key, value);
                         LogManager.d("PublicService", TAG + " ---- getValue from db: " + value.toString() + ",key:" + key);
                     }
                 }
            }
            // Both a marker hit and a database miss reach this point with null, so the marker is
            // stored. It stays until saveConfigs overwrites the key. If the lookup throws, nothing
            // is cached.
            if (value == null)
                this.valueCache.put(key, absentMarker);
        } catch (Exception e) {
            LogManager.e("PublicService", TAG + " ---- getValue: ", e);
        }
        return value;
    }


    /**
     * The callback receives the response unchanged after logging: the body array on success, the
     * description on failure. The callback must be non-null because it is invoked unconditionally.
     */
    public void queryOnlineConfigsFromNet(long version, String mdVer,final Consumer<HttpResponse> callback) {
        ServerAPI.requestConfigPull(version, mdVer, new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse httpResponse) {
                LogManager.d("PublicService", TAG + " ---- queryOnlineConfigsFromNet: " +  (httpResponse.isSuccess() ? httpResponse.getBodyArray() : httpResponse.getDesc()));
                callback.accept(httpResponse);
            }
        });
    }

    public boolean saveConfigs(JSONArray configArray) {
        // A null or empty array returns false without touching the database. The database is
        // written before the cache, so if insertOrUpdateAll throws, the cache update and events
        // are skipped and false is returned.
        if (configArray == null || configArray.length() == 0) return false;

        boolean success = false;
        try {
            OnlineConfigDao.getInstance().insertOrUpdateAll(configArray);
            updateCache(configArray);
            LogManager.d("PublicService", TAG + " ---- insertOrUpdateDbAndCache: " + configArray.toString());
            success = true;
        } catch (Exception e) {
            LogManager.e("PublicService", TAG + " ---- saveOnlineConfigs: ", e);
        }
        return success;
    }

    public long queryMaxVersion() {
        // Takes the highest version stored in the config table. With no row, or a NULL maximum
        // from an empty table, optLong yields 0.
        String sql = "SELECT MAX(version) AS MaxVersion FROM " + OnlineConfigDao.getInstance().getTableName();
        JSONObject maxVersion = OnlineConfigDao.getInstance().getDatabaseManager().rawQueryFirst(sql);

        LogManager.d("PublicService", TAG + " ---- queryMaxVersion: " + (maxVersion != null ? maxVersion.optLong("MaxVersion") : 0));
        return maxVersion != null ? maxVersion.optLong("MaxVersion") : 0;
    }


    /**
     * Uses the string getNewMdVer cached for the same mac when present. Otherwise it appends this
     * mac's SHA-256 hex to the stored MD_VERSION; for example, stored "h1" and hash h2 give
     * "h1;h2". An empty mac leaves the parameter unchanged.
     */
    public void saveMdVersion(String mac) {
        if(TextUtils.isEmpty(mac)){
            return;
        }
        String signMac = mdVerCache.get(mac);

        if (TextUtils.isEmpty(signMac)) {
            String oldMdVersion = SdkCompatUtils.getSdkParam("MD_VERSION");
            if (TextUtils.isEmpty(oldMdVersion)) {
                signMac = Signaturer.sha256Hex(mac);
            }else{
                signMac = oldMdVersion +";"+ Signaturer.sha256Hex(mac);
            }
        }
        SdkCompatUtils.setSdkParam("MD_VERSION", signMac);
    }

    /**
     * Reads the version kept in the ONLINE_CONFIG_LOCAL_MAX_VERSION parameter, which is separate
     * from the table maximum of queryMaxVersion. Missing, empty or unparsable values give 0.
     */
    public long queryLocalMaxVersion() {
        long maxVersion = 0;
        try {
            String localMaxVersion = SdkCompatUtils.getSdkParam("ONLINE_CONFIG_LOCAL_MAX_VERSION");
            if(!TextUtils.isEmpty(localMaxVersion)) {
                LogManager.d("PublicService", TAG + " ---- queryLocalMaxVersion: " + localMaxVersion);
                maxVersion = Long.parseLong(localMaxVersion);
            }
        } catch (Throwable e) {
            LogManager.e("PublicService", TAG + " ---- queryLocalMaxVersion", e);
        }
        return maxVersion;
    }

    /**
     * Only persists the flag. Because the static flag is still false, isConfigValid rereads the
     * parameter on its next call and picks the flag up.
     */
    public void markConfigValid(){
        SdkCompatUtils.setSdkParam("CHECK_ONLINE_CONFIG_VALID", "true");
    }

    public boolean isConfigValid() {
        if(configValid){
            return true;
        }
        else{
            String checkConfigValid = SdkCompatUtils.getSdkParam("CHECK_ONLINE_CONFIG_VALID");
            if(TextUtils.isEmpty(checkConfigValid)){
                return false;
            }
            // Any text other than "true", ignoring case, parses to false. False is not cached, so
            // later calls read the parameter again.
            configValid = Boolean.parseBoolean(checkConfigValid);
            LogManager.d("PublicService", TAG + " ---- checkOnlineConfigValid: " + configValid);
            return configValid;
        }
    }

    /**
     * Returns the raw identifier only when four things hold: the ONLINE_CONFIG_MDVER switch is on,
     * the identifier and its hash are non-empty, MD_VERSION holds at most five entries, and the
     * hash is not already there. Every other path, including exceptions, returns null.
     */
    public String getNewMdVer() {
        try {
            if (OnlineConfigUtils.getBooleanValue("ONLINE_CONFIG_MDVER", false)) {
                String mdVer = MdVerUtil.getMacAddress3(Constant.getContext());
                if (!TextUtils.isEmpty(mdVer)) {
                    String encoderMdVer = Signaturer.sha256Hex(mdVer);
                    if (!TextUtils.isEmpty(encoderMdVer)) {
                        String oldMdVersionStr = SdkCompatUtils.getSdkParam("MD_VERSION");
                        if (TextUtils.isEmpty(oldMdVersionStr)) {
                            mdVerCache.put(mdVer , encoderMdVer);
                            return mdVer;
                        }else{
                            String[] oldMdVersionList =  oldMdVersionStr.split(";");
                            // For example, "h1;h2;h3;h4;h5;h6" splits into 6 entries and stops
                            // here, while a list of five entries can still take a sixth.
                            if(oldMdVersionList.length > 5){
                                return null;
                            }else {
                                if (!oldMdVersionStr.contains(encoderMdVer)) {
                                    // The extended list is only cached here. It is persisted when
                                    // saveMdVersion is called with the same identifier.
                                    String newMdVersionStr =  oldMdVersionStr + ";" + encoderMdVer;
                                    mdVerCache.put(mdVer , newMdVersionStr);
                                    return mdVer;
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            LogManager.e(TAG, "getNewMdVerIfNeed",e);
        }
        return null;
    }
}
