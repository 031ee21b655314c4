/*
 * Holds a flight message as public strings: title, content, flight number, departure and arrival
 * codes, gate, baggage and check-in data, several departure and arrival time fields, a state and
 * airport names. toString prints every field.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class PlanePushBean{

	public String title;
	public String content;
	public String flightNo;
	public String flightDepcode;
	public String flightArrcode;
	public String baggageID;
	public String boardGate;
	/**
	 * All time fields are plain strings, so no date format and no order between them is checked
	 * here.
	 */
	public String flightArrtimePlanDate;
	public String flightDeptimePlanDate;
	public String flightDeptimeReadyDate;
	public String flightArrtimeReadyDate;
	public String flightDeptimeDate;
	public String flightArrtimeDate;
	public String flightState;
	public String checkinTable;
	/**
	 * The last four fields start with a capital letter, unlike the rest, so any mapping that
	 * matches on field names must use that exact case.
	 */
	public String FlightDepAirport;
	public String FlightArrAirport;
	public String FlightDep;
	public String FlightArr;

	@Override
	public String toString() {
		return "PlanePushBean{" +
				"title='" + title + '\'' +
				", content='" + content + '\'' +
				", flightNo='" + flightNo + '\'' +
				", flightDepcode='" + flightDepcode + '\'' +
				", flightArrcode='" + flightArrcode + '\'' +
				", baggageID='" + baggageID + '\'' +
				", boardGate='" + boardGate + '\'' +
				", flightArrtimePlanDate='" + flightArrtimePlanDate + '\'' +
				", flightDeptimePlanDate='" + flightDeptimePlanDate + '\'' +
				", flightDeptimeReadyDate='" + flightDeptimeReadyDate + '\'' +
				", flightArrtimeReadyDate='" + flightArrtimeReadyDate + '\'' +
				", flightDeptimeDate='" + flightDeptimeDate + '\'' +
				", flightArrtimeDate='" + flightArrtimeDate + '\'' +
				", flightState='" + flightState + '\'' +
				", checkinTable='" + checkinTable + '\'' +
				", FlightDepAirport='" + FlightDepAirport + '\'' +
				", FlightArrAirport='" + FlightArrAirport + '\'' +
				", FlightDep='" + FlightDep + '\'' +
				", FlightArr='" + FlightArr + '\'' +
				'}';
	}
}
