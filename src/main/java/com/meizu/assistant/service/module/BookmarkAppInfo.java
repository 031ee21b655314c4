/*
 * Plain bean describing a bookmarked app: numeric id, display name, package, icon string, weight,
 * app version and an integer state, each with a getter and setter. No field is checked or
 * defaulted, so strings may be null and ints start at 0 until set.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class BookmarkAppInfo {
    private int id;
    private String name;
    private String pkg;
    private String icon;
    private int weight;
    private String appVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Declared after its accessors, but it is an ordinary field like the others.
     */
    private int state;

    /**
     * Lists every field except state, so two objects that differ only in state print the same.
     */
    @Override
    public String toString() {
        return "BookmarkAppInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", pkg='" + pkg + '\'' +
                ", icon='" + icon + '\'' +
                ", weight=" + weight +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
