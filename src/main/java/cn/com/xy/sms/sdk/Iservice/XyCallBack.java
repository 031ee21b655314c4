package cn.com.xy.sms.sdk.Iservice;

import cn.com.xy.sms.util.SdkCallBack;

/**
 * The engine side's name for the SDK callback; same shape, so it is one type with SdkCallBack.
 */
public interface XyCallBack extends SdkCallBack {
}
