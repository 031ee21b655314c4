/*
 * Converts a generic parse result into a hotel result. The map goes through a fastjson round trip
 * into MmsHotelBean, and the scene number and action list are kept alongside.
 */
package com.meizu.assistant.service.module.mms;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class MmsHotelResult {
    private String sceneNum;
    private List<MmsActionBean> actions;
    private MmsHotelBean hotelBean;

    public static MmsHotelResult parseHotel(MmsParsedBasedResult simple) {
        // Returns null for a null input or map, and for any exception during conversion, so
        // callers must check for null.
        if(simple == null || simple.map == null) return null;

        try {
            String json = JSON.toJSONString(simple.map);
            MmsHotelBean hotel = JSON.parseObject(json, MmsHotelBean.class);
            return new MmsHotelResult(simple.sceneNum, simple.actions, hotel);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

   private MmsHotelResult(String sceneNum, List<MmsActionBean> actions, MmsHotelBean hotelBean) {
        this.sceneNum = sceneNum;
        this.actions = actions;
        this.hotelBean = hotelBean;
    }

    public MmsHotelBean getHotelBean() {
        return hotelBean;
    }
}
