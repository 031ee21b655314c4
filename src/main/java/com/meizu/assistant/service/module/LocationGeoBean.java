/*
 * Holds a location string and a city name as public fields, with a toString that prints both.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class LocationGeoBean{

	public String location;
	public String cityname;

	@Override
	public String toString() {
		return "LocationGeoBean{" +
				"location='" + location + '\'' +
				", cityname='" + cityname + '\'' +
				'}';
	}
}
