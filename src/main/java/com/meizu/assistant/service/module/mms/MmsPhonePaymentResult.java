/*
 * Converts a generic parse result into a phone payment result through a fastjson round trip of its
 * map into MmsPhonePaymentBean. The scene number and action list are kept as given.
 */
package com.meizu.assistant.service.module.mms;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class MmsPhonePaymentResult {
    private String sceneNum;
    private List<MmsActionBean> actions;
    private MmsPhonePaymentBean phonePaymentBean;

    public static MmsPhonePaymentResult parsePhonePayment(MmsParsedBasedResult simple) {
        // A null input or map, or any exception during conversion, yields null. slotId and
        // cardImsi keep their defaults unless the map carries matching keys.
        if(simple == null || simple.map == null) return null;

        try {
            String json = JSON.toJSONString(simple.map);
            MmsPhonePaymentBean bean = JSON.parseObject(json, MmsPhonePaymentBean.class);
            return new MmsPhonePaymentResult(simple.sceneNum, simple.actions, bean);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

   private MmsPhonePaymentResult(String sceneNum, List<MmsActionBean> actions, MmsPhonePaymentBean bean) {
        this.sceneNum = sceneNum;
        this.actions = actions;
        this.phonePaymentBean = bean;
    }

    public MmsPhonePaymentBean getPhonePaymentBean() {
        return phonePaymentBean;
    }

}
