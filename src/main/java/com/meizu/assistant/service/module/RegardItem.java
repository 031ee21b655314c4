/*
 * Plain data holder for the greeting config: a list of Weather entries, each pairing a type string
 * with candidate lines, plus one SleepGreeting list. Every field starts null and is filled only
 * through the setters, so readers must handle null lists.
 */
package com.meizu.assistant.service.module;

import java.util.List;

/**
 * The greeting config from the server: greetings per weather type and the sleep greetings.
 */
public class RegardItem {
    private List<Weather> weather;
    private SleepGreeting sleepGreeting;

    public List<Weather> getWeather() {
        return weather;
    }

    public void setWeather(List<Weather> weather) {
        this.weather = weather;
    }

    public SleepGreeting getSleepGreeting() {
        return sleepGreeting;
    }

    public void setSleepGreeting(SleepGreeting sleepGreeting) {
        this.sleepGreeting = sleepGreeting;
    }

    /**
     * Each entry pairs one type string with its greeting lines; nothing here keeps types unique,
     * so the list may hold the same type twice.
     */
    public static class Weather {
        private String type;
        private List<String> contents;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getContents() {
            return contents;
        }

        public void setContents(List<String> contents) {
            this.contents = contents;
        }
    }

    public static class SleepGreeting {
        private List<String> contents;

        public List<String> getContents() {
            return contents;
        }

        public void setContents(List<String> contents) {
            this.contents = contents;
        }
    }
}
