/*
 * Wraps two online lookups of the XiaoYuan SDK: flights by a query and a date, and trains between
 * two cities on a date. Each lookup initialises the SDK first, then converts the SDK's callback
 * payload into beans with fastjson. The result goes to a single-method callback. When the payload
 * has the wrong shape or cannot be parsed, the callback receives null.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.util.Log;

import cn.com.xy.sms.util.SdkCallBack;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.service.module.mms.MmsPlaneOnlineBean;
import com.meizu.assistant.service.module.mms.MmsTrainOnlineBean;
import com.meizu.assistant.service.util.XiaoYuanSdkUtil;

import java.util.List;

import org.json.JSONObject;

public class MmsRealInfoQuerier {
    /**
     * Runs before every query, and any Error from initialisation is swallowed inside
     * MmsParser.initSdk.
     */
    private static void initSdk(Application a) {
        MmsParser.initSdk(a);
    }

    public interface PlaneInfoCallback {
        void onPlaneInfo(List<MmsPlaneOnlineBean> planes);
    }

    public interface TrainInfoCallback {
        void onTrainInfo(MmsTrainOnlineBean train);
    }

    public static void queryPlaneInfo(Application a, String query, String date, final PlaneInfoCallback callback) {
        initSdk(a);

        XiaoYuanSdkUtil.queryFlight(query, date, null, new SdkCallBack() {
            @Override
            public void execute(Object... object) {
                // Only an array of exactly two elements, with a JSON array string at index 1, is
                // parsed. A parse failure also passes null to the callback.
                if (object != null && object.length == 2 && object[1] instanceof String) {
                    String planeStr = (String) object[1];
                    List<MmsPlaneOnlineBean> planes = null;
                    try {
                        planes = JSON.parseArray(planeStr, MmsPlaneOnlineBean.class);
                    } catch (Exception e) {
                        Log.w("MmsRealInfoQuerier", "", e);
                    }
                    callback.onPlaneInfo(planes);
                } else {
                    callback.onPlaneInfo(null);
                }
            }
        });
    }

    public static void queryTrainInfo(Application a, String fromCity, String toCity, String date, final TrainInfoCallback callback) {
        initSdk(a);

        // The train lookup goes through queryFlightForDay. It needs at least two elements, with a
        // JSONObject at index 1, which is converted to text for fastjson.
        XiaoYuanSdkUtil.queryFlightForDay(fromCity, toCity, date, new SdkCallBack() {
            @Override
            public void execute(Object... object) {
                if (object != null && object.length >= 2 && object[1] instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) object[1];
                    MmsTrainOnlineBean trainInfo = null;
                    try {
                        trainInfo = JSON.parseObject(jsonObj.toString(), MmsTrainOnlineBean.class);
                    } catch (Exception e) {
                        Log.w("MmsRealInfoQuerier", "", e);
                    }
                    callback.onTrainInfo(trainInfo);
                } else {
                    callback.onTrainInfo(null);
                }
            }
        });
    }
}
