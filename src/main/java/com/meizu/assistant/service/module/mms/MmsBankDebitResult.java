/*
 * Converts a generic parse result into a typed debit card result. The field map is written to JSON
 * with fastjson and read back as MmsBankDebitBean, so the map keys must match the bean's fields or
 * setters.
 */
package com.meizu.assistant.service.module.mms;

import com.alibaba.fastjson.JSON;

public final class MmsBankDebitResult {
    private String sceneNum;
    private MmsBankDebitBean bankDebitBean;

    public static MmsBankDebitResult parseBankDebit(MmsParsedBasedResult simple) {
        // A null input, a null map or any exception during conversion all end in null, and only
        // the scene number is kept beside the bean.
        if(simple == null || simple.map == null) return null;

        try {
            String json = JSON.toJSONString(simple.map);
            MmsBankDebitBean bankDebitBean = JSON.parseObject(json, MmsBankDebitBean.class);
            return new MmsBankDebitResult(simple.sceneNum, bankDebitBean);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private MmsBankDebitResult(String sceneNum, MmsBankDebitBean bankDebitBean) {
        this.sceneNum = sceneNum;
        this.bankDebitBean = bankDebitBean;
    }

    public MmsBankDebitBean getBankDebitBean() {
        return bankDebitBean;
    }
}
