/*
 * Holds the outcome of parsing one incoming message: whether the parse succeeded, the sender
 * number and body, the SIM slot, whether it came from a retry, and on success the scene number,
 * action list and raw field map. When the object is built, the static table turns the first five
 * characters of the scene number into one of the TYPE_ constants. Instances come only from ok() or
 * error(). The fields are protected, so same-package readers such as
 * MmsPlaneParsedResult.parseDeep read actions, map and sceneNum directly.
 */
package com.meizu.assistant.service.module;

import android.util.ArrayMap;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;
import java.util.Map;

@BeanClass
public class MmsParsedBasedResult {
    // 其他
    public static final int TYPE_UNKNOWN = 0;

    // 机票
    public static final int TYPE_PLANE = 1;

    // 火车票
    public static final int TYPE_TRAIN = 2;

    // 酒店
    public static final int TYPE_HOTEL = 3;

    // 信用卡账单
    public static final int TYPE_CREDIT_BILL = 4;

    // 借记卡
    public static final int TYPE_BANK_DEBIT = 5;

    // 违章
    public static final int TYPE_TRAFFIC_VOILATION = 6;

    // 话费充值
    public static final int TYPE_TELEPHONE_RECHARGE = 7;

    // 缴费提醒
    public static final int TYPE_TELEPHONE_PAYMENT = 8;

    /**
     * Filled once in the static block and only read afterwards; every key is exactly five
     * characters, so only a scene-number prefix of that length can match.
     */
    private static final ArrayMap<String, Integer> codeToType = new ArrayMap<>();
    static {
        codeToType.put("05001", TYPE_PLANE);
        codeToType.put("05003", TYPE_PLANE);
        codeToType.put("05053", TYPE_PLANE);

        codeToType.put("05008", TYPE_TRAIN);
        codeToType.put("05014", TYPE_TRAIN);
        codeToType.put("05037", TYPE_TRAIN);

        codeToType.put("05015", TYPE_HOTEL);

        codeToType.put("01003", TYPE_CREDIT_BILL);

        codeToType.put("01004", TYPE_BANK_DEBIT);

        codeToType.put("17007", TYPE_TRAFFIC_VOILATION);

        codeToType.put("02004", TYPE_TELEPHONE_RECHARGE);

        codeToType.put("02002", TYPE_TELEPHONE_PAYMENT);
    }

    protected final int type;
    protected final List<MmsActionBean> actions;
    protected final Map<String, Object> map;
    protected final String phoneNum;
    protected final String body;
    protected final boolean fromRetry;
    protected final boolean success;
    protected final int slotId;
    protected final String sceneNum;

    /**
     * ok() passes the caller's scene number unchecked, so a null there throws NullPointerException
     * at the length call.
     */
    private MmsParsedBasedResult(String sceneNum, List<MmsActionBean> actions, Map<String, Object> map, String phoneNum, String body, int slotId, boolean fromRetry, boolean success) {
        // Keeps at most five characters: "0500812" gives key "05008" and TYPE_TRAIN, while a
        // shorter value such as "050" is used whole, finds no entry and gives TYPE_UNKNOWN.
        int subLen = sceneNum.length() <= 5 ? sceneNum.length() : 5;
        String key = sceneNum.substring(0, subLen);

        Integer typeInteger = codeToType.get(key);
        if (typeInteger != null) {
            this.type = typeInteger;
        } else {
            this.type = TYPE_UNKNOWN;
        }

        this.sceneNum = sceneNum;
        this.actions = actions;
        this.map = map;
        this.phoneNum = phoneNum;
        this.body = body;
        this.slotId = slotId;
        this.fromRetry = fromRetry;
        this.success = success;
    }

    public static MmsParsedBasedResult ok(String sceneNum, List<MmsActionBean> actions, Map<String, Object> map, String phoneNum, String body, int slotId, boolean fromRetry) {
        return new MmsParsedBasedResult(sceneNum, actions, map, phoneNum, body, slotId, fromRetry, true);
    }

    public static MmsParsedBasedResult error(String phoneNum, String body, int slotId, boolean fromRetry) {
        // Passes an empty scene number, which matches no five-character key, so error results
        // always have TYPE_UNKNOWN; their actions and map are null, which makes
        // MmsPlaneParsedResult.parseDeep return null for them.
        return new MmsParsedBasedResult("", null, null, phoneNum, body, slotId, fromRetry, false);
    }

    public int getType() {
        return type;
    }

    public List<MmsActionBean> getActions() {
        return actions;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getBody() {
        return body;
    }

    public int getSlotId() {
        return slotId;
    }

    public boolean isFromRetry() {
        return fromRetry;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSceneNum() {
        return sceneNum;
    }

    @Override
    public String toString() {
        return "MmsParsedBasedResult{" +
                "type=" + type +
                ", sceneNum='" + sceneNum + '\'' +
                ", actions=" + actions +
                ", map=" + map +
                ", phoneNum='" + phoneNum + '\'' +
                ", body='" + body + '\'' +
                ", slotId=" + slotId +
                ", fromRetry=" + fromRetry +
                ", success=" + success +
                '}';
    }
}
