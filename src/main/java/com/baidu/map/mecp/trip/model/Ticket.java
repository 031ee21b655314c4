/*
 * Holds one travel ticket: status, type, month and day, start and end times and names, a flight
 * number, and train number, carriage and seat. Only status has a setter. Every other field is
 * fixed by the twelve-argument constructor and stays null after the no-argument one. The getter
 * names keep the single-letter prefixes as written, such as getsTime and geteName.
 */
package com.baidu.map.mecp.trip.model;

public class Ticket {
    private int status;
    private String type;
    private String month;
    private String day;
    private String sTime;
    private String eTime;
    private String sName;
    private String eName;
    private String flightno;
    private String trainNumber;
    private String trainCarriage;
    private String trainSeat;

    public Ticket(){

    }

    /**
     * After status, all eleven parameters are positional strings. Swapping two neighbours such as
     * sTime and eTime compiles without error, so callers must keep this order.
     */
    public Ticket(int status,String type,String month,String day,String sTime,String eTime,String sName,String eName,String flightno,String trainNumber,String trainCarriage,String trainSeat){
        this.status = status;
        this.type = type;
        this.month = month;
        this.day = day;
        this.sTime = sTime;
        this.eTime = eTime;
        this.sName = sName;
        this.eName = eName;
        this.flightno = flightno;
        this.trainNumber = trainNumber;
        this.trainCarriage = trainCarriage;
        this.trainSeat = trainSeat;
    }

    public String getDay() {
        return day;
    }

    public String getFlightno() {
        return flightno;
    }

    public String getMonth() {
        return month;
    }

    public int getStatus() {
        return status;
    }

    public String getTrainCarriage() {
        return trainCarriage;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainSeat() {
        return trainSeat;
    }

    public String getType() {
        return type;
    }

    public String geteName() {
        return eName;
    }

    public String geteTime() {
        return eTime;
    }

    public String getsName() {
        return sName;
    }

    public String getsTime() {
        return sTime;
    }

    /**
     * status is the only field that can change after construction.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
