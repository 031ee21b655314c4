/*
 * Immutable record of a step count with its distance and calories, all fixed by the constructor
 * and printed by toString.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class StepBean {
    public final int step;
    public final float distance;
    public final float calories;

    /**
     * There are no range checks, so negative or zero values are stored as given.
     */
    public StepBean(int step, float distance, float calories) {
        this.step = step;
        this.distance = distance;
        this.calories = calories;
    }

    @Override
    public String toString() {
        return "StepBean{" +
                "step=" + step +
                ", distance=" + distance +
                ", calories=" + calories +
                '}';
    }
}
