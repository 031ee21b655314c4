/*
 * Wraps the train list from a parsed message result together with the scene number as summary and
 * the actions. The list is read from the map's "train_data_arr" entry through MmsParser.getList.
 * parse gives null when the result or its map is null, or when extraction throws.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.service.base.MmsParser;

import java.util.List;

public final class MmsTrain {
    private String summary;
    private List<MmsActionBean> actions;
    private List<MmsTrainBean> trains;

    public static MmsTrain parse(MmsParsedBasedResult result) {
        if (result == null || result.map == null) {
            return null;
        }
        try {
            List<MmsTrainBean> trains = MmsParser.getList(result.map, "train_data_arr", MmsTrainBean.class);
            return new MmsTrain(result.sceneNum, result.actions, trains);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private MmsTrain(String summary, List<MmsActionBean> actions, List<MmsTrainBean> trains) {
        this.summary = summary;
        this.actions = actions;
        this.trains = trains;
    }

    public List<MmsTrainBean> getTrains() {
        return trains;
    }
}
