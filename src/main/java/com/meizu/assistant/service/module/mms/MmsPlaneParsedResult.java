/*
 * Builds a plane result from a generic parse result by reading the list under the map's
 * "flight_data_arr" key as MmsPlaneBean items through MmsParser.getList. The scene number and
 * action list are kept beside that list. Unlike the other typed results, it does not round-trip
 * the whole map through JSON.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.service.base.MmsParser;
import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public final class MmsPlaneParsedResult {
    private String sceneNum;
    private List<MmsActionBean> actions;
    private List<MmsPlaneBean> dataBeans;


    public static MmsPlaneParsedResult parseDeep(MmsParsedBasedResult simple) {
        // A null input or map, or any exception from the list read, yields null.
        if(simple == null || simple.map == null) return null;
        try {
            List<MmsPlaneBean> bList = MmsParser.getList(simple.map, "flight_data_arr", MmsPlaneBean.class);
            return new MmsPlaneParsedResult(simple.sceneNum, simple.actions, bList);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private MmsPlaneParsedResult(String sceneNum, List<MmsActionBean> actions, List<MmsPlaneBean> dataBeans) {
        this.sceneNum = sceneNum;
        this.actions = actions;
        this.dataBeans = dataBeans;
    }

    public String getSceneNum() {
        return sceneNum;
    }

    public List<MmsActionBean> getActions() {
        return actions;
    }

    public List<MmsPlaneBean> getDataBeans() {
        return dataBeans;
    }
}
