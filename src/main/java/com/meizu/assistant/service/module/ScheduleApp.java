/*
 * Pairs an app name with its package. @Keep stops code shrinking from removing the class.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

@Keep
public final class ScheduleApp {
    public String name;
    public String pkg;
}
