/*
 * Converts JSON response strings from the map service into the SDK's model objects and plain
 * result maps. Each public static method parses one response shape on its own. It reads the
 * top-level flag, and usually msgcode, treats 0 as success, then walks the response object with
 * opt getters so that missing keys fall back to defaults. Most failures show up in the return
 * value rather than as thrown exceptions: a model object carrying only a status, a state entry in
 * a map, an empty collection, or null, depending on the method. No state is shared between calls,
 * and mergeLocationSemantics is called only from parseLocationSemantics.
 */
package com.baidu.map.mecp.util;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.map.mecp.addridentify.AddrResult;
import com.baidu.map.mecp.route.model.TrafficFeedInfo;
import com.baidu.map.mecp.route.model.TrafficRestrictionInfo;
import com.baidu.map.mecp.search.model.IndoorSearchPoi;
import com.baidu.map.mecp.trip.TripApi;
import com.baidu.map.mecp.trip.model.BusStation;
import com.baidu.map.mecp.trip.model.CommuteTime;
import com.baidu.map.mecp.trip.model.LimitCarnoInfo;
import com.baidu.map.mecp.trip.model.LocationSemantic;
import com.baidu.map.mecp.trip.model.ResidentCity;
import com.baidu.map.mecp.trip.model.TaxiInfo;
import com.baidu.map.mecp.trip.model.Ticket;
import com.baidu.map.mecp.trip.model.TripState;
import com.baidu.map.mecp.trip.model.UserPortrait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static parse methods; it declares no fields and keeps nothing between calls.
 */
public class JsonResponseParser {

    /**
     * 解析用户画像
     */
    public static UserPortrait parseUserPortrait(String szJson){
        // Status-only portraits, built with the no-arg constructor, are returned for a non-zero
        // flag and after a JSONException. Only the full constructor call at the end sets status 0.
        // Every value not present in the response keeps the zero or empty default declared below,
        // so a response with no sub-objects still yields a portrait of zeros and empty lists.
        UserPortrait userPortrait = null;
        // Starts at -1 so that input that cannot be parsed at all, where the flag is never read,
        // is reported as -1 by the fallback at the end.
        int nStatus = -1;
        try{
            JSONObject jResult = new JSONObject(szJson);
            nStatus = jResult.optInt("flag");
            // A non-zero flag returns at once with that flag as status; for example, flag 3 gives
            // a portrait whose only set value is status 3.
            if (nStatus != 0){
                String szError = jResult.optString("msg");
                Log2.log(szError);
                userPortrait = new UserPortrait();
                userPortrait.setStatus(nStatus);
                return userPortrait;
            }
            JSONObject response = jResult.optJSONObject("response");
            // An absent response is replaced with an empty object so the opt lookups below return
            // null instead of failing, and the method then produces an all-default portrait with
            // status 0.
            if (response == null) {
                response = new JSONObject();
            }
            JSONObject erised = response.optJSONObject("erised");
            JSONObject mlr = response.optJSONObject("mlr");
            JSONObject commute = response.optJSONObject("commute");
            JSONObject residence = response.optJSONObject("residence");
            JSONObject travel = response.optJSONObject("travel");

            //commute：通勤
            double dbHomeLat = 0;
            double dbHomeLon = 0;
            int nHomeWeight = 0;
            String szHomeReal = "";
            double dbCompLat = 0;
            double dbCompLon = 0;
            double dbResHLon = 0;
            double dbResHLat = 0;
            double dbResCLat = 0;
            double dbResCLon = 0;
            int nCompWeight = 0;
            String szCompReal = "";
            String szResHome = "";
            String szResComp = "";
            List<CommuteTime> tHome = new ArrayList<>();
            List<CommuteTime> tComp = new ArrayList<>();
            List<ResidentCity> residentCity = new ArrayList<>();
            int nCoTime = 0;
            int nCoWeight = 0;

            // Travel-mode value and weight pairs filled from travel.travelpref; each mode stays 0
            // and 0 when its object is absent.
            int nBusWay = 0;
            int nBusWayWeight = 0;
            int nBikeWay = 0;
            int nBikeWayWeight = 0;
            int nDriveWay = 0;
            int nDriveWayWeight = 0;
            int nTaxi = 0;
            int nTaxiWeight = 0;
            int nSubway = 0;
            int nSubwayWeight = 0;
            int nWalk = 0;
            int nWalkWeight = 0;

            //entity:个人信息
            if (erised != null){
                String gender;
                int nGenderWeight;
                JSONObject gender_j = erised.optJSONObject("性别");
                if (gender_j != null){
                    gender = gender_j.optString("value");
                    nGenderWeight = gender_j.optInt("weight");
                }
                JSONObject age_j = erised.optJSONObject("年龄");
                String age;
                int nAgeWeight;
                if (age_j != null){
                    age = age_j.optString("value");
                    nAgeWeight = age_j.optInt("weight");
                }
                JSONObject age_point_j = erised.optJSONObject("年龄点");
                String age_point;
                int nAgePointWeight;
                if (age_point_j != null){
                    age_point = age_point_j.optString("value");
                    nAgePointWeight = age_point_j.optInt("weight");
                }
                JSONObject life_stage_j = erised.optJSONObject("人生阶段");
                String life_stage;
                int nLifeWeight;
                if (life_stage_j != null){
                    life_stage = life_stage_j.optString("value");
                    nLifeWeight = life_stage_j.optInt("weight");
                }
                JSONObject assets_j = erised.optJSONObject("资产状况");
                String assets;
                int assetsWeight;
                if (assets_j != null){
                    assets = assets_j.optString("value");
                    assetsWeight = assets_j.optInt("weight");
                }
                JSONObject industry_j = erised.optJSONObject("所在行业");
                String industry;
                int nIndustryWeight;
                if (industry_j != null){
                    industry = industry_j.optString("value");
                    nIndustryWeight = industry_j.optInt("weight");
                }

                JSONObject edu_j = erised.optJSONObject("教育水平");
                String edu;
                int edu_weight;
                if (edu_j != null){
                    edu = edu_j.optString("value");
                    edu_weight = edu_j.optInt("weight");
                }

                JSONObject consumption_j = erised.optJSONObject("消费水平");
                String consumption;
                int nConWeight;
                if (consumption_j != null){
                    consumption = consumption_j.optString("value");
                    nConWeight = consumption_j.optInt("weight");
                }
            }

            // The commute time and its weight come from response.co, not from the commute section,
            // under the keys t and w.
            JSONObject co = response.optJSONObject("co");
            if (co != null){
                nCoTime = co.optInt("t");
                nCoWeight = co.optInt("w");
            }

            //mlr:常驻区域
            if (mlr != null){
                // Home and company positions arrive as Mercator x and y strings;
                // MecpHelper.mercatorToLonLat converts them, and its result is read through the
                // longitude and latitude keys, while the weight comes from w.
                JSONObject home_j = mlr.optJSONObject("home");
                JSONObject comp_j = mlr.optJSONObject("comp");
                double x,y;
                if (home_j != null){
                    x = Double.parseDouble(home_j.optString("x"));
                    y = Double.parseDouble(home_j.optString("y"));
                    HashMap<String, Double> homeLonLat = MecpHelper.mercatorToLonLat(x,y);
                    dbHomeLon = homeLonLat.get("longitude");
                    dbHomeLat = homeLonLat.get("latitude");
                    nHomeWeight = home_j.optInt("w");
                }
                if (comp_j != null){
                    x = Double.parseDouble(comp_j.optString("x"));
                    y = Double.parseDouble(comp_j.optString("y"));
                    HashMap<String, Double> compLonLat = MecpHelper.mercatorToLonLat(x,y);
                    dbCompLon = compLonLat.get("longitude");
                    dbCompLat = compLonLat.get("latitude");
                    nCompWeight = comp_j.optInt("w");
                }
            }

            //Commute --> 通勤
            JSONArray commute_comp;
            JSONArray commute_home;
            // Holds the idx of the bucket currently being read; it is shared by both loops and
            // only feeds each CommuteTime.
            int t_idx = 0;
            if (commute != null){
                commute_comp = commute.optJSONArray("comp");
                if (commute_comp != null){
                    for (int i=0; i<commute_comp.length(); i++){
                        JSONObject commute_comp_i = commute_comp.optJSONObject(i);
                        int t_weight = commute_comp_i.optInt("w");
                        t_idx = commute_comp_i.optInt("idx");
                        // The bucket index becomes a multiple of 15: idx 0 gives 15, idx 3 gives
                        // (3+1)*15 = 60, and the entry keeps its weight w. Entries are added in
                        // array order.
                        tComp.add(new CommuteTime((t_idx+1)*15, t_weight));
                    }
                }
                commute_home = commute.optJSONArray("home");
                if (commute_home != null){
                    for (int i=0; i<commute_home.length(); i++){
                        JSONObject commute_home_i = commute_home.optJSONObject(i);
                        int t_weight = commute_home_i.optInt("w");
                        t_idx = commute_home_i.optInt("idx");
                        // Same mapping for the home list, so idx 1 with w 40 becomes
                        // CommuteTime(30, 40).
                        tHome.add(new CommuteTime((t_idx+1)*15, t_weight));
                    }
                }
            }

            //residence:常住地
            if (residence != null){
                // Residence home and company use the same Mercator conversion as the mlr section,
                // and also keep the place name.
                JSONObject resi_home = residence.optJSONObject("home");
                JSONObject resi_comp = residence.optJSONObject("comp");
                double x,y;
                if (resi_home != null){
                    x = Double.parseDouble(resi_home.optString("x"));
                    y = Double.parseDouble(resi_home.optString("y"));
                    HashMap<String, Double> residHomeLonLat = MecpHelper.mercatorToLonLat(x,y);
                    dbResHLon = residHomeLonLat.get("longitude");
                    dbResHLat = residHomeLonLat.get("latitude");
                    szResHome = resi_home.optString("name");
                }
                if (resi_comp != null){
                    x = Double.parseDouble(resi_comp.optString("x"));
                    y = Double.parseDouble(resi_comp.optString("y"));
                    HashMap<String, Double> residCompLonLat = MecpHelper.mercatorToLonLat(x,y);
                    dbResCLon = residCompLonLat.get("longitude");
                    dbResCLat = residCompLonLat.get("latitude");
                    szResComp = resi_comp.optString("name");
                }
                JSONArray cityList = residence.optJSONArray("city_list");
                if (cityList != null){
                    for (int i=0; i<cityList.length(); i++){
                        // getJSONObject throws JSONException for a non-object entry. That abandons
                        // the whole portrait: the catch leaves userPortrait null, and the fallback
                        // returns a status-only portrait carrying the flag already read, which is
                        // 0 at this point.
                        JSONObject cityItem = cityList.getJSONObject(i);
                        int cityCode = cityItem.optInt("city_code");
                        int cityWt = cityItem.optInt("weight");
                        String cityName = cityItem.optString("city_name");
                        // Each city keeps its code, weight and name in list order; duplicate
                        // cities are kept as separate entries.
                        ResidentCity rc = new ResidentCity(cityCode, cityWt, cityName);
                        residentCity.add(rc);
                    }
                }
            }

            // Travel preferences sit one level deeper, under travel.travelpref; if either level is
            // missing, every mode value stays 0.
            JSONObject travelpref = travel != null ? travel.optJSONObject("travelpref") : null;
            if (travelpref != null){
                JSONObject busWay = travelpref.optJSONObject("bus");
                JSONObject bikeWay = travelpref.optJSONObject("bike");
                JSONObject driveWay = travelpref.optJSONObject("drive");
                JSONObject taxi = travelpref.optJSONObject("taxi");
                JSONObject subway = travelpref.optJSONObject("subway");
                JSONObject walk = travelpref.optJSONObject("walk");

                if (busWay != null){
                    nBusWay = busWay.optInt("value");
                    nBusWayWeight = busWay.optInt("weight");
                }
                if (bikeWay != null){
                    nBikeWay = bikeWay.optInt("value");
                    nBikeWayWeight = bikeWay.optInt("weight");
                }
                if (driveWay != null){
                    nDriveWay = driveWay.optInt("value");
                    nDriveWayWeight = driveWay.optInt("weight");
                }
                if (taxi != null){
                    nTaxi = taxi.optInt("value");
                    nTaxiWeight = taxi.optInt("weight");
                }
                if (subway != null){
                    nSubway = subway.optInt("value");
                    nSubwayWeight = subway.optInt("weight");
                }
                if (walk != null){
                    nWalk = walk.optInt("value");
                    nWalkWeight = walk.optInt("weight");
                }
            }
            // The leading 0 is the success status. The argument order must match the UserPortrait
            // constructor exactly, because many neighbouring parameters share a type and a swap
            // would still compile.
            userPortrait = new UserPortrait(0, nCoTime, nCoWeight, dbHomeLon, dbHomeLat, nHomeWeight,
			        dbCompLon, dbCompLat, nCompWeight, tHome, tComp, dbResHLon, dbResHLat, szResHome,
			        dbResCLon, dbResCLat, szResComp, residentCity, nBusWay, nBikeWay, nDriveWay,
			        nTaxi, nSubway, nWalk, nBusWayWeight, nBikeWayWeight, nDriveWayWeight, nTaxiWeight,
			        nSubwayWeight, nWalkWeight);
        } catch (JSONException e) {
            // Only JSONException is caught here; userPortrait stays null and is replaced just
            // below.
            e.printStackTrace();
            Log.e("mecp", "mecp userportrait json error");
        }
        // Fallback for the exception path: a status-only portrait holding the flag if it was read,
        // otherwise -1.
        if(userPortrait == null) {
            userPortrait = new UserPortrait();
            userPortrait.setStatus(nStatus);
        }
        return userPortrait;
    }

    /**
     * 解析限行信息
     * @param jsonArray 限行信息的JSON字符串
     * @param type response中限行数组的键名
     */
    public static List<TrafficRestrictionInfo> parseTrafficRestrictions( String jsonArray, String type) {
        // Returns null when flag or msgcode is non-zero, and a possibly empty list otherwise. The
        // array is looked up under the caller-supplied key type, so a missing array yields an
        // empty list.
        List<TrafficRestrictionInfo> tempLimitList = new ArrayList<>();
        try {
            JSONObject jsonData = new JSONObject(jsonArray);
            int status = jsonData.optInt("flag");
            int msgCode = jsonData.optInt("msgcode");
            if (status == 0 && msgCode == 0) {
                JSONObject resultObj = jsonData.optJSONObject("response");
                JSONArray jsonArrayPay = resultObj.optJSONArray(type);
                if (jsonArrayPay != null) {
                    for (int i = 0; i < jsonArrayPay.length(); i++) {
                        JSONObject objTrafficRestriction = jsonArrayPay.optJSONObject(i);
                        // Non-object entries are skipped rather than failing the whole list.
                        if (objTrafficRestriction != null) {
                            int cityId = objTrafficRestriction.optInt("cityId");
                            String cityName = objTrafficRestriction.optString("cityName");
                            // limitData
                            JSONArray jsonArrayLimitData = objTrafficRestriction.optJSONArray("limitData");
                            // A city with no limitData array still gets an entry, with an empty
                            // non-null limit list.
                            List<TrafficRestrictionInfo.LimitData> limitDatas = new ArrayList<>();
                            if (jsonArrayLimitData != null) {
                                for (int j = 0; j < jsonArrayLimitData.length(); j++) {
                                    JSONObject objLimitData = jsonArrayLimitData.optJSONObject(j);
                                    if (objLimitData != null) {
                                        String date = objLimitData.optString("date");
                                        String rule = objLimitData.optString("rule");
                                        String area = objLimitData.optString("area");
                                        // date, rule and area are kept as the raw strings from
                                        // JSON, in array order.
                                        TrafficRestrictionInfo.LimitData limitData =
                                                new TrafficRestrictionInfo.LimitData(date, rule, area);
                                        limitDatas.add(limitData);
                                    }
                                }
                            }
                            TrafficRestrictionInfo trafficRestrictionInfo =
                                    new TrafficRestrictionInfo(cityId, cityName, limitDatas);
                            tempLimitList.add(trafficRestrictionInfo);
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // The catch covers every Exception, so any failure during parsing discards the partly
            // built list and returns null, the same result as an error flag.
            e.printStackTrace();
            return null;
        }
        return tempLimitList;
    }

    /**
     * 构件LocationSemantic列表 父路口　建筑物id 点，位置语义
     * @param buildingList 楼宇
     * @param point  点位置语义
     * @param poiList 位置语义
     */
    private static List<LocationSemantic> mergeLocationSemantics(
            List<LocationSemantic> buildingList,
            LocationSemantic point,
            List<LocationSemantic> poiList) {

        // Builds the ordered result: at most one building, the first, then the POIs, with the
        // point semantic deciding which entry leads. The point counts only when its name is
        // non-empty. Example: buildings [B1, B2], a point with uid u2 and POIs [P1(u1), P2(u2),
        // P3(u3)] give [B1, P2, P1, P3]. If no POI had uid u2, the result would be [B1, point, P1,
        // P2, P3].
        List<LocationSemantic> semanticList = new ArrayList<>();
        // Only the first building is used; later buildings are dropped.
        if (buildingList!=null && buildingList.size()>0) {
            semanticList.add(buildingList.get(0));
        }
        boolean hasParkingInCurrentBuilding = false;
        if (point!=null && point.getName()!=null && !point.getName().equals("")) {
            hasParkingInCurrentBuilding = true;
        }
        if (poiList!=null && poiList.size()>0) {
            StringBuffer numLabel = new StringBuffer();
            if (hasParkingInCurrentBuilding) {
                // 与点位置语义uid相同的POI作为首个推荐结果
                int desIndex = -1;
                // Linear search for the first POI whose uid equals the point's uid; the break
                // keeps the earliest match when several share it.
                for (int i = 0; i< poiList.size(); i++) {
                    LocationSemantic semantic = poiList.get(i);
                    if(semantic != null && semantic.getUid().equals(point.getUid())) {
                        desIndex = i;
                        break;
                    }
                }
                if (desIndex!=-1) {
                    semanticList.add(poiList.get(desIndex));
                    // The remaining POIs follow in their original order, skipping only the
                    // promoted index so it is not listed twice.
                    for (int i=0; i<poiList.size(); i++) {
                        if (i!=desIndex) {
                            semanticList.add(poiList.get(i));
                        }
                    }
                } else {
                    // With no matching POI, the point itself is placed ahead of all POIs.
                    semanticList.add(point);
                    semanticList.addAll(poiList);
                }
            } else {
                // 推荐全部POI
                semanticList.addAll(poiList);
            }
        } else if (hasParkingInCurrentBuilding) {
            // 不存在POI，则只加入点位置语义
            semanticList.add(point);
        }
        // Empty POI and building lists together with a null or unnamed point give an empty list,
        // never null.
        return semanticList;
    }

    public static AddrResult parseAddrResult(String jsonStr) {
        // Returns a status-only AddrResult when the flag is non-zero, when no addresses array is
        // found, or on a JSONException; otherwise it returns AddrResult(flag, names). nStatus
        // starts at -1 so that an unparsable string reports -1.
        int nStatus = -1;
        String[] addrs = null;
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            nStatus = jObject.optInt("flag");
            // Non-zero flag: the msg text is passed to Log2.log and the result carries that flag
            // as its status.
            if (nStatus != 0){
                String errormsg = jObject.optString("msg");
                Log2.log(errormsg);
                AddrResult addrResult = new AddrResult();
                addrResult.setStatus(nStatus);
                return addrResult;
            }
            JSONObject jResponse = jObject.optJSONObject("response");
            // A missing response or result object leaves addrs null, which the check at the end
            // turns into a status-only result with status 0.
            JSONObject jResult = jResponse == null ? null : jResponse.optJSONObject("result");
            if(jResult != null) {
                JSONArray jAddr = jResult.optJSONArray("addresses");
                if (jAddr != null) {
                    int addr_len = jAddr.length();
                    // An empty addresses array gives a zero-length array, not null, so the caller
                    // gets a full result with no names.
                    addrs = new String[addr_len];
                    for (int i = 0; i < addr_len; i++) {
                        // getJSONObject throws for a non-object element, and the catch then resets
                        // addrs, so partly filled name arrays are never returned.
                        JSONObject jAddrItem = jAddr.getJSONObject(i);
                        addrs[i] = jAddrItem.optString("name");
                    }
                }
            }
        } catch (JSONException e) {
            addrs = null;
            e.printStackTrace();
            Log.e("mecp", "mecp addr result json error");
        }
        if(addrs == null) {
            AddrResult addrResult = new AddrResult();
            addrResult.setStatus(nStatus);
            return addrResult;
        } else {
            return new AddrResult(nStatus, addrs);
        }
    }

    public static Ticket parseTicket(String jsonStr) {
        // Only a zero flag, a zero msgcode and a present response object produce a populated
        // Ticket with status 0. Every other path falls through to a status-only Ticket carrying
        // the flag, or -1 if the string could not be parsed.
        int nStatus = -1;
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            nStatus = jObject.optInt("flag");
            int msgCode = jObject.optInt("msgcode");
            if (nStatus == 0 && msgCode == 0 && jObject.optJSONObject("response") != null){
                JSONObject jResponse = jObject.optJSONObject("response");
                String type = jResponse.optString("type");
                String month = jResponse.optString("month");
                String day = jResponse.optString("day");
                String sTime = jResponse.optString("sTime");
                String eTime = jResponse.optString("eTime");
                String sName = jResponse.optString("sName");
                String eName = jResponse.optString("eName");
                String flightNo = jResponse.optString("flightno");
                String trainNumber = jResponse.optString("trainNumber");
                String trainCarriage = jResponse.optString("trainCarriage");
                String trainSeat = jResponse.optString("trainSeat");
                // Every field is copied as a string; a key missing from the response becomes the
                // optString default.
                return new Ticket(0, type, month, day, sTime, eTime,
                        sName, eName, flightNo, trainNumber, trainCarriage, trainSeat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("mecp", "mecp ticket result json error");
        }
        Ticket ticket = new Ticket();
        ticket.setStatus(nStatus);
        return ticket;
    }

    public static Set<String> parsePatterns(String jsonStr) {
        // Never returns null: error flags, unparsable input and a missing patterns array all end
        // in an empty set, so callers cannot tell these cases apart.
        Set<String> patterns = null;
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int status = jObject.optInt("flag");
            int msgCode = jObject.optInt("msgcode");
            if (status != 0 || msgCode != 0) {
                return new HashSet<String>();
            }
            JSONObject jResponse = jObject.optJSONObject("response");
            patterns = new HashSet<String>();
            JSONArray jPatterns = jResponse == null ? null : jResponse.optJSONArray("patterns");
            // The null check in the loop condition lets a missing array skip the loop, and
            // duplicate patterns collapse because the result is a set.
            for (int i = 0; jPatterns != null && i < jPatterns.length(); i++) {
                String patternStr = jPatterns.optString(i);
                patterns.add(patternStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return patterns == null ? new HashSet<String>() : patterns;
    }

    public static TripState parseTripState(String jsonStr) {
        // Same envelope rule as parseTicket: a populated TripState with status 0 only when flag
        // and msgcode are both 0 and response exists, otherwise a status-only TripState holding
        // the flag, or -1 if the string could not be parsed.
        int status = -1;
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            status = jObject.optInt("flag");
            int msgCode = jObject.optInt("msgcode");
            if (status == 0 && msgCode == 0 && jObject.optJSONObject("response") != null){
                JSONObject jResponse = jObject.optJSONObject("response");
                String tripState = jResponse.optString("tripState");
                String flightCompany = jResponse.optString("flightCompany");
                String flightDeptimePlanDate = jResponse.optString("flightDeptimePlanDate");
                String flightArrtimePlanDate = jResponse.optString("flightArrtimePlanDate");
                String flightDeptimeDate = jResponse.optString("flightDeptimeDate");
                String flightArrtimeDate = jResponse.optString("flightArrtimeDate");
                String flightHTerminal = jResponse.optString("flightHTerminal");
                String flightTerminal = jResponse.optString("flightTerminal");
                String flightDepAirport = jResponse.optString("flightDepAirport");
                String flightArrAirport = jResponse.optString("flightArrAirport");
                String checkinTable = jResponse.optString("checkinTable");
                String boardGate = jResponse.optString("boardGate");
                // The JSON key is baggageID with a capital D.
                String baggageId = jResponse.optString("baggageID");
                String boardState = jResponse.optString("boardState");
                return new TripState(0, tripState, flightCompany, flightDeptimePlanDate,
                        flightArrtimePlanDate, flightDeptimeDate, flightArrtimeDate, flightHTerminal, flightTerminal,
                        flightDepAirport, flightArrAirport, checkinTable, boardGate, baggageId, boardState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripState tripState = new TripState();
        tripState.setStatus(status);
        return tripState;
    }

    public static HashMap<String,Integer> parseSupportStatus(String tripStateStr) {
        // Returns a map with state, the raw flag or -1 if the string is unparsable, and supported,
        // the response's supported value. supported stays 0 unless flag and msgcode are both 0 and
        // response exists. Example: flag 0 with msgcode 5 gives state 0 and supported 0.
        int supported = 0;
        int state = -1;
        HashMap<String, Integer> info = null;
        try {
            JSONObject jsonArray = new JSONObject(tripStateStr);
            state = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (state == 0 && msgcode == 0) {
                JSONObject jsonobj = jsonArray.optJSONObject("response");
                supported = jsonobj == null ? 0 : jsonobj.optInt("supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The map is created after the try on every path, so the result is never null and always
        // has both keys.
        info = new HashMap<String, Integer>();
        info.put("state",state);
        info.put("supported",supported);
        return info;
    }

    public static HashMap<String, Integer> parseSupportStatusMap(String content) {
        // Same logic as parseSupportStatus, returning state and supported with the same defaults.
        int supported = 0;
        int state = -1;
        HashMap<String, Integer> info = null;

        try {
            JSONObject jsonArray = new JSONObject(content);
            state = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (state == 0 && msgcode == 0) {
                JSONObject jsonobj = jsonArray.optJSONObject("response");
                supported = jsonobj == null ? 0 : jsonobj.optInt("supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        info = new HashMap<String, Integer>();
        info.put("state",state);
        info.put("supported",supported);

        return info;
    }

    public static HashMap<String,Integer> parseSupportFlag(String content) {
        // Same state and supported logic as parseSupportStatus; for example, flag 1 with any
        // msgcode yields state 1 and supported 0.
        int supported = 0;
        int state = -1;
        HashMap<String, Integer> info = null;

        try {
            JSONObject jsonArray = new JSONObject(content);
            state = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (state == 0 && msgcode == 0) {
                JSONObject jsonobj = jsonArray.optJSONObject("response");
                supported = jsonobj == null ? 0 : jsonobj.optInt("supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        info = new HashMap<String, Integer>();
        info.put("state",state);
        info.put("supported",supported);

        return info;
    }

    /**
     * 检测数据（业务数据）解析，
     * flag =0 解析成功；
     * @param JsonStr:检测得到的数据json;
     */
    public static List<LocationSemantic> parseLocationSemantics(String JsonStr) {

        // Parses the building array, the point object and the pois array of the response into
        // separate lists and stores them in listMap. mergeLocationSemantics then orders them, with
        // Point set to the first parsed point semantic, if any.
        LocationSemantic Point = null;
        Map<String, List<LocationSemantic>> listMap = new HashMap<String, List<LocationSemantic>>();
        List<LocationSemantic> buildingList = new ArrayList<>();
        List<LocationSemantic> pointList = new ArrayList<>();
        List<LocationSemantic> poiList = new ArrayList<>();

        // Empty or null input returns null before any parsing; this and a missing response are the
        // only null returns.
        if(TextUtils.isEmpty(JsonStr)){
            return null;
        }

        try {
            JSONObject jsonObj = new JSONObject(JsonStr);
            int flag = jsonObj.optInt("flag");
            int msgcode = jsonObj.optInt("msgcode");
            // A non-zero flag or msgcode leaves listMap empty, so the merge receives nulls and the
            // method returns an empty list.
            if (flag == 0 && msgcode == 0) {
                JSONObject jsonResponse = jsonObj.optJSONObject("response");
                if(jsonResponse == null) {
                    return null;
                }
                JSONArray jsonBuildingArr = jsonResponse.optJSONArray("building");
                JSONObject jsonPoint = jsonResponse.optJSONObject("point");
                JSONArray jsonPoiArr = jsonResponse.optJSONArray("pois");
                JSONArray jsonAPArr = jsonResponse.optJSONArray("ap");

                // Building entries get semantic type 0 and carry their JSON type only through the
                // PlaceType conversion.
                if (jsonBuildingArr != null) {
                    for (int i = 0; i < jsonBuildingArr.length(); i++) {
                        JSONObject item = jsonBuildingArr.optJSONObject(i);
                        if(item == null) continue;
                        //父路口构件信息
                        String poiId = item.optString("poiId");
                        String uid = item.optString("uid");
                        String name = item.optString("name");
                        int type = item.optInt("type");
                        String tags = item.optString("tags");
                        Log2.log("解析的type为："+type);
                        String phone = item.optString("phone");
                        Log2.log("解析的phone为："+phone);
                        String pointY = item.optString("pointY");
                        String pointX = item.optString("pointX");
                        // LatLng is built with pointY first and pointX second. A missing or
                        // non-numeric coordinate makes Double.valueOf throw NumberFormatException,
                        // which the broad catch handles. Because the lists are put into listMap
                        // only after every section parses, one bad entry yields an empty result.
                        LocationSemantic.LatLng latLng = new LocationSemantic.LatLng(Double.valueOf(pointY),
                                Double.valueOf(pointX));
                        LocationSemantic mLocationSemantic = new LocationSemantic();
                        mLocationSemantic.setPoiId(poiId);
                        mLocationSemantic.setUid(uid);
                        mLocationSemantic.setName(name);
                        mLocationSemantic.setTags(tags);
                        mLocationSemantic.setLocation(latLng);
                        mLocationSemantic.setCityId(item.optInt("cityId"));
                        mLocationSemantic.setCityName(item.optString("cityName"));
                        mLocationSemantic.setType(0);
                        mLocationSemantic.setPhone(phone);
                        TripApi.PlaceType mPlaceType = TripApi.PlaceType.valueOf(type);
                        mLocationSemantic.setmPlaceType(mPlaceType);
                        buildingList.add(mLocationSemantic);
                    }
                }

                // The point object carries no location, phone or city. Its type is fixed at 2, and
                // mergeLocationSemantics decides by its name and uid.
                if (jsonPoint != null) {
                    //一级点构件信息
                    String poiId = jsonPoint.optString("poiId");
                    String uid = jsonPoint.optString("uid");
                    String name = jsonPoint.optString("name");
                    String tags = jsonPoint.optString("tags");
                    LocationSemantic pointSemanticItem = new LocationSemantic();
                    pointSemanticItem.setPoiId(poiId);
                    pointSemanticItem.setUid(uid);
                    pointSemanticItem.setName(name);
                    pointSemanticItem.setTags(tags);
                    pointSemanticItem.setType(2);
                    pointList.add(pointSemanticItem);
                }

                if (jsonPoiArr != null) {
                    for (int i = 0; i < jsonPoiArr.length(); i++) {
                        JSONObject item = jsonPoiArr.optJSONObject(i);
                        if(item == null) continue;
                        //POI构件信息
                        String poiId = item.optString("poiId");
                        String uid = item.optString("uid");
                        String name = item.optString("name");
                        String tags = item.optString("tags");
                        String pointY = item.optString("pointY");
                        String pointX = item.optString("pointX");
                        LocationSemantic.LatLng latLng = new LocationSemantic.LatLng(Double.valueOf(pointY),
                                Double.valueOf(pointX));
                        String phone = item.optString("phone");
                        // optDouble returns NaN when probability is missing.
                        double probability = item.optDouble("probability");
                        LocationSemantic mLocationSemantic = new LocationSemantic();
                        mLocationSemantic.setPoiId(poiId);
                        mLocationSemantic.setUid(uid);
                        mLocationSemantic.setName(name);
                        mLocationSemantic.setTags(tags);
                        mLocationSemantic.setLocation(latLng);
                        mLocationSemantic.setPhone(phone);
                        mLocationSemantic.setProbability(probability);
                        mLocationSemantic.setType(item.optInt("type"));
                        mLocationSemantic.setCityId(item.optInt("cityId"));
                        mLocationSemantic.setCityName(item.optString("cityName"));
                        poiList.add(mLocationSemantic);
                    }
                }
                // The lists are published together only after every section has parsed, so listMap
                // is either complete or empty.
                listMap.put("buildings",buildingList);
                listMap.put("point",pointList);
                listMap.put("pois",poiList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2.log("parsenearIdentityRst() exception:"+e.toString());
        }

        // listMap is created non-null at the start, so this branch always runs.
        if(listMap != null){
            List<LocationSemantic> pointResult = listMap.get("point");
            if(pointResult != null && pointResult.size() > 0){
                Point = pointResult.get(0);
            }
            List<LocationSemantic> LSemanticList = mergeLocationSemantics(listMap.get("buildings"),
                    Point,listMap.get("pois"));

            return LSemanticList;
        }

        return null;
    }

    /**
     * 搜索数据（业务数据）解析，
     * flag =0 解析成功；
     * @param JsonStr:室内搜索返回的数据；
     */
    public static List<IndoorSearchPoi> parseIndoorSearchPois(String JsonStr) {
        // Never returns null. On a non-zero flag the list is empty. If an exception occurs midway,
        // entries parsed before it stay in the returned list; for example, three entries with the
        // third malformed return the first two.
        List<IndoorSearchPoi> poiList = new ArrayList<IndoorSearchPoi>();

        try {
            JSONObject jsonObj = new JSONObject(JsonStr);
            int flag = jsonObj.optInt("flag");
            int msgcode = jsonObj.optInt("msgcode");

            if (flag == 0 && msgcode == 0) {
                JSONObject jsonResponse = jsonObj.optJSONObject("response");
                JSONArray jsonArr = jsonResponse.optJSONArray("poiList");
                if (jsonArr != null) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonPoi = jsonArr.optJSONObject(i);

                        String address = jsonPoi.optString("address");
                        String floor = jsonPoi.optString("floor");
                        String name = jsonPoi.optString("name");
						String phone = jsonPoi.optString("phone");
                        String longitude = jsonPoi.optString("longitude");
                        String latitude = jsonPoi.optString("latitude");
						String tag = jsonPoi.optString("tag");
                        String uid = jsonPoi.optString("uid");
						// Coordinates stay strings here rather than doubles, and distance defaults
						// to 0 when absent.
						int distance = jsonPoi.optInt("distance");

                        IndoorSearchPoi poi = new IndoorSearchPoi(address,floor,name,phone,longitude,latitude,tag,uid,distance);
                        poiList.add(poi);
                    }
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }

        return poiList;
    }

    public static List<TrafficFeedInfo> parseTrafficFeeds(String jsonStr) {
        // Returns null on a non-zero flag or msgcode and on any exception, discarding entries
        // already parsed; otherwise it returns a possibly empty list of feeds in array order.
        List<TrafficFeedInfo> tempTrafficFeedList = new ArrayList<>();
        try {
            JSONObject jsonData = new JSONObject(jsonStr);
            int status = jsonData.optInt("flag");
            int msgCode = jsonData.optInt("msgcode");
            if (status == 0 && msgCode == 0) {
                JSONObject resultObj = jsonData.optJSONObject("response");
                JSONArray jsonArray = resultObj.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        int id = obj.optInt("id");
						// releaseTime and expire are read with optLong, so each is 0 when absent.
						long releaseTime = obj.optLong("releaseTime");
						long expire = obj.optLong("expire");
						String title = obj.optString("title");
                        String url = obj.optString("url");
						String source = obj.optString("source");
						double latitude = obj.optDouble("latitude");
						double longitude = obj.optDouble("longitude");
						int distance = obj.optInt("distance");

						TrafficFeedInfo trafficFeedInfo = new TrafficFeedInfo(id,releaseTime,expire,title,url,
								source,latitude,longitude,distance);

						tempTrafficFeedList.add(trafficFeedInfo);
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tempTrafficFeedList;
    }

    public static HashMap<String, Integer> parseSupportInfo(String tripStateStr) {
        // Same state and supported logic as parseSupportStatus; the map always holds both keys.
        int supported = 0;
        int state = -1;
        HashMap<String, Integer> info = null;
        try {
            JSONObject jsonArray = new JSONObject(tripStateStr);
            state = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (state == 0 && msgcode == 0) {
                JSONObject jsonobj = jsonArray.optJSONObject("response");
                supported = jsonobj == null ? 0 : jsonobj.optInt("supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info = new HashMap<>();
        info.put("state",state);
        info.put("supported",supported);
        return info;
    }

    public static HashMap<String,Integer> parseSupportResult(String szName) {
        // Same logic as parseSupportStatus; the argument is the whole JSON response string.
        int supported = 0;
        int state = -1;
        HashMap<String, Integer> info = null;

        try {
            JSONObject jsonArray = new JSONObject(szName);
            state = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (state == 0 && msgcode == 0) {
                JSONObject jsonobj = jsonArray.optJSONObject("response");
                supported = jsonobj == null ? 0 : jsonobj.optInt("supported");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        info = new HashMap<String, Integer>();
        info.put("state",state);
        info.put("supported",supported);

        return info;
    }

    public static HashMap<String,Object> parseLimitCarno(String tripStateStr){
        // The result map holds state and limitInfo. state is normalised rather than raw: 0 on
        // success, -1 for any non-zero flag or msgcode, 2 when the string is not valid JSON.
        HashMap<String, Object> map = new HashMap<String, Object>();
        int status = -1;
        LimitCarnoInfo carnoInfo = null;
        try {
            JSONObject jsonArray = new JSONObject(tripStateStr);
            status = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (status == 0 && msgcode == 0) {
                JSONObject jsonResponse = jsonArray.optJSONObject("response");
                if(jsonResponse != null){
                    // A LimitCarnoInfo is created whenever response exists, but city and tail
                    // number are set only when limitCarno is non-empty, so callers may receive an
                    // object with unset fields; with no response, limitInfo is null.
                    carnoInfo = new LimitCarnoInfo();
                    String szNo = jsonResponse.optString("limitCarno");
                    if(!TextUtils.isEmpty(szNo)){
                        carnoInfo.setCityId(jsonResponse.optInt("cityid"));
                        carnoInfo.setTailNum(szNo);
                    }
                }
                // Success is reported as 0 even when response was missing.
                status = 0;
            }else {
                status = -1;
            }
        } catch (JSONException e) {
            status = 2;
            e.printStackTrace();
        }

        map.put("state", status);
        map.put("limitInfo", carnoInfo);

        return map;
    }

    public static HashMap<String, String> parseStatusInfo(String statusStr) {
        // Returns flag and msg as strings under state and info. flag is read with optString, so a
        // numeric 0 becomes the string 0, and msgcode is not checked.
        HashMap<String, String> map = new HashMap<>();
        String szState;
        String szInfo;

        try {
            JSONObject jsonObj = new JSONObject(statusStr);

            szState = jsonObj.optString("flag");
            szInfo = jsonObj.optString("msg");
        } catch (Exception e) {
            // Any exception maps to state 2 and the fixed info ResponseParseException, the same 2
            // that parseLimitCarno and parseTaxiInfo use for parse failures.
            szState = Integer.toString(2);
            e.printStackTrace();
            szInfo = "ResponseParseException";
        }
        map.put("state", szState);
        map.put("info", szInfo);
        return map;
    }

    public static HashMap<String,Object> parseBusStation(String busStationStr){
        // The result map holds state and busstation. On success state is 0 and the station is
        // filled; a non-zero flag or msgcode gives state 2 with a null station. On an exception
        // the station is discarded, while state keeps the value it had: the raw flag, or -1 if the
        // string did not parse.
        HashMap<String, Object> map = new HashMap<String, Object>();
        int status = -1;
        BusStation station = null;
        try {
            JSONObject jsonArray = new JSONObject(busStationStr);
            status = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (status == 0 && msgcode == 0) {
                JSONObject jsonRes = jsonArray.optJSONObject("response");
                station = new BusStation();
                station.setName(jsonRes.optString("name"));
                JSONObject location = jsonRes.optJSONObject("location");
                // location is expected to be present; lat and lng are read from it as doubles.
                station.setLatitude(location.optDouble("lat"));
                station.setLongitude(location.optDouble("lng"));
                station.setDistance(jsonRes.optInt("distance"));
                String addrStr = jsonRes.optString("address");
                if (addrStr != null){
                    // address is split on semicolons into the bus-line list, so a;b;c gives [a, b,
                    // c]. Arrays.asList returns a fixed-size list, so adding or removing lines
                    // later throws.
                    List<String> busLines = Arrays.asList(addrStr.split(";"));
                    station.setBusLines(busLines);
                }
                station.setProvince(jsonRes.optString("province"));
                station.setCity(jsonRes.optString("city"));
                station.setArea(jsonRes.optString("area"));
                station.setUid(jsonRes.optString("uid"));

                status = 0;
            }else {
                status = 2;
            }
        } catch (Exception e) {
            station = null;
            e.printStackTrace();
        }

        map.put("state", status);
        map.put("busstation", station);
        return map;
    }

    public static HashMap<String, Object> parseTaxiInfo(String taxiInfoStr) {
        // The result map holds taxiinfo and state. taxiinfo is always a non-null TaxiInfo created
        // up front, so on failure callers get an object with default values. State codes: 0
        // success, -20 for flag 1 with msgcode 10007, -9 for flag 1 with msgcode 10002, -1 for any
        // other failure, and 2 when JSON parsing fails.
        TaxiInfo taxiInfo = new TaxiInfo();
        int state = -1;
        HashMap<String, Object> info = null;
        try {
            JSONObject jsonArray = new JSONObject(taxiInfoStr);
            state = jsonArray.optInt("flag");
            int msgcode = jsonArray.optInt("msgcode");
            if (state == 0 && msgcode == 0) {
                JSONObject jsonobj = jsonArray.optJSONObject("response");
                if (null != jsonobj) {
                    taxiInfo.setDuration(jsonobj.optInt("duration"));
                    // getJSONObject throws JSONException when nearbyDriver is missing or not an
                    // object. The catch then sets state 2, while the duration set just before
                    // stays in the returned TaxiInfo.
                    JSONObject driverObject = jsonobj.getJSONObject("nearbyDriver");
                    if(null != driverObject) {
                        taxiInfo.setPrice(driverObject.optInt("price"));
                        taxiInfo.setReceiveDuration(driverObject.optInt("taxiDuration"));
                    }
                }
                // Reached whenever flag and msgcode are both 0, even when response is absent.
                state = 0;
            } else if (state == 1 && msgcode == 10007) {
                state = -20;
            } else if (state == 1 && msgcode == 10002) {
                state = -9;
            } else {
                state = -1;
            }
        } catch (JSONException e) {
            state = 2;
            e.printStackTrace();
        }
        info = new HashMap<String, Object>();
        info.put("taxiinfo", taxiInfo);
        info.put("state", state);

        return info;
    }
}
