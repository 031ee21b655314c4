/*
 * Wraps one message parse outcome: the scene number, action list and field map, plus the sender
 * number, body, SIM slot and retry flag. The type is derived once in the constructor from the
 * scene number through a fixed code table. The ok and error factories are the only ways to build
 * an instance. The typed result classes in this package read sceneNum, actions and map directly,
 * and each of them returns null when map is null, which is always true for error results.
 */
package com.meizu.assistant.service.module.mms;

import android.util.ArrayMap;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;
import java.util.Map;

@BeanClass
public final class MmsParsedBasedResult {
    /**
     * 不识别的短信
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * 飞机
     */
    public static final int TYPE_PLANE = 1;
    /**
     * 高铁，火车
     * 05008
     */
    public static final int TYPE_TRAIN = 2;
    /**
     * 酒店
     */
    public static final int TYPE_HOTEL = 3;
    /**
     * 信用卡账单
     * 01003
     */
    public static final int TYPE_CREDIT_BILL = 4;

    /**
     * 储蓄卡信息
     * 01004
     */
    public static final int TYPE_BANK_DEBIT = 5;

    /**
     * 违章信息
     * 17007
     */
    public static final int TYPE_TRAFFIC_VOILATION = 6;

    /**
     * 话费充值
     * 02004
     */
    public static final int TYPE_TELEPHONE_RECHARGE = 7;

    /**
     * 电话余额
     * 02002
     */
    public static final int TYPE_TELEPHONE_PAYMENT = 8;

    /**
     * Maps five-character scene prefixes to type constants, and several prefixes can share one
     * type. Any prefix missing here resolves to TYPE_UNKNOWN. The table is filled once in the
     * static block and is not written anywhere else in this class.
     */
    private static final ArrayMap<String, Integer> typeCodes = new ArrayMap<String, Integer>();

    static {
        // 飞机
        typeCodes.put("05001", TYPE_PLANE);
        typeCodes.put("05003", TYPE_PLANE);
        typeCodes.put("05053", TYPE_PLANE);

        // 火车
        typeCodes.put("05008",TYPE_TRAIN);
        typeCodes.put("05014",TYPE_TRAIN);
        typeCodes.put("05037",TYPE_TRAIN);
        // 酒店
        typeCodes.put("05015",TYPE_HOTEL);

        // 信用卡
        typeCodes.put("01003",TYPE_CREDIT_BILL);
        typeCodes.put("01027",TYPE_CREDIT_BILL);
        typeCodes.put("01999",TYPE_CREDIT_BILL);

        // 储蓄卡
        typeCodes.put("01004",TYPE_BANK_DEBIT);

        // 电话充值
        typeCodes.put("02004",TYPE_TELEPHONE_RECHARGE);

        // 电话余额
        typeCodes.put("02002",TYPE_TELEPHONE_PAYMENT);

        // 交通违章
        typeCodes.put("17007",TYPE_TRAFFIC_VOILATION);

    }

    protected final int type;
    protected final String sceneNum;
    protected final List<MmsActionBean> actions;
    protected final Map<String, Object> map;
    protected final String phoneNum;
    protected final String body;
    protected final int slotId;
    protected final boolean fromRetry;
    protected final boolean success;

    /**
     * Marks the result successful. sceneNum must be non-null, because the constructor calls
     * substring on it.
     */
    public static MmsParsedBasedResult ok(String sceneNum, List<MmsActionBean> actions, Map<String, Object> map,
                                          String phoneNum, String body, int slotId, boolean fromRetry) {
        return new MmsParsedBasedResult(sceneNum, actions, map, phoneNum, body, slotId, fromRetry, true);
    }

    /**
     * Actions and map are null. The empty scene number makes the type TYPE_UNKNOWN.
     */
    public static MmsParsedBasedResult error(String phoneNum, String body, int slotId, boolean fromRetry) {
        return new MmsParsedBasedResult("", null,null, phoneNum, body, slotId, fromRetry, false);
    }

    private MmsParsedBasedResult(String sceneNum, List<MmsActionBean> actions,Map<String, Object> map,
                                 String phoneNum, String body, int slotId, boolean fromRetry, boolean success) {
        // 类型由场景号的前5位决定
        String prefix = sceneNum.substring(0, sceneNum.length() > 5 ? 5 : sceneNum.length());
        // "05008123" gives the prefix "05008", which maps to TYPE_TRAIN. A shorter scene such as
        // "0500" is used whole, misses the table and gives TYPE_UNKNOWN, as does the "" that error
        // passes.
        Integer type1 = typeCodes.get(prefix);
        this.type = type1 != null ? type1 : TYPE_UNKNOWN;
        this.sceneNum = sceneNum;
        this.actions = actions;
        this.map = map;
        this.phoneNum = phoneNum;
        this.body = body;
        this.slotId = slotId;
        this.fromRetry = fromRetry;
        this.success = success;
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

    /**
     * Prints the full message body and phone number as they are, so logging this writes them out.
     */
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
