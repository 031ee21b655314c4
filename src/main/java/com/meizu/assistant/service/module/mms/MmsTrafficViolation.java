/*
 * Builds a traffic-violation view from a parsed message result. The result's map is patched,
 * written out as JSON with fastjson, bound to MmsTrafficViolationBean and then wrapped with the
 * scene number and the actions. parse gives null when input is missing or any step of the
 * conversion throws.
 */
package com.meizu.assistant.service.module.mms;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class MmsTrafficViolation {
    private String summary;
    private List<MmsActionBean> actions;
    private MmsTrafficViolationBean trafficViolation;

    public static MmsTrafficViolation parse(MmsParsedBasedResult result) {
        if (result == null || result.map == null) {
            return null;
        }
        try {
            // Fall back to the key spelled with a trailing space
            if (result.map.get("detail_break") == null) {
                // This writes into result.map itself, so the caller's map also gains a
                // "detail_break" entry; if neither spelling is present, the key is stored with a
                // null value.
                result.map.put("detail_break", result.map.get("detail_break "));
            }
            String str = JSON.toJSONString(result.map);
            MmsTrafficViolationBean bean = JSON.parseObject(str, MmsTrafficViolationBean.class);
            return new MmsTrafficViolation(result.sceneNum, result.actions, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private MmsTrafficViolation(String summary, List<MmsActionBean> actions, MmsTrafficViolationBean trafficViolation) {
        this.summary = summary;
        this.actions = actions;
        this.trafficViolation = trafficViolation;
    }

    public MmsTrafficViolationBean getTrafficViolation() {
        return trafficViolation;
    }
}
