/*
 * Holds one flight status record: flight number and state, check-in counter, gate and baggage
 * details, and, for the departure and arrival ends, the city, airport, code, time zones, terminal
 * and three date-time variants. It has only public fields and a toString, so readers must handle
 * null strings and zero times themselves.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsPlaneOnlineResult {

    // 航班号
    public String FlightNo;

    // 航班状态
    public String FlightState;

    // 行李转盘
    public String BaggageID;

    // 值机柜台
    public String CheckinTable;

    // 登机口
    public String BoardGate;

    public String bridge;

    public String FlightHTerminal;

    // 起飞城市
    public String FlightDep;

    public String FlightDepAirport;

    // 起飞城市三字码
    public String FlightDepcode;

    /**
     * Each end has two time-zone fields, DepCityTimeZone with org_timezone and ArrCityTimeZone
     * with dst_timezone, kept as separate strings; nothing here reconciles them.
     */
    public String DepCityTimeZone;

    public String org_timezone;

    // 起飞日期
    public String FlightDeptimePlanDate;

    // 起飞时间
    public long FlightDeptimePlanTime;

    /**
     * Departure has three date-time variants (Plan, Ready and the plain one); the Plan and Ready
     * times are long while FlightDeptimeTime is a String, so comparing them needs a conversion
     * first.
     */
    public String FlightDeptimeReadyDate;

    public long FlightDeptimeReadyTime;

    public String FlightDeptimeDate;

    public String FlightDeptimeTime;

    // 起飞航站楼
    public String FlightTerminal;

    // 目的地
    public String FlightArr;

    public String FlightArrAirport;

    // 飞机目的地三字码
    public String FlightArrcode;

    public String ArrCityTimeZone;

    public String dst_timezone;

    /**
     * Arrival repeats the same three variants in a different order, with the same split between
     * long and String times.
     */
    public String FlightArrtimeReadyDate;

    public long FlightArrtimeReadyTime;

    // 到达日期
    public String FlightArrtimePlanDate;

    public long FlightArrtimePlanTime;

    public String FlightArrtimeDate;

    public String FlightArrtimeTime;

    // 飞机公司
    public String FlightCompany;

    /**
     * The *Flag fields are held as Strings, not booleans, so any test on them is a text
     * comparison.
     */
    public String fcategory;

    public String ShareFlag;

    public String BoardState;

    public String stopFlag;

    public String LegFlag;

    /**
     * Gate times are kept as strings, unlike the long Plan and Ready times.
     */
    public String FlightIngateTime;

    public String FlightOutgateTime;

    @Override
    public String toString() {
        // Log output carries the label MmsPlaneQueryResult rather than this class name, so search
        // logs for that label; every field is included.
        return "MmsPlaneQueryResult{" +
                "FlightNo='" + FlightNo + '\'' +
                ", FlightState='" + FlightState + '\'' +
                ", BaggageID='" + BaggageID + '\'' +
                ", CheckinTable='" + CheckinTable + '\'' +
                ", BoardGate='" + BoardGate + '\'' +
                ", bridge='" + bridge + '\'' +
                ", FlightHTerminal='" + FlightHTerminal + '\'' +
                ", FlightDep='" + FlightDep + '\'' +
                ", FlightDepAirport='" + FlightDepAirport + '\'' +
                ", FlightDepcode='" + FlightDepcode + '\'' +
                ", DepCityTimeZone='" + DepCityTimeZone + '\'' +
                ", org_timezone='" + org_timezone + '\'' +
                ", FlightDeptimePlanDate='" + FlightDeptimePlanDate + '\'' +
                ", FlightDeptimePlanTime=" + FlightDeptimePlanTime +
                ", FlightDeptimeReadyDate='" + FlightDeptimeReadyDate + '\'' +
                ", FlightDeptimeReadyTime=" + FlightDeptimeReadyTime +
                ", FlightDeptimeDate='" + FlightDeptimeDate + '\'' +
                ", FlightDeptimeTime='" + FlightDeptimeTime + '\'' +
                ", FlightTerminal='" + FlightTerminal + '\'' +
                ", FlightArr='" + FlightArr + '\'' +
                ", FlightArrAirport='" + FlightArrAirport + '\'' +
                ", FlightArrcode='" + FlightArrcode + '\'' +
                ", ArrCityTimeZone='" + ArrCityTimeZone + '\'' +
                ", dst_timezone='" + dst_timezone + '\'' +
                ", FlightArrtimeReadyDate='" + FlightArrtimeReadyDate + '\'' +
                ", FlightArrtimeReadyTime=" + FlightArrtimeReadyTime +
                ", FlightArrtimePlanDate='" + FlightArrtimePlanDate + '\'' +
                ", FlightArrtimePlanTime=" + FlightArrtimePlanTime +
                ", FlightArrtimeDate='" + FlightArrtimeDate + '\'' +
                ", FlightArrtimeTime='" + FlightArrtimeTime + '\'' +
                ", FlightCompany='" + FlightCompany + '\'' +
                ", fcategory='" + fcategory + '\'' +
                ", ShareFlag='" + ShareFlag + '\'' +
                ", BoardState='" + BoardState + '\'' +
                ", stopFlag='" + stopFlag + '\'' +
                ", LegFlag='" + LegFlag + '\'' +
                ", FlightIngateTime='" + FlightIngateTime + '\'' +
                ", FlightOutgateTime='" + FlightOutgateTime + '\'' +
                '}';
    }
}
