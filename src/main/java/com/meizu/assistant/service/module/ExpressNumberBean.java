/*
 * Holds a phone number and a cTime string behind a getter and setter each, which store and return
 * the values unchanged.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class ExpressNumberBean {
    private String phoneNumber;
    private String cTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getcTime() {
        return cTime;
    }

    public void setcTime(final String cTime) {
        this.cTime = cTime;
    }
}
