/*
 * Holds values for one action: a scene number, an int icon, the sTime and eTime longs, a button
 * name, a priority, an action string with its data and int type, and a group value.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsActionBean {

    private String sceneNum;
    private int icon;
    private long sTime;
    private long eTime;
    private String btnName;
    private int priority;
    private String action;
    private String actionData;
    private int actionType;
    private String groupValue;

    public String getSceneNum() {
        return sceneNum;
    }

    public void setSceneNum(String sceneNum) {
        this.sceneNum = sceneNum;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * The accessor names getsTime and geteTime, and the underscore forms below, differ from the
     * field names. JavaBeans-style introspection therefore sees properties sTime, eTime, btn_name,
     * action_data and action_type, not the camel-case fields.
     */
    public long getsTime() {
        return sTime;
    }

    public void setsTime(long sTime) {
        this.sTime = sTime;
    }

    public long geteTime() {
        return eTime;
    }

    public void seteTime(long eTime) {
        this.eTime = eTime;
    }

    /**
     * Reads and writes btnName through the btn_name accessor pair.
     */
    public String getBtn_name() {
        return btnName;
    }

    public void setBtn_name(String btn_name) {
        this.btnName = btn_name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction_data() {
        return actionData;
    }

    public void setAction_data(String action_data) {
        this.actionData = action_data;
    }

    public int getAction_type() {
        return actionType;
    }

    public void setAction_type(int action_type) {
        this.actionType = action_type;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }
}
