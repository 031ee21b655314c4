/*
 * Checks that asking for a number's public info, when a matching preload row is already stored,
 * updates the parse record named by the msgKey extra. The test saves record k1 for number 95555
 * and a processed preload row whose data holds rid r1. It then queries with msgKey k1 and polls
 * the record until rid reads r1.
 */
package cn.com.xy.sms.sdk.publicservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.com.xy.sms.util.ParseManager;

import com.meizu.assistant.Waits;
import com.xy.bizport.db.dao.ParseRecordDao;
import com.xy.bizport.db.dao.PublicInfoPreloadDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A number's public info asked for a parsed message, from the accounts already stored. */
@RunWith(RobolectricTestRunner.class)
public class PublicInfoApiTest {

    @Test
    public void aStoredAccountMarksTheMessageRecordReceived() throws Exception {
        ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
                new HashMap<String, String>());
        ParseRecordDao.getInstance().save(new JSONObject().put("id", "k1").put("num", "95555"));
        JSONObject data = new JSONObject().put("info", new JSONObject().put("rid", "r1").put("pubId", "p1"))
                .put("numberInfo", new JSONObject().put("num", "95555"));
        // num, sign and area_code match the query arguments below, and the data string carries
        // info.rid r1, which should end up in the record.
        PublicInfoPreloadDao.getInstance().insert(new JSONObject().put("num", "95555").put("sign", "Bank")
                .put("area_code", "CN").put("has_processed", 1).put("data", data.toString()));
        Map<String, String> extras = new HashMap<String, String>();
        // msgKey points the query at the record saved as k1 above.
        extras.put("msgKey", "k1");

        PublicInfoApi.getInstance().queryPublicInfo("95555", "Bank", "CN", extras);
        JSONObject record = ParseRecordDao.getInstance().findById("k1");
        // The update may land after queryPublicInfo returns, so the record is reread every 100 ms
        // for up to about Waits.LIMIT_MS. A null record ends the loop at once and fails
        // assertNotNull.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && record != null && !"r1".equals(record.optString("rid")); i++) {
            Thread.sleep(100);
            record = ParseRecordDao.getInstance().findById("k1");
        }
        assertNotNull(record);
        assertEquals("r1", record.optString("rid"));
        // After the update, co_rec_status must read 1 as well as rid r1.
        assertEquals(1, record.optInt("co_rec_status"));
    }
}
