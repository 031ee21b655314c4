/*
 * Holds one weather type string; it stays null until setWeatherType runs, and toString then prints
 * weatherType='null'.
 */
package com.meizu.assistant.service.module;

/**
 * The server's weather answer for the weather regard: the weather type picks the greeting.
 */
public class WeatherRegardBean {
    private String weatherType;

    public String getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(String weatherType) {
        this.weatherType = weatherType;
    }

    @Override
    public String toString() {
        return "WeatherRegardBean{weatherType='" + weatherType + "'}";
    }
}
