/*
 * Wraps a caller's callback so that a (status, content) result is checked, cached and converted
 * before it reaches that caller. Only status 3 counts as success: the content string is saved
 * under the key and sub-key, parsed as JSON and passed on with code "0". Any other status, or any
 * failure while casting, saving or parsing, reports -10 with an error text.
 */
package cn.com.xy.sms.sdk.service.callback;

import cn.com.xy.sms.sdk.db.entity.CacheEntity;
import cn.com.xy.sms.sdk.util.XyUtil;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONObject;

final class ResponseCallBack implements SdkCallBack {

    private SdkCallBack callBack;
    private String key;
    private String subKey;

    ResponseCallBack(SdkCallBack callBack, String key, String subKey) {
        this.callBack = callBack;
        this.key = key;
        this.subKey = subKey;
    }

    @Override
    public final void execute(Object... param) {

        int status;
        Object content;
        JSONObject jsonObject;

        try {
            status = (Integer) param[0];
            content = param[1];

            if (status != 3) {
                XyUtil.doXycallBackResult(this.callBack, -10, "error:" + content);
                return;
            }

            String response = content.toString();

            // Saving comes before parsing, so a body that is not valid JSON is still cached even
            // though the caller then gets -10.
            CacheEntity.save(key, this.subKey, response);

            jsonObject = new JSONObject(response);

            XyUtil.doXycallBackResult(this.callBack, "0", jsonObject);
        } catch (Throwable exception) {
            XyUtil.doXycallBackResult(this.callBack, -10, "response content error:" + exception);
        }
    }
}
