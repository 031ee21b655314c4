/*
 * Holds a user profile. It keeps a status, car-owner level and weight, and inferred home and
 * company coordinates with weights. It also keeps commute-time lists for each, user-set home and
 * company coordinates and names, resident cities, and per-mode travel setting states and weights.
 * Data enters only through the thirty-argument constructor, and afterwards status is the only
 * field with a setter. The no-argument constructor leaves numbers at zero and names null but gives
 * each of the three lists a new empty ArrayList.
 */
package com.baidu.map.mecp.trip.model;

import java.util.ArrayList;
import java.util.List;

/*********
 *
 *用户画像信息
 *
 */
public class UserPortrait {
    /**
     * An int stored as given; no values are defined or checked here, and setStatus may change it
     * later.
     */
    private int status;

    /**
     * carOwnerLevel and carOwnerWeight are separate ints with no range applied in this class.
     */
    private int carOwnerLevel;
    private int carOwnerWeight;

    //家经纬度
    private double homeLongitude;
    private double homeLatitude;
    /**
     * homeWeight and compWeight are ints stored beside the coordinates; nothing here normalizes
     * them or checks their range.
     */
    private int homeWeight;

    //公司经纬度
    private double compLongitude;
    /**
     * These inferred company coordinates are kept apart from settingCompLongitude and
     * settingCompLatitude, so a user-set location never replaces them in this object.
     */
    private double compLatitude;
    private int compWeight;

    //家、公司通勤时间
    private List<CommuteTime> homeCommnutes;
    /**
     * The getters return these list references directly, so a caller that edits a returned list
     * edits this object's data.
     */
    private List<CommuteTime> compCommnutes;

    //用户主动设置的参数
    private double settingHomeLongitude;
    /**
     * User-set home and company coordinates are independent of the inferred ones above. With the
     * no-argument constructor they stay 0.0 and the names stay null.
     */
    private double settingHomeLatitude;
    private String settingHomeName;
    private double settingCompLongitude;
    private double settingCompLatitude;
    private String settingCompName;
    /**
     * After the no-argument constructor this is an empty list. The full constructor stores
     * whatever reference it receives, null included.
     */
    private List<ResidentCity> residentCityList;

    //用户出行方式设置状态
    private int settingTravelBusState;
    /**
     * Setting states are raw ints in the order bus, bike, drive, taxi, subway, walk. No meaning is
     * assigned to particular values here.
     */
    private int settingTravelBikeState;
    private int settingTravelDriveState;
    private int settingTravelTaxiState;
    private int settingTravelSubWayState;
    private int settingTravelWalkState;

    //用户出行习惯建模
    //公交车出行比例
    private int travelBusWeight;
    //骑行比例
    private int travelBikeWeight;
    //自驾比例
    private int travelDriveWeight;
    //打车比例
    private int travelTaxiWeight;
    //地铁比例
    private int travelSubwayWeight;
    //步行比例
    private int travelWalkWeight;

    /**
     * Starting all three lists empty means their getters return a non-null list for an object
     * built this way.
     */
    public UserPortrait(){
        this.homeCommnutes=new ArrayList<>();
        this.compCommnutes=new ArrayList<>();
        this.residentCityList=new ArrayList<>();
    }

    /**
     * Arguments are positional, and each coordinate pair takes longitude first, then latitude.
     * That is the reverse of SceneryPoi and LocationSemantic.LatLng, so values passed from those
     * types must be swapped. The six setting states and the six travel weights both follow the
     * order bus, bike, drive, taxi, subway, walk.
     */
    public UserPortrait(int status,int carOwnerLevel,int carOwnerWeight,double homeLongitude,double homeLatitude,int homeWeight,double compLongitude,double compLatitude,int compWeight,List<CommuteTime> homeCommnutes,List<CommuteTime> compCommnutes,double settingHomeLongitude, double settingHomeLatitude,String settingHomeName,double settingCompLongitude, double settingCompLatitude,String settingCompName,List<ResidentCity> residentCityList,int settingTravelBusState,int settingTravelBikeState,int settingTravelDriveState,int settingTravelTaxiState,int settingTravelSubWayState,int settingTravelWalkState,int travelBusWeight,int travelBikeWeight,int travelDriveWeight,int travelTaxiWeight,int travelSubwayWeight,int travelWalkWeight){
        this.status=status;
        this.carOwnerLevel=carOwnerLevel;
        this.carOwnerWeight=carOwnerWeight;
        this.homeLongitude=homeLongitude;
        this.homeLatitude=homeLatitude;
        this.homeWeight=homeWeight;
        this.compLongitude=compLongitude;
        this.compLatitude=compLatitude;
        this.compWeight=compWeight;
        // The lists are stored by reference with no copy or null check, so passing null here makes
        // the getters return null.
        this.homeCommnutes=homeCommnutes;
        this.compCommnutes=compCommnutes;
        this.settingHomeLongitude=settingHomeLongitude;
        this.settingHomeLatitude=settingHomeLatitude;
        this.settingHomeName=settingHomeName;
        this.settingCompLongitude=settingCompLongitude;
        this.settingCompLatitude=settingCompLatitude;
        this.settingCompName=settingCompName;
        this.residentCityList=residentCityList;
        this.settingTravelBusState=settingTravelBusState;
        this.settingTravelBikeState=settingTravelBikeState;
        this.settingTravelDriveState=settingTravelDriveState;
        this.settingTravelTaxiState=settingTravelTaxiState;
        this.settingTravelSubWayState=settingTravelSubWayState;
        this.settingTravelWalkState=settingTravelWalkState;
        this.travelBusWeight=travelBusWeight;
        this.travelBikeWeight=travelBikeWeight;
        this.travelDriveWeight=travelDriveWeight;
        this.travelTaxiWeight=travelTaxiWeight;
        this.travelSubwayWeight=travelSubwayWeight;
        this.travelWalkWeight=travelWalkWeight;
    }

    public int getCarOwnerLevel() {
        return carOwnerLevel;
    }

    public int getCarOwnerWeight() {
        return carOwnerWeight;
    }

    public List<CommuteTime> getCompCommnutes() {
        return compCommnutes;
    }

    public double getCompLatitude() {
        return compLatitude;
    }

    public double getCompLongitude() {
        return compLongitude;
    }

    public int getCompWeight() {
        return compWeight;
    }

    public List<CommuteTime> getHomeCommnutes() {
        return homeCommnutes;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public int getHomeWeight() {
        return homeWeight;
    }

    public List<ResidentCity> getResidentCityList() {
        return residentCityList;
    }

    public double getSettingCompLatitude() {
        return settingCompLatitude;
    }

    public double getSettingCompLongitude() {
        return settingCompLongitude;
    }

    public String getSettingCompName() {
        return settingCompName;
    }

    public double getSettingHomeLatitude() {
        return settingHomeLatitude;
    }

    public double getSettingHomeLongitude() {
        return settingHomeLongitude;
    }

    public String getSettingHomeName() {
        return settingHomeName;
    }

    public int getSettingTravelBikeState() {
        return settingTravelBikeState;
    }

    public int getSettingTravelBusState() {
        return settingTravelBusState;
    }

    public int getSettingTravelDriveState() {
        return settingTravelDriveState;
    }

    public int getSettingTravelSubWayState() {
        return settingTravelSubWayState;
    }

    public int getSettingTravelTaxiState() {
        return settingTravelTaxiState;
    }

    public int getSettingTravelWalkState() {
        return settingTravelWalkState;
    }

    public int getStatus() {
        return status;
    }

    public int getTravelBikeWeight() {
        return travelBikeWeight;
    }

    public int getTravelBusWeight() {
        return travelBusWeight;
    }

    public int getTravelDriveWeight() {
        return travelDriveWeight;
    }

    /**
     * The getter spells it SubWay while the field is travelSubwayWeight; it returns the subway
     * weight set in the constructor.
     */
    public int getTravelSubWayWeight() {
        return travelSubwayWeight;
    }

    public int getTravelTaxiWeight() {
        return travelTaxiWeight;
    }

    public int getTravelWalkWeight() {
        return travelWalkWeight;
    }

    /**
     * status is the only field that can be changed after construction.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
