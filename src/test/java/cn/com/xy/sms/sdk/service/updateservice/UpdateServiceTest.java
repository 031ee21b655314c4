package cn.com.xy.sms.sdk.service.updateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.com.xy.sms.sdk.Iservice.LogService;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.DownloadFileDao;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;

import com.meizu.assistant.Waits;
import com.meizu.assistant.service.util.XiaoYuanSdkUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** The SDK's update service: its overdue check asks the server for the engine package and installs it; logs follow the config it brings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private static final String HOST = "service.sdkhost.example";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(data.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// The log service then reads the clock the looper moves: its missing config is looked for again a minute later.
	@Test
	@Config(instrumentedPackages = "cn.com.xy.sms.sdk.Iservice.LogService")
	public void freshInstallAsksForTheShippedEnginePackageAndInstallsItsUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		XiaoYuanSdkUtil.initSdk(app);
		SysParamEntityManager.setParam("ALGORITHM_UPDATE_TIME", String.valueOf(System.currentTimeMillis() - 13 * 3600000L));

		// The answer: a newer rules file and the log plug-in's config, which logs the update checks.
		File zip = new File(data.getRoot(), HOST + "/files/engine_rules_2.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("rules_2.txt"));
		out.write("rules of version 2".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("lsvr/lsvrdata.idx"));
		out.write(new JSONObject().put("02-ALGORITHM_UPDATE_CHECK-Statistics-3", new JSONArray()
				.put(new JSONObject().put("dataType", "1|$")).toString()).toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))));
		server.put(HOST, "/version/package", "{\"status\":1,\"body\":{\"pkgName\":\"engine_rules\",\"pkgVer\":\"2\","
				+ "\"updateContent\":[{\"updateMethod\":1,\"dataType\":\"parse\",\"reqVerFileName\":\"engine_rules_2.zip\","
				+ "\"filePath\":\"https://" + HOST + "/files/engine_rules_2.zip\",\"fileMd5\":\"" + md5 + "\",\"updateVerNum\":\"2\"}]}}");

		Intent intent = UpdateService.getIntent(app);
		intent.putExtra("channel", "YOUR_APP_KEY");
		intent.putExtra("extend", new String[]{"smartsms_enhance", "true"});
		Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);

		String asked = server.posted(HOST, "/version/package").get(0);
		assertTrue(asked.contains("\"pkgName\":\"engine_rules\"") && asked.contains("\"pkgVer\":\"1\""));
		assertEquals("rules of version 2", new String(Files.readAllBytes(new File(Constant.getPARSE_PATH(), "rules_2.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("2", VersionInfoManager.getCurVersion(1));
		assertTrue(DownloadFileDao.queryByFileType(1).isEmpty());

		// The checks that follow, each a cycle later, are kept as statistics logs.
		String logs = "";
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		for (int i = 0; i < Waits.LIMIT_MS / 100 && !logs.contains("dataType"); i++) {
			SysParamEntityManager.setParam("ALGORITHM_UPDATE_TIME", String.valueOf(System.currentTimeMillis() - 13 * 3600000L));
			Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			logs = LogService.queryLogAndIdsNoWait(LogService.NORMAL_LOG, null, null);
		}
		assertEquals(1, new JSONObject(logs).getJSONArray("logJson").getJSONObject(0).getInt("dataType"));
	}
}
