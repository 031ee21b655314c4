/*
 * Plain holder with no logic. Times are kept both as long values and as separate date and time
 * strings, plus a departGmt string, and nothing here keeps these consistent.
 */
package com.meizu.assistant.ui.module;

/**
 * One flight row of the SMS tables, as the plane card shows it.
 */
public class FlightInfo {
    public long id;
    public String flightNumber;
    public String flightCompany;
    public String flightState;
    public String baggageId;
    public String checkinTable;
    public String boardGate;
    public long departDateTime;
    public long viewDepartDateTime;
    public String departCity;
    public String departAirport;
    public String departTerminal;
    public String departLocation;
    public long arriveDateTime;
    public long endDateTime;
    public String arriveCity;
    public String arriveAirport;
    public String arriveTerminal;
    public long beginShowDateTime;
    public long endShowDateTime;
    public String departTime;
    public String departDate;
    public String arriveTime;
    public String arriveDate;
    public String departGmt;
}
