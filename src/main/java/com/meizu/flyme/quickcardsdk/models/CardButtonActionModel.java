/*
 * A Serializable pair of strings with no checks; both stay null until set, so either may be null
 * when read.
 */
package com.meizu.flyme.quickcardsdk.models;

import java.io.Serializable;

/**
 * One button of a card's button config: its label and the link it opens.
 */
public class CardButtonActionModel implements Serializable {
    private String actionName;
    private String actionUrl;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
