/*
 * Carries a reply as an int code, a message, a value and a redirect string, each behind a plain
 * getter and setter, with a toString that lists all four.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MzResponseBean {

    /**
     * Defaults to 0 when never set, so a missing code reads the same as an explicit 0.
     */
    private int code;
    private String msg;
    private String value;
    private String redirect;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    @Override
    public String toString() {
        return "MzResponseBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", value='" + value + '\'' +
                ", redirect='" + redirect + '\'' +
                '}';
    }
}
