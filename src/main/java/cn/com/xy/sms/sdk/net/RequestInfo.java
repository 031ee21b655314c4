package cn.com.xy.sms.sdk.net;

/**
 * Extra description of a request, handed to BaseHttpRequest.setHttpHeader.
 */
public class RequestInfo {
}
