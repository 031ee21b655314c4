/*
 * Public-field holder for an online search app entry; setPackage writes the appPackage field.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchOnlineApp {

    public String id;
    public String name;
    public String appPackage;
    public String icon;

    public void setPackage(String val) {
        this.appPackage = val;
    }

}
