/*
 * Holds one flight status record from a lookup by flight number, and only toString has logic.
 * Every field name matches a key of the record shown above, capitalization included, so renaming a
 * field breaks that match.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;

/**
 * 根据航班号 查询出来的航班信息
 *
 * "FlightNo": "CZ3176",//航班号
 "FlightState": "准备起飞",//航班状态
 "BaggageID": "7",//行李传送带口
 "CheckinTable": "27-32",//值机柜台
 "BoardGate": "42",//登机口
 "bridge": "017",//廊桥
 "FlightHTerminal": "第4航站楼",
 "FlightDep": "广州",//起飞城市
 "FlightDepAirport": "广州新白云国际机场",//起飞机场
 "FlightDepcode": "CAN",//起飞机场代码
 "DepCityTimeZone": "",
 "org_timezone": "",//起飞时区
 "FlightDeptimePlanDate": "2016-12-12",//计划起飞日期
 "FlightDeptimePlanTime": 1481532600,//计划起飞时间戳
 "FlightDeptimeReadyDate": "2016-12-12",//预计起飞日期
 "FlightDeptimeReadyTime": 1481529000,//预计起飞时间戳
 "FlightDeptimeDate": "",//起飞日期
 "FlightDeptimeTime": "",//起飞时间
 "FlightTerminal": "T2",//起飞航站楼
 "FlightArr": "长春",//到达城市
 "FlightArrAirport": "长春龙嘉机场",//到达机场
 "FlightArrcode": "CGQ",//到达机场代码
 "ArrCityTimeZone": "",
 "dst_timezone": "",//到达时区
 "FlightArrtimeReadyDate": "2016-12-13",//预计到达日期
 "FlightArrtimeReadyTime": 1481637600,//预计到达时间戳
 "FlightArrtimePlanDate": "2016-12-13",//计划到达日期
 "FlightArrtimePlanTime": 1481658000,//计划到达时间戳
 "FlightArrtimeDate": "",//到达日期
 "FlightArrtimeTime": "",//到达时间
 "FlightCompany": "中国南航",//航空公司
 "fcategory": "",
 "ShareFlag": "0",
 "BoardState": "C",
 "stopFlag": "0",
 "LegFlag": "0",
 "FlightIngateTime": "",
 "FlightOutgateTime": ""
 */
@BeanClass
public class MmsPlaneOnlineBean {
    public String FlightNo;
    public String FlightState;
    public String BaggageID;
    public String CheckinTable;
    public String BoardGate;
    public String bridge;
    /**
     * FlightHTerminal and FlightTerminal are separate keys. In the sample, one holds a written-out
     * terminal name and the other a short code, so each must be read on its own.
     */
    public String FlightHTerminal;
    public String FlightDep;
    public String FlightDepAirport;
    public String FlightDepcode;
    /**
     * DepCityTimeZone and org_timezone are empty in the sample, as are their arrival counterparts.
     * Code reading them must accept "" rather than expect a zone.
     */
    public String DepCityTimeZone;
    public String org_timezone;
    public String FlightDeptimePlanDate;
    /**
     * The plan and ready timestamps are longs whose sample values have ten digits, which means
     * seconds. Multiply them by 1000 before handing them to Date or Calendar, which take
     * milliseconds.
     */
    public long FlightDeptimePlanTime;
    public String FlightDeptimeReadyDate;
    public long FlightDeptimeReadyTime;
    /**
     * The actual departure date and time are strings, not longs like the plan and ready times. The
     * sample gives "" for both, so check for empty before parsing.
     */
    public String FlightDeptimeDate;
    public String FlightDeptimeTime;
    public String FlightTerminal;
    public String FlightArr;
    public String FlightArrAirport;
    public String FlightArrcode;
    public String ArrCityTimeZone;
    public String dst_timezone;
    public String FlightArrtimeReadyDate;
    /**
     * In the sample the expected arrival is earlier than the planned one, so neither field can be
     * assumed to hold the later time.
     */
    public long FlightArrtimeReadyTime;
    public String FlightArrtimePlanDate;
    public long FlightArrtimePlanTime;
    /**
     * Like the departure pair, the actual arrival date and time are strings, and they are empty in
     * the sample.
     */
    public String FlightArrtimeDate;
    public String FlightArrtimeTime;
    public String FlightCompany;
    public String fcategory;
    /**
     * ShareFlag, BoardState, stopFlag and LegFlag are strings ("0" or "C" in the sample), not
     * booleans or enums, so compare them as text.
     */
    public String ShareFlag;
    public String BoardState;
    public String stopFlag;
    public String LegFlag;
    /**
     * The gate in and gate out times are strings, and both are empty in the sample.
     */
    public String FlightIngateTime;
    public String FlightOutgateTime;


    @Override
    public String toString() {
        // The printed label is MmsPlaneQueryResult, not the class name, so log searches must use
        // that text. All 38 fields are printed.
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
