/*
 * Minimal public-service hook: reportStatus always returns 0, so reparseRecord queries bubble data
 * and falls back to the simple parse when that returns null; reportEvent clears the message's UI
 * bubble cache.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.simple;

import com.xy.bizport.util.SdkCompatUtils;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.DefaultPublicService;

import java.util.Map;

public class SimpleParseHook extends DefaultPublicService {
    @Override
    public int reportStatus(String msgKey, String msgId, String num, String content, String smsCenterNum, long msgTime, Map<String, String> extend) {
        return 0;
    }

    @Override
    public void reportEvent(String msgId, String num, String content, String smsCenterNum, long msgTime, Map<String, String> extend) {
        SdkCompatUtils.clearUIBubbleDataCache(num, msgId, msgTime);
    }
}
