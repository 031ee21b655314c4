/*
 * Turns a parsed message result into a phone-recharge view. It writes the result's map out as JSON
 * text with fastjson and reads it back as MmsPhoneRechargeBean, then keeps that bean with the
 * scene number as summary and with the actions list. Objects can only be made through parse, which
 * gives null when input is missing or conversion fails.
 */
package com.meizu.assistant.service.module.mms;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class MmsPhoneRecharge {
    private String summary;
    private List<MmsActionBean> actions;
    private MmsPhoneRechargeBean recharge;

    public static MmsPhoneRecharge parse(MmsParsedBasedResult result) {
        if (result == null || result.map == null) {
            return null;
        }
        try {
            String str = JSON.toJSONString(result.map);
            MmsPhoneRechargeBean phoneRechargeBean = JSON.parseObject(str, MmsPhoneRechargeBean.class);
            return new MmsPhoneRecharge(result.sceneNum, result.actions, phoneRechargeBean);

        } catch (Exception e) {
            // A failure is only printed, so the caller gets null here, the same as for a null
            // result.
            e.printStackTrace();
        }
        return null;
    }

    private MmsPhoneRecharge(String summary, List<MmsActionBean> actions, MmsPhoneRechargeBean recharge) {
        this.summary = summary;
        this.actions = actions;
        this.recharge = recharge;
    }

    public MmsPhoneRechargeBean getRecharge() {
        return recharge;
    }
}
