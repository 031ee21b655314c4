package com.xy.bizport.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.com.xy.sms.util.ParseManager;

import com.xy.bizport.db.dao.LocalConfigDao;
import com.xy.bizport.util.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** A public number's info, asked of the public-number service: token first, then the gateway. */
@RunWith(RobolectricTestRunner.class)
public class ServerAPITest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pubInfoQueryGetsTokenThenInfo() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, String> params = new HashMap<>();
        params.put("smartsms_enhance", "true");
        params.put("RSAPRVKEY", Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP));
        ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, params);
        String key = Base64.encodeToString(new byte[16], Base64.NO_WRAP);
        server.put("service.example", "/token", "{\"status\":1,\"body\":{\"token\":\"tk1\",\"aeskey\":\"" + key
                + "\",\"iv\":\"" + key + "\",\"expire\":7200000,\"apilist\":[{\"address\":\"https://gateway.example\",\"weight\":1}]}}");
        server.put("gateway.example", "/business/pubinfo/query",
                "{\"status\":1,\"body\":{\"pubId\":\"1001\",\"name\":\"招商银行\"}}");

        final HttpResponse[] answer = new HttpResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        ServerAPI.queryPubInfo("95555", "【招商银行】", "0755", new HashMap<String, String>(), new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse response) {
                answer[0] = response;
                done.countDown();
            }
        });

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(answer[0].getJson().toString(), answer[0].isSuccess());
        assertEquals("1001", answer[0].getBody().getString("pubId"));
        assertEquals(1, server.posted("service.example", "/token").size());
        assertEquals(1, server.posted("gateway.example", "/business/pubinfo/query").size());
        JSONObject token = new JSONObject(LocalConfigDao.getInstance().queryByKey("TOKEN").getString("l_value"));
        assertEquals("tk1", token.getString("token"));
    }
}
