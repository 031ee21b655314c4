/*
 * Builds the public service once and then returns that same instance. The implementation is chosen
 * by testing substrings of the SDK app key, and the default service is used when the key is null
 * or matches none.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.huawei.HuaweiPublicService;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.huaweicache.HuaweiCachePublicService;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.conversation.LatestMessageHook;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.simple.SimpleParseHook;
import cn.com.xy.sms.sdk.datamanagement.publicinfo.smartisan.SmartisanPublicService;

import com.xy.bizport.util.SdkCompatUtils;

public class PublicServiceFactory {
    private static PublicService instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances; once set, the instance
     * is never replaced.
     */
    public synchronized static PublicService getInstance() {
        if (instance != null) {
            return instance;
        }

        String platform = SdkCompatUtils.getAppKey();
        if (platform != null && platform.contains("MEIZU")) {
            instance = new LatestMessageHook();
        } else if (platform != null && platform.contains("SAMSUNG")) {
            instance = new SimpleParseHook();
        } else if (platform != null && platform.contains("HUAWEI4")) {
            instance = new HuaweiCachePublicService();
        } else if (platform != null && platform.contains("SMARTISAN")) {
            instance = new SmartisanPublicService();
        } else if (platform != null && platform.contains("HUAWEI")) {
            instance = new HuaweiPublicService();
        } else {
            instance = new DefaultPublicService();
        }
        return instance;
    }
}
