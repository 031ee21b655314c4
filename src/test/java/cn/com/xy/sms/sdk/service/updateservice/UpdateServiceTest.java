/*
 * Drives the update flow end to end. A zip holding a version-2 rules file and a log config is
 * served from the temporary folder, and the privacy dialog is accepted. The services that start
 * are run by hand until a wifi job is scheduled, and that job downloads, checks and unpacks the
 * package. The test then moves the main looper's clock and reruns UpdateService with the intent
 * captured at start until an update check is logged.
 */
package cn.com.xy.sms.sdk.service.updateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import cn.com.xy.sms.sdk.Iservice.LogService;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.DownloadFileDao;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.service.util.CtaUtil;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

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

/** The SDK's update service, started by the SDK's init: its wifi job asks the server for the engine package and installs it; the overdue checks that follow are logged as the config it brings says. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Host for every request and for the package's filePath; the server serves files from a folder
	 * of the same name under its root.
	 */
	private static final String HOST = "service.sdkhost.example";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The temporary folder as root lets the server hand out the zip written below.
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

		// The answer: a newer rules file and the log plug-in's config, which logs the update checks.
		File zip = new File(data.getRoot(), HOST + "/files/engine_rules_2.zip");
		zip.getParentFile().mkdirs();
		// The zip holds two entries: the rules file and the log config under lsvr.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("rules_2.txt"));
		out.write("rules of version 2".getBytes(StandardCharsets.UTF_8));
		out.putNextEntry(new ZipEntry("lsvr/lsvrdata.idx"));
		// The key names the ALGORITHM_UPDATE_CHECK statistic; its value is a JSON array string
		// with one item whose dataType is 1|$.
		out.write(new JSONObject().put("02-ALGORITHM_UPDATE_CHECK-Statistics-3", new JSONArray()
				.put(new JSONObject().put("dataType", "1|$")).toString()).toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// MD5 of the closed zip as 32 lowercase hex digits. %032x zero-pads, so a digest with
		// leading zero bytes still has 32 digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))));
		// Package engine_rules at version 2, with one update item naming the zip's file name, URL,
		// MD5 and version 2.
		server.put(HOST, "/version/package", "{\"status\":1,\"body\":{\"pkgName\":\"engine_rules\",\"pkgVer\":\"2\","
				+ "\"updateContent\":[{\"updateMethod\":1,\"dataType\":\"parse\",\"reqVerFileName\":\"engine_rules_2.zip\","
				+ "\"filePath\":\"https://" + HOST + "/files/engine_rules_2.zip\",\"fileMd5\":\"" + md5 + "\",\"updateVerNum\":\"2\"}]}}");

		// The user accepts the privacy dialog; the system runs the services the app starts, then their job, on wifi.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The dialog is built on this activity, so its theme is set before setup() creates it.
		controller.get().setTheme(R.style.settingTheme);
		CtaUtil.showCtaDialog("Privacy", "The assistant reads messages to build cards.", controller.setup().get());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobScheduler jobs = app.getSystemService(JobScheduler.class);
		Intent intent = null;
		// Each round idles the main looper, then drains the services the app asked to start, until
		// a job is pending.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && jobs.getAllPendingJobs().isEmpty(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			// Robolectric only records started services, so each one is built and run here.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				if (new ComponentName(app, MmsService.class).equals(started.getComponent())) {
					// MmsService gets onCreate and one onStartCommand with start id 1.
					Robolectric.buildService(MmsService.class, started).create().startCommand(0, 1);
				} else if (UpdateService.ACTION.equals(started.getAction())) {
					// The UpdateService intent is kept in intent for the reruns at the end.
					Robolectric.buildIntentService(UpdateService.class, intent = started).create().handleIntent();
				}
			}
		}
		// If no job appeared within the limit, get(0) fails here.
		JobInfo job = jobs.getAllPendingJobs().get(0);
		assertEquals(new ComponentName(app, MonitorWifiService.class), job.getService());
		assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
		// Marks a connected wifi network as active before the job runs.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Runs the job with null params. The install finishes after onStartJob returns, so the
		// next loop polls until the parse version reads 2.
		Robolectric.buildService(MonitorWifiService.class).create().get().onStartJob(null);
		for (int i = 0; i < Waits.LIMIT_MS / 100 && !"2".equals(VersionInfoManager.getCurVersion(1)); i++) Thread.sleep(100);

		String asked = server.posted(HOST, "/version/package").get(0);
		// The request names the package and the version installed before the update, 1.
		assertTrue(asked.contains("\"pkgName\":\"engine_rules\"") && asked.contains("\"pkgVer\":\"1\""));
		// rules_2.txt unpacked into the parse path shows the zip was installed.
		assertEquals("rules of version 2", new String(Files.readAllBytes(new File(Constant.getPARSE_PATH(), "rules_2.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("2", VersionInfoManager.getCurVersion(1));
		// No download record of file type 1 is left once the install is done.
		assertTrue(DownloadFileDao.queryByFileType(1).isEmpty());

		// The checks that follow, each a cycle later, are kept as statistics logs.
		String logs = "";
		// Advances past that minute, so the retry runs before the checks below.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		for (int i = 0; i < Waits.LIMIT_MS / 100 && !logs.contains("dataType"); i++) {
			// Each round sets the last update time 13 hours back, 46800000 ms before now, so the
			// next run sees the check as overdue.
			SysParamEntityManager.setParam("ALGORITHM_UPDATE_TIME", String.valueOf(System.currentTimeMillis() - 13 * 3600000L));
			// A new UpdateService instance handles the captured intent on this thread.
			Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
			Thread.sleep(100);
			// Lets queued work and 5 seconds of delays on the main looper run, so the log can be
			// written.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			// The loop ends once the log text contains dataType.
			logs = LogService.queryLogAndIdsNoWait(LogService.NORMAL_LOG, null, null);
		}
		// The first logged entry's dataType reads back as the integer 1.
		assertEquals(1, new JSONObject(logs).getJSONArray("logJson").getJSONObject(0).getInt("dataType"));
	}
}
