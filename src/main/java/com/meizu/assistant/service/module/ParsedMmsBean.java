/*
 * Holds one parsed text message with its sender number, body and two JSON strings; values are set
 * once in the constructor and only read back through getters.
 */
package com.meizu.assistant.service.module;

/**
 * Fields are package-private with no setters.
 */
public class ParsedMmsBean {

    long timestamp;                                 // 消息时间戳

    String phoneNumber;                             // 短信所属的手机号

    String content;                                 // 短信的文本内容

    String actionJson;                              // 云端下发的动作 json 字符串

    String allJson;                                 // 云端服务器返回的 json 字符串

    /**
     * Arguments are stored as given, with no checks, so any of the strings may be null; toString
     * then prints them as null.
     */
    public ParsedMmsBean(long timestamp, String phoneNumber, String content, String actionJson, String allJson) {
        this.timestamp = timestamp;
        this.phoneNumber = phoneNumber;
        this.content = content;
        this.actionJson = actionJson;
        this.allJson = allJson;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the raw JSON text unparsed, so callers must parse it themselves.
     */
    public String getActionJson() {
        return actionJson;
    }

    public String getAllJson() {
        return allJson;
    }

    @Override
    public String toString() {
        // timestamp is left out of this text.
        return "ParsedMmsBean{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", content='" + content + '\'' +
                ", actionJson='" + actionJson + '\'' +
                ", allJson='" + allJson + '\'' +
                '}';
    }
}
