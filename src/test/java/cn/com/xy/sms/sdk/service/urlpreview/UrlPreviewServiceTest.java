/*
 * Checks UrlPreviewService.queryUrlPreview. The first call posts the url in a urls array to
 * /urlIdent2, the callback gets code 1 with the answer's first data item, and UrlPreviewManager
 * stores it. A second call for the same url answers with code 0. Setup only gives Constant the
 * application context and never calls initSdk.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.UrlPreviewManager;
import cn.com.xy.sms.util.SdkCallBack;

import com.meizu.assistant.Waits;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A message's url identified by the SDK's server, kept in the SDK's database and memory. */
@RunWith(RobolectricTestRunner.class)
public class UrlPreviewServiceTest {

	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(null);
		Constant.initContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void urlIsIdentifiedByTheServerAndStored() throws Exception {
		String url = "http://t.example/abc";
		// The answer's data array holds one item keyed by the url, whose title the callback and
		// the store both carry.
		server.put("service.sdkhost.example", "/urlIdent2",
				"{\"data\":[{\"url\":\"" + url + "\",\"title\":\"Parcel tracking\"}]}");
		final Object[][] result = new Object[1][];
		SdkCallBack callBack = new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				result[0] = obj;
			}
		};

		UrlPreviewService.queryUrlPreview("r1", "95338", url, callBack, false);
		// Polls the store rather than the callback, then checks result after the stored entry
		// appears.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && UrlPreviewManager.getInstance().findByUrl(url) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, result[0][0]);
		assertEquals("Parcel tracking", ((JSONObject) result[0][1]).getString("title"));
		assertEquals(url, new JSONObject(server.posted("service.sdkhost.example", "/urlIdent2").get(0))
				.getJSONArray("urls").getString(0));
		assertTrue(UrlPreviewManager.getInstance().findByUrl(url).getData().contains("Parcel tracking"));

		// A new first argument with the same url shows the repeat answer depends on the url.
		UrlPreviewService.queryUrlPreview("r2", "95338", url, callBack, false);
		// Read with no wait, so the repeat answer is delivered with code 0 before queryUrlPreview
		// returns.
		assertEquals(0, result[0][0]);
	}
}
