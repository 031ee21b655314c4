/*
 * Pairs an int state with a nested City that holds an id and a name, both strings. localCity may
 * be null, and toString then prints it as null.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class YGKJCityState {

    public int state;
    /**
     * Written with the outer class as qualifier, although the nested name City alone would resolve
     * here.
     */
    public YGKJCityState.City localCity;

    @Override
    public String toString() {
        return "YGKJCityState{" +
                "localCity=" + localCity +
                ", state=" + state +
                '}';
    }

    @BeanClass
    public static class City {
        public String cityId;
        public String cityName;

        @Override
        public String toString() {
            return "City{" +
                    "cityId='" + cityId + '\'' +
                    ", cityName='" + cityName + '\'' +
                    '}';
        }
    }
}
