/*
 * Static helpers that put the SDK's parameter store, network and class-loading checks, host action
 * handler, DAOs and parse managers behind one call each. Parameters go through getSdkParam and
 * setSdkParam, and getRsaPrivateKey, getUiVersion and getDeviceKey build on them. Public-number
 * lookups chain queryPublicNumInfo into getPublicNumRid, and the message and cache helpers forward
 * to the host's handler or the SDK's managers. The class keeps no state of its own: the only value
 * it writes is the device key, and that goes into the SDK's parameter store.
 */
package com.xy.bizport.util;

import android.provider.Settings;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.action.AbsSdkDoAction;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.util.ParseRichBubbleManager;
import cn.com.xy.sms.util.ParseSummaryManager;

import com.xy.bizport.db.dao.PublicInfoDao;
import com.xy.bizport.db.dao.PublicNumberDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * What the public-number service reads from the SDK around it: the host's settings (app key, RSA
 * key, network switch), the SDK's stored parameters and the device's identifiers.
 */
public class SdkCompatUtils {

    /**
     * Reads through the context held by Constant; getUiVersion and getDeviceKey allow for the
     * result being null or empty when nothing is stored.
     */
    public static String getSdkParam(String key) {
        return SysParamEntityManager.getStringParam(Constant.getContext(), key);
    }

    /**
     * Takes no context argument; getDeviceKey uses it to keep the key it generates.
     */
    public static void setSdkParam(String key, String value) {
        SysParamEntityManager.setParam(key, value);
    }

    /** The host's app key, given to ParseManager.initSdk. */
    public static String getAppKey() {
        return SysParamEntityManager.getShortChannel();
    }

    /** The host's RSA private key (init parameter RSAPRVKEY, Base64 PKCS#8). */
    public static String getRsaPrivateKey() {
        return getSdkParam("RSAPRVKEY");
    }

    /**
     * A null key and an empty key both count as having no key.
     */
    public static boolean hasRsaPrivateKey() {
        return !TextUtils.isEmpty(getRsaPrivateKey());
    }

    /** The host lets the SDK go online ("smartsms_enhance"). */
    public static boolean isNetEnhanced() {
        return NetUtil.isEnhance();
    }

    /** The SDK may go online now: the host allows it and the device has a connected network. */
    public static boolean checkNetAccessible(int netType) {
        return NetUtil.checkOnlineNetWork(null);
    }

    /** The parse engine's classes can be loaded (the engine of engineVer 2). */
    public static boolean isMultiDexLoadable() {
        return DexUtil.loadClassWithName("cn.com.xy.sms.sdk.Iservice.STParser") != null;
    }

    /** The version of the SDK's UI part, as stored by its set-up; "" when none is stored. */
    public static String getUiVersion() {
        String version = getSdkParam("UI_VERSION");
        // Turning null into "" lets callers compare or concatenate the version without a null
        // check.
        return version == null ? "" : version;
    }

    /** An id of this installation, made once and stored with the SDK's parameters. */
    public static String getDeviceKey() {
        String key = getSdkParam("DEVICE_KEY");
        // An empty stored value is treated like a missing one, so a new key is made for it too.
        if (TextUtils.isEmpty(key)) {
            // A random UUID string has 36 characters with four dashes, so removing them leaves 32
            // hex digits; storing it at once makes every later call return this same key.
            key = UUID.randomUUID().toString().replace("-", "");
            setSdkParam("DEVICE_KEY", key);
        }
        return key;
    }

    public static String getPidOrDeviceId() {
        // Gives exactly the device key, so both names yield one value.
        return getDeviceKey();
    }

    /** This install's id, as the SDK's token requests send it. */
    public static String getXid() {
        return DuoquUtils.getXid();
    }

    /** The SDK of engineVer 2 (whose updater takes a file name and a folder). */
    public static boolean isNewVersion() {
        // Decided by the same class-load test as isMultiDexLoadable.
        return isMultiDexLoadable();
    }

    /** Turns the SDK's debug log on. */
    public static void enableOpenLog() {
        LogManager.debug = true;
    }

    /** The rid of a number's stored public info, null without one. */
    public static String getPublicNumRid(String num, String sign, String areaCode) {
        JSONObject info = queryPublicNumInfo(num, sign, areaCode);
        // When no tb_public_info row exists, the info is the number row, so the rid comes from
        // that row; a missing rid gives null, not "".
        return info == null ? null : info.optString("rid", null);
    }

    /** MD5 of the first SIM's ICCID as the host reports it; "" without one. */
    public static String getIccidSign() {
        AbsSdkDoAction action = DuoquUtils.getSdkDoAction();
        // Without a host action handler the ICCID counts as absent, and the sign is "".
        String iccid = action == null ? null : action.getIccidBySimIndex(0);
        return TextUtils.isEmpty(iccid) ? "" : CommonUtils.md5(iccid);
    }

    /** MD5 of the device's ANDROID_ID; "" without one. */
    public static String getAndroidIdSign() {
        String androidId = Settings.Secure.getString(Constant.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "" : CommonUtils.md5(androidId);
    }

    /**
     * A message's signatures ("【A】;【B】") in one form whatever their order: trimmed, empty ones
     * dropped, sorted and joined with ";". "" for none.
     */
    public static String signSemicolonList(String signs) {
        if (TextUtils.isEmpty(signs)) {
            return "";
        }
        List<String> list = new ArrayList<>();
        // Example: " 【B】;【A】;;【B】" splits into " 【B】", "【A】", "" and "【B】"; trimming it, dropping
        // the empty part and keeping duplicates once leaves [【B】, 【A】], and sorting gives
        // "【A】;【B】".
        for (String sign : signs.split(";")) {
            if (!TextUtils.isEmpty(sign.trim()) && !list.contains(sign.trim())) {
                list.add(sign.trim());
            }
        }
        Collections.sort(list);
        return TextUtils.join(";", list);
    }

    /**
     * The stored public info of a number in an area: its tb_public_info row (pubId, rid, name...)
     * or, without one, its tb_public_num_info row; null when the number has none. The stored number
     * rows carry no signature, so sign does not narrow the choice.
     */
    public static JSONObject queryPublicNumInfo(String num, String sign, String areaCode) {
        // areaCode matches by substring: the pattern "%GD%" takes any row whose areaCode contains
        // GD, and a row containing CN matches every area; only the first row the DAO returns is
        // used.
        JSONObject number = PublicNumberDao.getInstance().queryFirst(
                "num=? AND (areaCode LIKE ? OR areaCode LIKE '%CN%')", num, "%" + areaCode + "%");
        if (number == null) {
            return null;
        }
        // A number row without pubId searches for pubId "", because optString gives "" for a
        // missing key.
        JSONObject info = PublicInfoDao.getInstance().queryFirst("pubId=?", number.optString("pubId"));
        return info != null ? info : number;
    }

    /**
     * The ids of the host's received messages from num whose text is content (the host's
     * getReceiveMsgByReceiveTime, up to its 50 latest messages of the number).
     */
    public static List<String> getMsgIdsByNum(String num, String content) {
        // The list is never null: it stays empty when there is no handler or there are no
        // messages.
        List<String> ids = new ArrayList<>();
        AbsSdkDoAction action = DuoquUtils.getSdkDoAction();
        // The time range runs from 0 to now, so only the count of 50 limits how far back it looks.
        List<JSONObject> messages = action == null ? null
                : action.getReceiveMsgByReceiveTime(num, 0L, System.currentTimeMillis(), 50);
        if (messages != null) {
            for (JSONObject message : messages) {
                // optString never returns null, so a null content matches no message; null entries
                // are skipped.
                if (message != null && TextUtils.equals(content, message.optString("msg"))) {
                    ids.add(message.optString("msgId"));
                }
            }
        }
        return ids;
    }

    /**
     * The bubble UI and its data cache are not part of this build, so there is no cached bubble
     * of the message to drop.
     */
    public static void clearUIBubbleDataCache(String num, String msgId, long msgTime) {
    }

    /**
     * The bubble parse results and their caches are not part of this build, so a message has no
     * cached result to drop or to answer from.
     */
    public static void clearParseCache() {
    }

    public static void clearBubbleDataCache(String num, String msgId, long msgTime) {
        // Drops the entry by number and message id; msgTime takes no part.
        ParseRichBubbleManager.deleteBubbleDataFromCache(num, msgId);
    }

    /** The message's bubble, parsed again and stored (ParseRichBubbleManager); null when none. */
    public static JSONObject queryBubbleData(String msgId, String num, String content, String smsCenterNum, long msgTime,
            Map<String, String> extend) {
        try {
            return ParseRichBubbleManager.queryBubbleDataFromApi(msgId, num, content, smsCenterNum, msgTime, extend);
        } catch (Exception e) {
            LogManager.e("SdkCompatUtils", "queryBubbleData", e);
            return null;
        }
    }

    /** Drops the message's cached summary (ParseSummaryManager). */
    public static void clearSummaryCache(String msgId, long msgTime) {
        ParseSummaryManager.clearSummaryCache(msgId, msgTime);
    }
}
