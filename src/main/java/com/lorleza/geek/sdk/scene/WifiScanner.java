/*
 * Wraps the system Wi-Fi manager behind a lazily created singleton. Scans run either through one
 * reusable ScanTask posted on handler 3 or at once, and startScan only calls the manager when more
 * than a second has passed since the last scan. A broadcast receiver, registered on demand,
 * notifies registry listeners when scan results arrive. On connectivity changes it tracks the
 * connected access point, hands each finished record to SceneLogManager, and posts an EventBus2
 * event at most once per 500 ms. Static helpers classify mobile network generation, check Wi-Fi or
 * mobile connectivity, match scan results against names or cached APs, and read security type.
 */
package com.lorleza.geek.sdk.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.model.ApCacheEntry;
import com.lorleza.geek.sdk.model.ApInfo;
import com.lorleza.geek.sdk.event.EventBus2;
import com.lorleza.geek.sdk.event.ScanListener;
import com.lorleza.geek.sdk.event.ScanListenerRegistry;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiScanner {
	/**
	 * Guards the scan timing in startScan and the registered/receiver pair in registerReceiver and
	 * unregisterReceiver.
	 */
	private final Object lock = new Object();
	/**
	 * Set only after the context accepted the receiver; unregisterReceiver clears it.
	 */
	private boolean registered;
	private BroadcastReceiver receiver;
	/**
	 * Time of the last accepted scan, used by startScan's one-second gate.
	 */
	private long lastScanTime;
	public WifiManager wifiManager = null;
	/**
	 * Updated when a scan is requested actively: scheduleScan with isActive, or scanImmediately.
	 */
	long lastScanRequestTime;
	/**
	 * Throttles EventBus2 posts from the receiver.
	 */
	private long lastReceiveTime;
	/**
	 * Reused for every posted scan; removing it before each post keeps at most one scan pending on
	 * handler 3.
	 */
	private ScanTask scanTask;
	private volatile static WifiScanner instance = null;

	/**
	 * Without a context from GeekCore, wifiManager and scanTask stay null; later methods fetch the
	 * manager and create the task lazily.
	 */
	private WifiScanner() {
		GeekCore core = GeekCore.getInstance();
		Context context = core.context;
		if (context == null) {
			return;
		}
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		scanTask = new ScanTask();
	}

	/**
	 * Returns 0 without a context. Even when mobile info is found, an active network that is
	 * available, of any type, is also required, along with a mobile state of CONNECTED or
	 * CONNECTING. Example: a mobile network in the CONNECTING state with an LTE subtype gives 4.
	 */
	static int getNetworkType(Context context) {
		int netType = 0;
		if (context == null) {
			return netType;
		}
		try {
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectManager != null) {
				NetworkInfo mgobileNetworkInfo = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Network[] ns = connectManager.getAllNetworks();
					if (ns != null) {
						// The loop stops at the first connected, available mobile network. If none
						// matches, no mobile info is used below and the method returns 0.
						for (int i = 0; i < ns.length; i++) {
							NetworkInfo info = connectManager.getNetworkInfo(ns[i]);
							if (info != null && "MOBILE".equalsIgnoreCase(info.getTypeName()) && info.isAvailable() && info.isConnected()) {
								mgobileNetworkInfo = info;
								break;
							}
						}
					}
				} else {
					// Before M the mobile network info is requested directly by type instead of by
					// scanning all networks.
					mgobileNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				}

				if (mgobileNetworkInfo != null) {
					NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
					if (networkInfo == null) {
						return netType;
					} else if (!networkInfo.isAvailable()) {
						return netType;
					}
					NetworkInfo.State state = mgobileNetworkInfo.getState();
					String nType = mgobileNetworkInfo.getSubtypeName();
					if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
						// The subtype, state and subtype name all come from the mobile info.
						// Results: 0 for no mobile, no active
						// network or an error. 2 for GPRS, EDGE, CDMA, 1xRTT and iDEN. 3 for UMTS,
						// EVDO, HSPA and the TD-SCDMA, WCDMA or CDMA2000 names. 4 for LTE. 5 for
						// any other connected subtype.
						switch (mgobileNetworkInfo.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN:
								netType = 2;
								break;

							case TelephonyManager.NETWORK_TYPE_LTE:
								netType = 4;
								break;

							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								netType = 3;
								break;

							default:
								if ("TD-SCDMA".equalsIgnoreCase(nType) || "WCDMA".equalsIgnoreCase(nType)) {
									netType = 3;
								} else if ("CDMA2000".equalsIgnoreCase(nType)) {
									netType = 3;
								} else {
									netType = 5;
								}
								break;
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any failure returns whatever netType held, normally 0.
			e.printStackTrace();
		}
		return netType;
	}

	public static WifiScanner getInstance() {
		if (instance == null) {
			synchronized (WifiScanner.class) {
				if (instance == null) {
					instance = new WifiScanner();
				}
			}
		}
		return instance;
	}

	/**
	 * Keeps, in order, the results whose level (in dBm) is at least the threshold; null input
	 * gives an empty list. Example: a threshold of -70 keeps -65 and -70 but drops -80.
	 */
	public static List<ScanResult> filterByLevel(List<ScanResult> results,int level){
		List<ScanResult> l = new ArrayList<>();
		if(results != null){
			for(ScanResult r : results){
				if(r.level >= level){
					l.add(r);
				}
			}
		}
		return l;
	}

	/**
	 * Under the lock, the gap since lastScanTime decides the outcome. A negative gap only resets
	 * the mark. A gap over 1000 ms starts a scan and sets ScanManager's stopped flag. Anything
	 * else is skipped. Example: with the last scan at t=5000, a call at 5800 is skipped and one at
	 * 6100 scans.
	 */
	private void startScan(String source, WifiManager wMgr) {
		synchronized (lock) {

			long time = System.currentTimeMillis();
			DebugLogBuffer.log("扫描wifi来源 ："+source+" , 距离上次扫描的时间间隔 ： " + (time - lastScanTime));
			if (0 > (time - lastScanTime)) {
				// 发生了时间跳变
				lastScanTime = time;
			} else if ((time - lastScanTime) > 1000L) {
				DebugLogBuffer.log("满足条件扫描");
				wMgr.startScan();
				ScanManager.getInstance().stopped = true;
				// Taken after startScan returns, so the next one-second window counts from then.
				lastScanTime = System.currentTimeMillis();
			} else {
				DebugLogBuffer.log("不满足条件，不执行扫描");
			}
		}
	}

	// 通过反射读取热点状态
	static boolean isWifiApEnabled(WifiManager wMgr) {
		if (wMgr == null) {
			return false;
		}
		// Compares getWifiApState's result with the WIFI_AP_STATE_ENABLED field, both read by
		// reflection; a missing method or field, or any other failure, gives false.
		try {
			Method method = wMgr.getClass().getDeclaredMethod("getWifiApState");
			int actual = (Integer)method.invoke(wMgr);
			Field field = wMgr.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
			int wifi_ap_state_enabled = (Integer)field.get(wMgr);
			boolean isWifiAp = (actual == wifi_ap_state_enabled);
			return isWifiAp;
		} catch(java.lang.IllegalAccessException e){
			e.printStackTrace();
		} catch(java.lang.reflect.InvocationTargetException e){
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch(Throwable e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Its state lives only as long as this receiver object, so each new registration starts with
	 * no current AP.
	 */
	private static final class WifiStateReceiver extends BroadcastReceiver {
		/**
		 * The AP currently connected, with its start time; null while disconnected.
		 */
		private ApInfo currentAp;

		@Override
		public final void onReceive(Context ctx, Intent intent) {
			WifiScanner mWifiScanner = WifiScanner.getInstance();
			if (mWifiScanner == null) {
				return;
			}else if(intent == null){
				return;
			}
			String action = intent.getAction();
			if(TextUtils.isEmpty(action)){
				return;
			}
			try {
				long time = System.currentTimeMillis();
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
					// Every non-null listener is notified in registry order; the size is read once
					// before the loop.
					ScanListenerRegistry registry = ScanListenerRegistry.getInstance();
					if (registry.listeners != null) {
						int size = registry.listeners.size();
						for (int i = 0; i < size; i++) {
							ScanListener listener = registry.listeners.get(i);
							if (listener != null) {
								listener.onScanResults();
							}
						}
					}
				}

				if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
						|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

					// Mode 1 skips both AP tracking and event posting for connectivity broadcasts;
					// the scan-results notification above has already run.
					if (Config.wifiEventMode == 1) {
						return;
					}
					WifiInfo wInfo = mWifiScanner.getConnectionInfo();

					if (wInfo != null) {

						//断网
						if(wInfo.getBSSID() == null || "00:00:00:00:00:00".equals(wInfo.getBSSID())){
							DebugLogBuffer.log("连接的wifi断开了 ");
							// A null or all-zero BSSID counts as a disconnect. The open record
							// gets its end time, is logged once and is cleared, so repeated
							// disconnect broadcasts log nothing more.
							if(currentAp != null){
								currentAp.endTime = System.currentTimeMillis();
								SceneLogManager.getInstance().addWifiAppearance(currentAp);
								currentAp = null;
							}
						}else{//联网
							if (currentAp == null) {
								currentAp = new ApInfo();
								currentAp.ssid = WifiScanner.getInstance().stripQuotes(wInfo.getSSID());
								currentAp.bssid = wInfo.getBSSID();
								currentAp.startTime = System.currentTimeMillis();
							} else if (!currentAp.bssid.equals(wInfo.getBSSID())) {
								DebugLogBuffer.log("连接的WIFI由" + currentAp.ssid + "," + currentAp.bssid + "切换成" + wInfo.getSSID() + "," + wInfo.getBSSID());
								currentAp.endTime = System.currentTimeMillis();
								SceneLogManager.getInstance().addWifiAppearance(currentAp);
								currentAp = new ApInfo();
								currentAp.ssid = WifiScanner.getInstance().stripQuotes(wInfo.getSSID());
								currentAp.bssid = wInfo.getBSSID();
								currentAp.startTime = System.currentTimeMillis();
							}
						}
					}

					if (0 > time - mWifiScanner.lastReceiveTime) {
						// 发生了时间跳变
						mWifiScanner.lastReceiveTime = time;
						return;
					}
					
					// Uses the time captured at the start of onReceive. Example: after a post at
					// 1000 ms, broadcasts at 1300 and 1600 post only at 1600, since 300 is not
					// over 500 and 600 is.
					if (time - mWifiScanner.lastReceiveTime > 500L) {
						mWifiScanner.lastReceiveTime = time;

						EventBus2.getInstance().post();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	private static final class ScanTask implements Runnable {
		/**
		 * Set by the scheduling methods just before each post and passed to startScan for its log
		 * line.
		 */
		String source;

		public final void run() {
			try {
				WifiScanner mWifiScanner = WifiScanner.getInstance();

				if (mWifiScanner == null) {
					return;
				}

				// The manager can be null after release or when the constructor ran without a
				// context, so it is fetched again here.
				WifiManager wMgr = mWifiScanner.wifiManager;
				if (wMgr == null) {
					GeekCore core = GeekCore.getInstance();
					Context context = core.context;
					if (context == null) {
						return;
					}
					mWifiScanner.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wMgr = mWifiScanner.wifiManager;
				}

				if (wMgr != null) {
					DebugLogBuffer.logResource(R.string.geek_sdk_log_initiative_scan_wifi);
					mWifiScanner.startScan(source,wMgr);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean containsSsid(List<String> wifiNames, List<ScanResult> scans) {

		boolean flag = false;

		if(wifiNames == null){
			return false;
		}else if(scans == null){
			return false;
		}
		// Returns true at the first pair where a non-empty name and a non-empty scan SSID, both
		// lowercased and the SSID quote-stripped, pass CellInfoProvider.globMatch. Null lists or
		// no match give false.
		Iterator iterator = wifiNames.iterator();
		while (iterator.hasNext()) {
			String wifiName = (String) iterator.next();
			if(TextUtils.isEmpty(wifiName)){
				continue;
			}
			Iterator iterator2 = scans.iterator();
			while (iterator2.hasNext()) {
				ScanResult scanResult = (ScanResult) iterator2.next();
				if (scanResult != null) {
					// ssid name bssid
					String ssid = scanResult.SSID;
					String bssid = scanResult.BSSID;
					int level = scanResult.level;
					if(TextUtils.isEmpty(ssid)){
						continue;
					}
					ssid = ssid != null ? ssid.toLowerCase() : null;
					wifiName = wifiName != null ? wifiName.toLowerCase() : null;

					if (CellInfoProvider.globMatch(WifiScanner.getInstance().stripQuotes(ssid), wifiName)){
						flag = true;
						DebugLogBuffer.logFormatted(R.string.geek_sdk_log_exist_same_ap_so_wifi_no_dismiss,new Object[]{ssid,bssid,level});
					    return flag;
					}
				}
			}
		}
		return flag;
	}

	// 扫描结果中是否存在 ssid 和 bssid 都相同的 AP
	public static boolean containsAp(List<ApCacheEntry> aps, List<ScanResult> scans) {

		boolean flag = false;

		if(aps == null) {
			return false;
		}else if(scans == null){
			return false;
		}

		// Cache entries need both ssid and bssid. Scan BSSIDs lose their colons before a
		// case-insensitive compare, so an entry must hold the BSSID without colons to match.
		// Example: cached aabbccddeeff matches scan BSSID AA:BB:CC:DD:EE:FF.
		for(ApCacheEntry e:aps){
			if (e != null) {
				String ssid1 = e.ssid;
				String bssid1 = e.bssid;

				if(TextUtils.isEmpty(ssid1) || TextUtils.isEmpty(bssid1)){
					continue;
				}
				for (ScanResult s : scans) {
					if(s != null) {
						String ssid2 = WifiScanner.getInstance().stripQuotes(s.SSID);
						String bssid2 = s.BSSID;
						int level = s.level;
						if (TextUtils.isEmpty(ssid2) || TextUtils.isEmpty(bssid2)) {
							// invalid bssid2
							continue;
						}
						bssid2 = bssid2.replace(":", "");

						if (ssid1.equalsIgnoreCase(ssid2) && bssid1.equalsIgnoreCase(bssid2)) {
							flag = true;
							DebugLogBuffer.logFormatted(R.string.geek_sdk_log_exist_same_ap_so_wifi_no_dismiss,new Object[]{ssid2,bssid2,level});
							return flag;
						}
					}
				}
			}
		}
		return false;
	}

	// wifi 加密方式
	public static int getSecurityType(String capabilities) {
		// Checks WEP, then PSK, then EAP, ignoring case, and the first hit wins: 1, 2, 3, or 0 for
		// none. Example: "[WPA2-PSK-CCMP][ESS]" gives 2. capabilities must not be null.
		if (capabilities.toUpperCase().contains("WEP")) {
			return 1;
		} else if (capabilities.toUpperCase().contains("PSK")) {
			return 2;
		} else if (capabilities.toUpperCase().contains("EAP")) {
			return 3;
		}
		return 0;
	}

	/**
	 * 去掉 SSID 两端的引号，空值返回空字符串
	 */
	public static String stripQuotes(String SSID) {
		String result;
		try {
			if (TextUtils.isEmpty(SSID)) {
				result = "";
			} else if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
				result = SSID.substring(1, SSID.length() - 1);
			} else {
				result = SSID;
			}
		} catch (Exception e) {
			result = SSID;
		}
		return result;
	}

	/**
	 * From Lollipop, true if any network's type name is WIFI and that network is available and
	 * connected. Earlier versions check the TYPE_WIFI info for CONNECTED. No context or no manager
	 * gives false.
	 */
	public static boolean isWifiConnected() {
		GeekCore core = GeekCore.getInstance();
		Context context = core.context;
		if (context == null) {
			return false;
		}
		ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Network[] ns = connectManager.getAllNetworks();
				if (ns != null) {
					for (int i = 0; i < ns.length; i++) {
						NetworkInfo mNetworkInfo = connectManager.getNetworkInfo(ns[i]);
						if (mNetworkInfo != null) {
							if ("WIFI".equalsIgnoreCase(mNetworkInfo.getTypeName()) && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
								return true;
							}
						}
					}
				}
			} else {
				NetworkInfo mgWifiNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				return mgWifiNetworkInfo != null && mgWifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		return false;
	}

	/**
	 * Same test as isWifiConnected but for MOBILE, and any exception also yields false.
	 */
	public static boolean isMobileConnected() {
		boolean result = false;

		try {
			GeekCore core = GeekCore.getInstance();
			Context context = core.context;
			if (context == null) {
				return result;
			}
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectManager != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Network[] ns = connectManager.getAllNetworks();
					if (ns != null) {
						for (int i = 0; i < ns.length; i++) {
							NetworkInfo mNetworkInfo = connectManager.getNetworkInfo(ns[i]);
							if (mNetworkInfo != null) {
								if ("MOBILE".equalsIgnoreCase(mNetworkInfo.getTypeName()) && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
									return true;
								}
							}
						}
					}
				} else {
					NetworkInfo mgMobileNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					return mgMobileNetworkInfo != null && mgMobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unregisters the receiver before dropping the singleton. A ScanTask already posted stays on
	 * handler 3; when it runs, getInstance builds a new scanner.
	 */
	public static synchronized void release(){
		if(instance!=null) {
			instance.unregisterReceiver();
			instance.scanTask = null;
			instance.wifiManager = null;
			instance = null;
		}
	}

	/**
	 * Replaces any pending scan on handler 3 with one after delay ms, so the source of the newest
	 * call wins. isActive only updates lastScanRequestTime. The scan itself still has to pass
	 * startScan's one-second gate.
	 */
	public final void scheduleScan(long delay, boolean isActive, String source) {

		if (wifiManager == null) {
			GeekCore core = GeekCore.getInstance();
			Context context = core.context;
			if (context != null) {
				wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}
		}

		try {
			if (isActive) {
				lastScanRequestTime = System.currentTimeMillis();
			}
			DebugLogBuffer.logFormatted(R.string.geek_sdk_log_scan_wifi,new Object[]{delay});
			if(scanTask == null){
				scanTask = new ScanTask();
			}
			HandlerHolder.getInstance().getHandler(3).removeCallbacks(scanTask);
			scanTask.source = source;
			HandlerHolder.getInstance().getHandler(3).postDelayed(scanTask, delay);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like scheduleScan with a fixed 300 ms delay, except that it does not mark the request as
	 * active and does not catch exceptions.
	 */
	public final void scheduleQuickScan(String source) {

		if (wifiManager == null) {
			GeekCore core = GeekCore.getInstance();
			Context context = core.context;
			if (context != null) {
				wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}
		}
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_scan_wifi,new Object[]{300});
		if(scanTask == null){
			scanTask = new ScanTask();
		}
		HandlerHolder.getInstance().getHandler(3).removeCallbacks(scanTask);
		scanTask.source = source;
		HandlerHolder.getInstance().getHandler(3).postDelayed(scanTask, 300L);
	}

	/**
	 * Repeated calls do nothing once registered. Because registered becomes true only after the
	 * context accepts the receiver, a missing context or a failing call leaves a later retry
	 * possible. The receiver listens for network state, scan results and connectivity changes.
	 */
	public final void registerReceiver() {
		try {
			synchronized (lock) {
				if (registered) {
					return;
				}
				if (receiver == null) {
					receiver = new WifiStateReceiver();
				}

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

				GeekCore core = GeekCore.getInstance();
				Context context = core.context;
				if (context == null) {
					return;
				}

				context.registerReceiver(receiver, intentFilter);
				registered = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips the handler and leaves any pending ScanTask in place, but still goes through
	 * startScan's one-second gate.
	 */
	public final void scanImmediately(String source) {

		if (wifiManager == null) {
			GeekCore core = GeekCore.getInstance();
			Context context = core.context;
			if (context == null) {
				return;
			}
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}

		if (wifiManager != null) {
			DebugLogBuffer.logResource(R.string.geek_sdk_log_scan_wifi_immediately);
			lastScanRequestTime = System.currentTimeMillis();
			startScan(source,wifiManager);
		}
	}

	/**
	 * Requires all of these: connection info, Wi-Fi enabled, a connected Wi-Fi network per
	 * isWifiConnected, and a nonzero IP address in the info.
	 */
	public final boolean isConnected() {
		if (wifiManager == null) {
			GeekCore core = GeekCore.getInstance();
			Context context = core.context;
			if (context == null) {
				return false;
			}
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}

		WifiInfo wInfo = getConnectionInfo();
		boolean isConnected = wInfo != null && wifiManager != null && wifiManager.isWifiEnabled() && isWifiConnected()
				&& wInfo.getIpAddress() != 0;
		return isConnected;
	}

	/**
	 * Returns null when there is no context, no manager or any exception.
	 */
	public final WifiInfo getConnectionInfo() {

		try {

			if (wifiManager == null) {
				GeekCore core = GeekCore.getInstance();
				Context context = core.context;
				if (context == null) {
					return null;
				}
				wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}

			if (wifiManager != null) {
				return wifiManager.getConnectionInfo();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the quote-stripped SSID, or null when there is no info or when the trimmed SSID is
	 * empty, "0x" or "<unknown ssid>" in any case.
	 */
	public final String getCurrentSsid() {
		WifiInfo info = getConnectionInfo();
		if (info == null) {
			return null;
		}
		String ssid = info.getSSID();
		ssid = WifiScanner.stripQuotes(ssid);
		if ((ssid != null) && !ssid.trim().equalsIgnoreCase("0x") && !ssid.trim().equalsIgnoreCase("<unknown ssid>") && ssid.trim().length() > 0) {
			return ssid;
		}
		return null;
	}

	/**
	 * Without a context, returns early and leaves registered as is. Otherwise registered is
	 * cleared and the receiver dropped even if unregistering threw, so the next registration
	 * creates a fresh receiver.
	 */
	public final void unregisterReceiver() {
		synchronized (lock) {
			GeekCore core = GeekCore.getInstance();
			if (core == null) {
				return;
			}

			Context context = core.context;

			if (context == null) {
				return;
			}

			if (registered) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				registered = false;
				receiver = null;
			}

		}
	}

	/**
	 * Returns the manager's latest scan results. When no manager can be obtained, the call fails,
	 * and that failure, like any other, returns null.
	 */
	public final List<ScanResult> getScanResults() {
		try {
			if(wifiManager == null){
				GeekCore core = GeekCore.getInstance();
				Context context = core.context;
				if (context != null) {
					wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				}
			}
			DebugLogBuffer.log("直接获取WiFi列表");
			return wifiManager.getScanResults();
		} catch (Throwable e) {
			return null;
		}
	}
}
