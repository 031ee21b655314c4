/*
 * Singleton that sends taxi time-and-price queries. getTaxiInfo builds a JSON body from device
 * details, the stored client id, the current mpk and the option's coordinates, then posts it
 * through HttpManager.postJson. The reply reaches taxiInfoResponseHandler, which parses it with
 * JsonResponseParser.parseTaxiInfo and passes state and TaxiInfo to the listener. The listener is
 * read when the reply arrives, not when the query starts, so replacing or clearing it in between
 * changes who receives the result.
 */
package com.baidu.map.mecp.trip;

import android.os.Build;

import com.baidu.map.mecp.http.HttpClient;
import com.baidu.map.mecp.http.HttpManager;
import com.baidu.map.mecp.identity.MecpPreferences;
import com.baidu.map.mecp.trip.listener.OnGetTaxiInfoListener;
import com.baidu.map.mecp.trip.model.TaxiInfo;
import com.baidu.map.mecp.trip.model.TaxiInfoOption;
import com.baidu.map.mecp.util.AppConstants;
import com.baidu.map.mecp.util.JsonResponseParser;
import com.baidu.map.mecp.util.Log2;
import com.baidu.map.mecp.util.MecpHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 在线出行查询能力的接口类
 */
public class TripApi {

    /**
     * Place type of a building in a location semantic reply.
     */
    public enum PlaceType {
        UNKNOWN, HOME, COMPANY;

        /**
         * Maps by ordinal: 1 gives HOME and 2 gives COMPANY. Zero, negatives and values from 3
         * upward give UNKNOWN, so valueOf(5) is UNKNOWN.
         */
        public static PlaceType valueOf(int type) {
            return type > 0 && type < values().length ? values()[type] : UNKNOWN;
        }
    }

    private static class Holder {
        private static final TripApi INSTANCE = new TripApi();
    }

    /**
     * Package-private and read only in the response handler; while it is null, results are
     * dropped.
     */
    OnGetTaxiInfoListener taxiInfoListener;

    private TripApi() {
    }

    public static TripApi getInstance() {
        return Holder.INSTANCE;
    }

    public void setOnGetTaxiInfoListener(OnGetTaxiInfoListener taxiInfoListener) {
        this.taxiInfoListener = taxiInfoListener;
    }

    /**
     * 查询打车时长与价格，结果由OnGetTaxiInfoListener返回
     */
    public boolean getTaxiInfo(TaxiInfoOption option) {
        // Returns false only when building the body or starting the post throws. true does not
        // mean the query succeeded; the outcome arrives through the listener.
        try {
            JSONObject jsonObject = new JSONObject();
            // 设备信息
            jsonObject.put("oem", "oemvendor"); // 硬件厂商
            jsonObject.put("mb", Build.PRODUCT); // 手机型号信息
            jsonObject.put("os", "android" + Build.VERSION.RELEASE); // 系统版本
            jsonObject.put("cuid", MecpPreferences.getInstance().getCuid());
            jsonObject.put("sdkVer", "1.2.27");
            jsonObject.put("mpk", AppConstants.mpk);
            jsonObject.put("ndid", MecpHelper.getNdid());
            // Coordinates are sent as strings, so 39.9 becomes "39.9" and an unset option sends
            // "0.0". A null option throws here, and getTaxiInfo returns false.
            jsonObject.put("fromLatitude", String.valueOf(option.fromLatitude));
            jsonObject.put("fromLongitude", String.valueOf(option.fromLongitude));
            jsonObject.put("toLatitude", String.valueOf(option.toLatitude));
            jsonObject.put("toLongitude", String.valueOf(option.toLongitude));
            HttpManager.postJson("https://newclient.map.baidu.com/client/infopass/infopass/mecp",
                    "getTaxiInfo", jsonObject, taxiInfoResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Field initializers run in the private constructor, so this handler already exists by the
     * time getTaxiInfo can be called.
     */
    private HttpClient.ProtoResultCallback taxiInfoResponseHandler = new HttpClient.ProtoResultCallback() {

        @Override
        public void onFailed(HttpClient.HttpStateError error) {
            if (taxiInfoListener != null) {
                // Any HTTP failure is reported as state 1 with a null TaxiInfo.
                taxiInfoListener.onGetTaxiInfoResult(1, null);
            }
        }

        @Override
        public void onSuccess(String responseInfo) {
            Log2.log(responseInfo);
            // The reply is parsed even when no listener is set; state and TaxiInfo come from the
            // "state" and "taxiinfo" entries.
            HashMap<String, Object> resultMap = JsonResponseParser.parseTaxiInfo(responseInfo);
            if (taxiInfoListener != null) {
                taxiInfoListener.onGetTaxiInfoResult((Integer) resultMap.get("state"),
                        (TaxiInfo) resultMap.get("taxiinfo"));
            }
        }
    };
}
