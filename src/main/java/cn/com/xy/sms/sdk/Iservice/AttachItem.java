package cn.com.xy.sms.sdk.Iservice;

/**
 * An item attached to a ResolveData; no caller reads its content.
 */
public class AttachItem {
}
