/*
 * Holds the state of one trip: an int status, a trip-state string, and flight details such as
 * company, planned and actual departure and arrival values, terminals, airports, check-in table,
 * boarding gate, baggage id and boarding state. Every field except status is set only by the
 * fifteen-argument constructor and has just a getter. The no-argument constructor leaves all
 * strings null and status 0.
 */
package com.baidu.map.mecp.trip.model;

/******
 *
 * 行程状态数据信息描述
 *
 */
public class TripState {
    private int status;
    private String tripState;
    private String flightCompany;
    /**
     * The planned departure and arrival fields are kept apart from the unplanned ones
     * (flightDeptimeDate, flightArrtimeDate); nothing here compares or derives one from the other.
     */
    private String flightDeptimePlanDate;
    private String flightArrtimePlanDate;
    private String flightDeptimeDate;
    private String flightArrtimeDate;
    /**
     * flightHTerminal and flightTerminal are two independent strings with their own getters.
     */
    private String flightHTerminal;
    private String flightTerminal;
    private String flightDepAirport;
    private String flightArrAirport;
    private String checkinTable;
    private String boardGate;
    private String baggageID;
    private String boardState;

    public TripState(){

    }

    /**
     * Apart from the leading int status, all fourteen parameters are strings in a fixed order. For
     * example, flightDeptimePlanDate comes before flightArrtimePlanDate, which comes before
     * flightDeptimeDate. A swap between neighbours compiles silently and gives the wrong getter's
     * value.
     */
    public TripState(int status,String tripState,String flightCompany,String flightDeptimePlanDate,String flightArrtimePlanDate,String flightDeptimeDate,String flightArrtimeDate,String flightHTerminal,String flightTerminal,String flightDepAirport,String flightArrAirport,String checkinTable,String boardGate,String baggageID,String boardState){
        this.status = status;
        this.tripState = tripState;
        this.flightCompany = flightCompany;
        this.flightDeptimePlanDate = flightDeptimePlanDate;
        this.flightArrtimePlanDate = flightArrtimePlanDate;
        this.flightDeptimeDate = flightDeptimeDate;
        this.flightArrtimeDate = flightArrtimeDate;
        this.flightHTerminal = flightHTerminal;
        this.flightTerminal = flightTerminal;
        this.flightDepAirport = flightDepAirport;
        this.flightArrAirport = flightArrAirport;
        this.checkinTable = checkinTable;
        this.boardGate = boardGate;
        this.baggageID = baggageID;
        this.boardState = boardState;
    }

    public String getBaggageID() {
        return baggageID;
    }

    public String getBoardGate() {
        return boardGate;
    }

    public String getBoardState() {
        return boardState;
    }

    public String getCheckinTable() {
        return checkinTable;
    }

    public String getFlightArrAirport() {
        return flightArrAirport;
    }

    public String getFlightArrtimeDate() {
        return flightArrtimeDate;
    }

    public String getFlightArrtimePlanDate() {
        return flightArrtimePlanDate;
    }

    public String getFlightCompany() {
        return flightCompany;
    }

    public String getFlightDepAirport() {
        return flightDepAirport;
    }

    public String getFlightDeptimeDate() {
        return flightDeptimeDate;
    }

    public String getFlightDeptimePlanDate() {
        return flightDeptimePlanDate;
    }

    public String getFlightHTerminal() {
        return flightHTerminal;
    }

    public String getFlightTerminal() {
        return flightTerminal;
    }

    public int getStatus() {
        return status;
    }

    public String getTripState() {
        return tripState;
    }

    /**
     * status is the only field that can change after construction.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
