/*
 * Holds one flight card with flight, gate and counter details, departure and arrival city, airport
 * and terminal, times as longs, and the window in which the card is shown.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class PlaneCardBean extends BaseCardBean {
    public long _id;
    public String flightNo;// 航班号
    public String flightCompany;
    public String flightState;
    public String baggageID;
    public String checkinTable; // 值机柜台
    public String boardGate; // 登机口
    public long departTime; // 起飞时间
    public String departCity;
    public String departAirport;
    public String departTerminal;// 航站楼
    public String departGeo;
    public long arriveTime;
    /**
     * Kept as a separate value next to arriveTime; nothing here derives one from the other.
     */
    public long arriveTimeNotNone;
    public String arriveCity;// 到达城市
    public String arriveAirport;// 到达机场
    public String arriveTerminal;// 到达航站楼
    /**
     * beginShowTime and endShowTime are plain longs, with no check that one comes before the
     * other.
     */
    public long beginShowTime;
    public long endShowTime;

    @Override
    public String toString() {
        // Prints every field in declaration order and quotes the strings, so the output lists all
        // nineteen values.
        return "PlaneCardBean{" +
                "_id=" + _id +
                ", flightNo='" + flightNo + '\'' +
                ", flightCompany='" + flightCompany + '\'' +
                ", flightState='" + flightState + '\'' +
                ", baggageID='" + baggageID + '\'' +
                ", checkinTable='" + checkinTable + '\'' +
                ", boardGate='" + boardGate + '\'' +
                ", departTime=" + departTime +
                ", departCity='" + departCity + '\'' +
                ", departAirport='" + departAirport + '\'' +
                ", departTerminal='" + departTerminal + '\'' +
                ", departGeo='" + departGeo + '\'' +
                ", arriveTime=" + arriveTime +
                ", arriveTimeNotNone=" + arriveTimeNotNone +
                ", arriveCity='" + arriveCity + '\'' +
                ", arriveAirport='" + arriveAirport + '\'' +
                ", arriveTerminal='" + arriveTerminal + '\'' +
                ", beginShowTime=" + beginShowTime +
                ", endShowTime=" + endShowTime +
                '}';
    }
}
