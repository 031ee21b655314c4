/*
 * Holds a resolved result as plain properties: an action type, a directive, a target channel and a
 * list of attach items, with getters and setters and no logic.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.ArrayList;
import java.util.List;

public class ResolveData {
    /**
     * Starts empty rather than null; the getter returns this list itself, so callers can add to it
     * directly.
     */
    private List<AttachItem> attachItems = new ArrayList<AttachItem>();
    private int actionType;
    private String directive;
    private String targetChannel;
    public int getActionType() {
        return actionType;
    }
    public List<AttachItem> getAttachItems() {
        return attachItems;
    }
    public String getDirective() {
        return directive;
    }
    public String getTargetChannel() {
        return targetChannel;
    }
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
    public void setAttachItems(List<AttachItem> attachItems) {
        this.attachItems = attachItems;
    }
    public void setDirective(String directive) {
        this.directive = directive;
    }
    public void setTargetChannel(String targetChannel) {
        this.targetChannel = targetChannel;
    }
    
}
