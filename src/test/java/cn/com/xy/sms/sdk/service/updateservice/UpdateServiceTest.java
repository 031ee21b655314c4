package cn.com.xy.sms.sdk.service.updateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.DownloadFileDao;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;

import com.meizu.assistant.service.util.XiaoYuanSdkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** The SDK's update service: its overdue check asks the server for the engine package and installs it. */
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

	@Test
	public void overdueUpdateFetchesAndInstallsTheNewEnginePackage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		XiaoYuanSdkUtil.initSdk(app);
		VersionInfoManager.saveVersion("engine_pkg", "parse", "1", 1);
		SysParamEntityManager.setParam("ALGORITHM_UPDATE_TIME", String.valueOf(System.currentTimeMillis() - 13 * 3600000L));

		File zip = new File(data.getRoot(), HOST + "/files/engine_pkg_2.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("rules_2.txt"));
		out.write("rules of version 2".getBytes(StandardCharsets.UTF_8));
		out.close();
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))));
		server.put(HOST, "/version/package", "{\"status\":1,\"body\":{\"pkgName\":\"engine_pkg\",\"pkgVer\":\"2\","
				+ "\"updateContent\":[{\"updateMethod\":1,\"dataType\":\"parse\",\"reqVerFileName\":\"engine_pkg_2.zip\","
				+ "\"filePath\":\"https://" + HOST + "/files/engine_pkg_2.zip\",\"fileMd5\":\"" + md5 + "\",\"updateVerNum\":\"2\"}]}}");

		Intent intent = UpdateService.getIntent(app);
		intent.putExtra("channel", "YOUR_APP_KEY");
		intent.putExtra("extend", new String[]{"smartsms_enhance", "true"});
		Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);

		assertTrue(server.posted(HOST, "/version/package").get(0).contains("\"pkgName\":\"engine_pkg\""));
		assertEquals("rules of version 2", new String(Files.readAllBytes(new File(Constant.getPARSE_PATH(), "rules_2.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("2", VersionInfoManager.getCurVersion(1));
		assertTrue(DownloadFileDao.queryByFileType(1).isEmpty());
	}
}
