package cn.com.xy.sms.sdk.datamanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.util.ParseManager;

import com.meizu.assistant.Waits;

import java.lang.reflect.Method;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The public-service data part, reached by class name as the SDK's log queue reaches it: it pulls
 * the online config and a number's public info from the service's gateway (token first).
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagementTest {

    /**
     * Created fresh for each test and stopped after it, so answers registered by one test never
     * reach the next.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, String> extend = new HashMap<String, String>();
        extend.put("smartsms_enhance", "true");
        // The key is made anew on every run and passed as base64 under RSAPRVKEY, so nothing
        // depends on a fixed key.
        extend.put("RSAPRVKEY", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));
        ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, extend);
        // expire is 3600000 ms, one hour, and aeskey and iv are 16 bytes each. The single apilist
        // entry has weight 1, which makes service.example/gw the only gateway, so later endpoints
        // are registered under /gw.
        JSONObject token = new JSONObject().put("token", "tk-1").put("expire", 3600000L)
                .put("aeskey", Base64.getEncoder().encodeToString(new byte[16]))
                .put("iv", Base64.getEncoder().encodeToString(new byte[16]))
                .put("apilist", new JSONArray().put(new JSONObject().put("address", "https://service.example/gw").put("weight", 1)));
        server.put("service.example", "/token", new JSONObject().put("status", 1).put("body", token).toString());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onlineConfigComesFromTheServer() throws Exception {
        // Status 3 with an array of keyName, keyValue and version items; the test expects
        // ONLINE_LOG_QUEUE_EXE to read back as the string 30000.
        server.put("service.example", "/gw/business/config/pull", new JSONObject().put("status", 3).put("body",
                new JSONArray().put(new JSONObject().put("keyName", "ONLINE_LOG_QUEUE_EXE").put("keyValue", "30000").put("version", 7))).toString());
        // The method is found reflectively on the class loaded by name and invoked statically with
        // a null receiver.
        Method getOnlineConfigData = DexUtil.loadClassWithName("cn.com.xy.sms.sdk.datamanagement.DataManagement")
                .getDeclaredMethod("getOnlineConfigData", String.class);
        Object value = null;
        // Polls every 100 ms up to Waits.LIMIT_MS, for example 50 tries when the limit is 5000 ms;
        // null means the config has not arrived yet.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && value == null; i++) {
            Thread.sleep(100);
            value = getOnlineConfigData.invoke(null, "ONLINE_LOG_QUEUE_EXE");
        }
        assertEquals("30000", value);
        // At least one token request shows the token was fetched before the gateway was called.
        assertTrue(server.posted("service.example", "/token").size() > 0);
    }

    @Test
    public void publicInfoOfANumberComesFromTheServer() throws Exception {
        server.put("service.example", "/gw/business/servicerule/pubinfo", new JSONObject().put("status", 2).put("body",
                new JSONObject().put("pubId", "p-95555").put("md5", "m1")
                        .put("publicData", new JSONArray().put(new JSONObject().put("pubId", "p-95555").put("name", "Bank")))).toString());
        JSONObject info = null;
        for (int i = 0; i < Waits.LIMIT_MS / 100 && info == null; i++) {
            // The query runs before the sleep, so an answer that is already there needs no wait;
            // null means not yet.
            info = DataManagement.queryPublicInfo("95555", "【Bank】", null);
            Thread.sleep(100);
        }
        assertNotNull(info);
        assertEquals("p-95555", info.getString("pubId"));
        // The result holds the server's publicData under data, with each pubId key lowercased to
        // pubid.
        assertEquals("p-95555", info.getJSONArray("data").getJSONObject(0).getString("pubid"));
    }
}
