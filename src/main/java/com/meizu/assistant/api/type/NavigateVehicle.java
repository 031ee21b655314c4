/*
 * Navigation modes with fixed integer codes 0, 1 and 2 for bus, car and foot, converted both ways.
 */
package com.meizu.assistant.api.type;

import com.meizu.assistant.tools.BeanClass;

/**
 * 导航方式
 */
@BeanClass
public enum NavigateVehicle {
    BUS(0), //公交
    CAR(1), //驾车
    FOOT(2); //步行
    private int code;

    NavigateVehicle(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    /**
     * Any code other than 0, 1 or 2 yields null, so callers must check the result.
     */
    public static NavigateVehicle fromInt(int code) {
        switch (code) {
            case 0:
                return BUS;
            case 1:
                return CAR;
            case 2:
                return FOOT;
            default:
                return null;
        }
    }
}
