/*
 * Narrows a successful MmsParsedBasedResult to flight data: parseDeep keeps its scene number and
 * action list and turns the map entry under "flight_data_arr" into MmsPlaneBean objects through
 * BeanParser.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.service.base.BeanParser;
import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class MmsPlaneParsedResult {
    private String sceneNum;
    private List<MmsActionBean> actions;
    private List<MmsPlaneBean> dataBeans;

    private MmsPlaneParsedResult(String sceneNum, List<MmsActionBean> actions, List<MmsPlaneBean> dataBeans) {
        this.sceneNum = sceneNum;
        this.actions = actions;
        this.dataBeans = dataBeans;
    }

    public static MmsPlaneParsedResult parseDeep(MmsParsedBasedResult baseResult) {
        // Error results from MmsParsedBasedResult.error carry a null map, so they and a null input
        // give null rather than an empty result.
        if (baseResult == null || baseResult.map == null) {
            return null;
        }

        List<MmsPlaneBean> dataBeans = BeanParser.parseList(baseResult.map, "flight_data_arr", MmsPlaneBean.class);

        return new MmsPlaneParsedResult(baseResult.sceneNum, baseResult.actions, dataBeans);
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
