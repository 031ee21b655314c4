/*
 * Immutable set of strings that describe a searchable setting: the intent action, the target
 * package and class, a data key reference, a class name and a screen title. All are fixed at
 * construction.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchSettingBean {

    public final String intentAction;
    public final String settingIntentTargetPackage;
    public final String settingIntentTargetClass;

    public final String settingDataKeyReference;
    public final String settingClassName;
    public final String settingScreenTitle;


    /**
     * Takes the arguments in the same order as the fields and stores them without any null or
     * empty check.
     */
    public SearchSettingBean(String intentAction, String settingIntentTargetPackage,
                             String settingIntentTargetClass, String settingDataKeyReference,
                             String settingClassName, String settingScreenTitle) {
        this.intentAction = intentAction;
        this.settingIntentTargetPackage = settingIntentTargetPackage;
        this.settingIntentTargetClass = settingIntentTargetClass;
        this.settingDataKeyReference = settingDataKeyReference;
        this.settingClassName = settingClassName;
        this.settingScreenTitle = settingScreenTitle;
    }
}
