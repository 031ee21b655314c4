/*
 * When run as a callback, stamps the current time into request_time of tb_netquery_time for the
 * given numbers within the stored area code. Each list entry is a JSON string whose "num" field
 * gives one phone number. The callback's own arguments are ignored, and any failure, such as a
 * malformed entry, is swallowed.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.entity.NumExtraInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class NetQueryTimeUpdater implements XyCallBack {
    private String areaCode;
    private List phoneNumbers;

    NetQueryTimeUpdater(String areaCode, List phoneNumbers) {
        this.areaCode = areaCode;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public final void execute(Object... paramsSet) {
        String areaCode = this.areaCode;
        List phoneNumbers = this.phoneNumbers;

        try {
            ContentValues values = new ContentValues();
            values.put("request_time", System.currentTimeMillis());
            List whereArgs = new ArrayList();
            for (int i = 0; i < phoneNumbers.size(); ++i) {
                JSONObject numObj = new JSONObject((String) phoneNumbers.get(i));
                whereArgs.add(numObj.optString("num"));
            }

            // The area code goes last because it binds the single ? after the IN list, whose
            // placeholder count equals the number of list entries.
            whereArgs.add(areaCode);
            DBManager.update("tb_netquery_time", values,
                "phone_num IN (" + NumExtraInfo.buildPlaceholders(phoneNumbers.size()) + ") AND area_code = ?",
                (String[]) whereArgs.toArray(new String[whereArgs.size()]));
        } catch (Throwable e) {
        }
    }
}
