/*
 * Converts a generic parse result into a credit bill result by writing its map to JSON with
 * fastjson and reading it back as MmsCreditBillBean, whose string setters then parse the amounts.
 * The scene number and the action list are kept as given.
 */
package com.meizu.assistant.service.module.mms;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class MmsCreditBillResult {
    private String sceneNum;
    private List<MmsActionBean> actions;
    private MmsCreditBillBean creditBillBean;

    public static MmsCreditBillResult parseCreditBill(MmsParsedBasedResult simple) {
        // A null input or map, or any exception while converting, gives null.
        if(simple == null || simple.map == null) return null;

        try {
            String json = JSON.toJSONString(simple.map);
            MmsCreditBillBean bill = JSON.parseObject(json, MmsCreditBillBean.class);

            return new MmsCreditBillResult(simple.sceneNum, simple.actions, bill);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private MmsCreditBillResult(String sceneNum, List<MmsActionBean> actions, MmsCreditBillBean creditBillBean) {
        this.sceneNum = sceneNum;
        this.actions = actions;
        this.creditBillBean = creditBillBean;
    }

    public MmsCreditBillBean getCreditBillBean() {
        return creditBillBean;
    }
}
