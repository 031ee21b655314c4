/*
 * Plain holder for one action tied to a recognized message scene, with private fields reached only
 * through getters and setters. MmsParsedBasedResult carries a list of these, and the credit bill,
 * hotel, phone payment and plane results keep that same list reference.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsActionBean {
    private String sceneNum;
    private int icon;
    /**
     * sTime and eTime are raw longs. This class sets no unit and no default beyond 0, and it does
     * not check that sTime comes before eTime.
     */
    private long sTime;
    private long eTime;
    // 按钮对应的名称
    private String btn_name;
    /**
     * priority defaults to 0 and has no range check, so how priorities compare is left to callers.
     */
    private int priority;
    private String action;
    private String action_data;
    private int action_type;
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
     * These accessor names keep the lowercase letter right after get or set (getsTime, seteTime),
     * so anything that finds them by name must use this exact spelling.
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

    public String getBtn_name() {
        return btn_name;
    }

    public void setBtn_name(String btn_name) {
        this.btn_name = btn_name;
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
        return action_data;
    }

    public void setAction_data(String action_data) {
        this.action_data = action_data;
    }

    public int getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }
}
