/*
 * Holds fixed per-channel product and channel keys, plus mpk and channelKey, the mutable current
 * values.
 */
package com.baidu.map.mecp.util;

/**
 * Per-channel product keys. The keys are issued to each vendor and are not part of this tree, so
 * they are empty; applyChannelConfig picks the channel's entry.
 */
public class AppConstants {

    /**
     * TripApi and OpenApiReporter read mpk when each request is built, so changing it affects only
     * later requests.
     */
    public static String mpk = "";
    public static String channelKey = "";

    public static final String mpkTest = "";
    public static final String mpkOppo = "";
    public static final String mpkVivo = "";
    public static final String mpkHuawei = "";
    public static final String mpkMeizu = "";
    public static final String mpk360 = "";
    public static final String mpkHisense = "";
    public static final String mpkZhuoyi = "";
    public static final String mpkXiaomi = "";
    public static final String mpkZhongxing = "";
    public static final String mpkDiyijinchang = "";
    public static final String mpkOppoLdc = "";

    public static final String channelKeyHisense = "";
    public static final String channelKeyZhuoyi = "";
    public static final String channelKeyXiaomi = "";
    public static final String channelKeyZhongxing = "";
    public static final String channelKeyOppoLdc = "";
}
