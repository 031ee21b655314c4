/*
 * Extends NavigateResultBean with a go-home flag, an update time and a destination address.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class WrapNavigateResult extends NavigateResultBean {

    private boolean goHome;
    private long updateTime;
    private String destAddress;

    public WrapNavigateResult() {

    }

    /**
     * Fills the base fields through the parent copy constructor. goHome, updateTime and
     * destAddress start at false, 0 and null. A null argument also leaves the base fields unset.
     */
    public WrapNavigateResult(NavigateResultBean navigateResultBean) {
        super(navigateResultBean);
    }


    public boolean isGoHome() {
        return goHome;
    }

    public void setGoHome(boolean goHome) {
        this.goHome = goHome;
    }


    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
