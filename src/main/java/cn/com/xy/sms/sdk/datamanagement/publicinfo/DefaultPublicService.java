/*
 * Supplies the baseline public-info behaviour. Switch lookups return fixed or online-configured
 * values. Event reports clear cached bubble UI data for the business and number. Cache updates
 * forward the results to the SDK action callback, while status reports and event-data delivery do
 * nothing. Subclasses override single switches and fall back here for the rest.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.util.DuoquUtils;

import com.xy.bizport.util.OnlineConfigUtils;
import com.xy.bizport.util.SdkCompatUtils;

import java.util.Map;

import org.json.JSONObject;

public class DefaultPublicService implements PublicService {

    @Override
    public int reportStatus(String busiNum, String busiId, String classId, String businessName,
                            String cardNum, long cardId, Map<String, String> publicInfo) {
        // Every status report yields 0 whatever the arguments.
        return 0;
    }

    @Override
    public String getSwitchValue(long type, JSONObject commondata) {
        if (type == 1L) {
            return "true";
        }
        // Reads the long config QUERY_PUBLIC_DATA_SUPPORT with default 1, so the answer is "true"
        // unless the online value is set to something other than 1.
        if (type == 201908071052L) {
            boolean supported = OnlineConfigUtils.getLongValue("QUERY_PUBLIC_DATA_SUPPORT", 1L) == 1L;
            return String.valueOf(supported);
        }
        // Unknown switch types give null rather than "false", so callers must handle a missing
        // value.
        return null;
    }

    @Override
    public void reportEvent(String number, String businessId, String cardNum, String classId,
                            long eventId, Map<String, String> maps) {
        SdkCompatUtils.clearUIBubbleDataCache(businessId, number, eventId);
    }

    @Override
    public void onEventData(String dataType, String busineId, String key,
                            Map<String, Object> dataRow, Map<String, Object> commonData) {
    }

    @Override
    public void updatePubinfoCache(String phone, Map<String, Object> results) {
        try {
            // Event code 12 hands the results to the SDK action handler; any throwable is logged
            // and swallowed.
            DuoquUtils.getSdkDoAction().onEventCallback(12, results);
        } catch (Throwable e) {
            LogManager.e("PublicService", "BaseChannelRelated ---- updatePubinfoCache exception: " + e);
        }
    }

    @Override
    public boolean isReparseSupported() {
        return OnlineConfigUtils.getBooleanValue("REPARSE_SUPPORT", false);
    }
}
