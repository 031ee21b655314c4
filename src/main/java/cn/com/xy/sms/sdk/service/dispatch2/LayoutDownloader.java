/*
 * Keeps local dynamic layout and drawable resources in step with a server. It seeds resources from
 * a bundled asset zip, pages through batch update listings, requests specific file ids, and then
 * downloads, MD5-checks and installs the listed files. One shared instance is added to
 * CycleScheduler, and its cycle callbacks queue a LayoutSyncTask on a background executor, which
 * downloads pending files and then calls requestBatch. Replies come back through LayoutCallback
 * into handleResponse, which saves the parsed DownloadTask rows. It then either posts another pass
 * through the main-looper Handler (next page, retry or back-off) or ends the batch by downloading.
 */
package cn.com.xy.sms.sdk.service.dispatch2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.LayoutRecordManager;
import cn.com.xy.sms.sdk.db.entity.DownloadTask;
import cn.com.xy.sms.sdk.db.entity.LayoutResourceManager;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.HttpRequester;
import cn.com.xy.sms.sdk.net.XyTokenHttpRequest;
import cn.com.xy.sms.sdk.service.cycleservice.CycleEvent;
import cn.com.xy.sms.sdk.service.cycleservice.CycleScheduler;
import cn.com.xy.sms.sdk.service.cycleservice.ICycleEventSubject;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.FileUtils;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.sdk.util.ZipUtils;
import cn.com.xy.sms.sdk.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutDownloader extends CycleEvent {
	private static final String TAG = "DynamicView";
	private static final String BATCH_REQUEST_PATH = "fusion/resource/batch";
	private static final String FILE_ID_REQUEST_PATH = "fusion/resource/fileid";
	private static final String BATCH_REQUEST_CYCLE_KEY = "LAYOUT_RESOURCE_BATCH_REQUEST_CYCLE";
	private static final String SINGLE_REQUEST_CYCLE_KEY = "LAYOUT_RESOURCE_SINGLE_REQUEST_CYCLE";
	private static final String LAST_REQUEST_TIME_KEY = "layout_resource_request_last_time";
	/**
	 * Lines in the version asset are key=value pairs, and the key plus TYPE_SUFFIX holds the
	 * resource type for the same file key.
	 */
	private static String KEY_VALUE_SEPARATOR = "=";
	private static String TYPE_SUFFIX = ".type";
	private static LayoutDownloader instance = null;
	private static boolean registered = false;
	private static final Object EMPTY_LOCK = new Object();
	private static final Object handlerLock = new Object();
	private Handler mainHandler;
	/**
	 * Set to 1 by LayoutSyncTask while a pass runs, so that a second task returns at once.
	 */
	int syncing = 0;
	/**
	 * Counts consecutive -7 return codes. It resets on code 0, and after 10 in a row the retry
	 * delay grows from 500 ms to one hour.
	 */
	int retryCount;
	private int pendingCount;
	private int failureCount;
	private static final String INNER_TEMP_DIR = "file_layout_inner_temp";
	private static final String VERSION_FILE_NAME = "duoqu_layout_version.txt";
	private static final int TYPE_DRAWABLE = 2;
	private static final String EFFECT_PERMISSION_KEY = "LAYOUT_RESOURCE_EFFECT_PERMISSION";
	private static final int MODE_THREE = 3;
	private static ICycleEventSubject cycleEventSubject;

	public LayoutDownloader() {
	}

	/**
	 * Adds the shared instance to the cycle scheduler at most once; the class lock keeps
	 * concurrent callers from adding it twice.
	 */
	public static synchronized void registerNetReceiver() {
		if (!registered) {
			if (cycleEventSubject == null) {
				cycleEventSubject = CycleScheduler.getInstance();
			}
			cycleEventSubject.add(canUseNetwork());
			registered = true;
		}
	}

	/**
	 * Lazily creates and returns the single shared instance; creation runs under the class lock,
	 * so only one is made.
	 */
	public static LayoutDownloader canUseNetwork() {
		synchronized (LayoutDownloader.class) {
			if (instance == null) {
				instance = new LayoutDownloader();
			}
		}
		return instance;
	}

	/**
	 * Cycle callback that only seeds the bundled layouts, and only when the feature gate allows
	 * it; an IOException from unzipping is dropped.
	 */
	public void onCycleEvent() {
		if (notifyNetListeners()) {
			try {
				loadInnerLayouts();
			} catch (IOException ioex) {
			}
		}
	}

	/**
	 * Unzips the bundled zip into a temp dir and matches each extracted file with its version and
	 * type from the version asset. It copies the file to its install dir and saves all copied
	 * files as completed resources in one call. It returns with nothing saved when the zip list or
	 * the version map is null or empty.
	 */
	private void loadInnerLayouts() throws IOException {
		if (LayoutResourceManager.getInstance().isEmbedRequired()) {
			String layoutDir = Constant.getPath("download" + File.separator + INNER_TEMP_DIR);
			List<String> zipFiles = ZipUtils.unzipAsset(Constant.getPackageContext(), "duoqu_layout.zip", layoutDir);
			if (zipFiles != null) {
				if (zipFiles.size() <= 0) {
					return;
				}
				Map<String, String> map = loadVersionMap();
				if (map != null) {
					if (map.size() == 0) {
						return;
					}
					List<DownloadTask> listInfo = new ArrayList<DownloadTask>();
					for (String zipFileName : zipFiles) {
						File zipFile = new File(layoutDir + File.separator + zipFileName);
						if (zipFile.exists()) {
							// Version keys use underscores for dots, e.g. card.xml is looked up as
							// card_xml and card_xml.type.
							String folder = toFileKey(zipFileName);
							String version = (String) map.get(folder);
							String type = (String) map.get(folder + TYPE_SUFFIX);
							String patchMd5 = Md5Util.md5(zipFile);
							if (!TextUtils.isEmpty(folder) && !TextUtils.isEmpty(version)
									&& !TextUtils.isEmpty(type) && !TextUtils.isEmpty(patchMd5)) {
								// DownloadTask fields are reused as parseLayoutFiles fills them:
								// localPath holds the version, fileMd5 the type and patchMd5 the
								// file hash.
								DownloadTask task = new DownloadTask();
								task.setFolder(folder);
								task.setLocalPath(version);
								task.setPatchMd5(patchMd5);
								task.setFileMd5(type);
								task.setCompleted(true);
								task.setFileType(1);
								String filePath = null;
								// Types 0 and 1 are layout files and go into a folder named after
								// the trimmed version; other types keep a null filePath and use
								// their shared type dir.
								if (!TextUtils.isEmpty(task.getLocalPath()) && ("0".equals(task.getFileMd5()) || "1".equals(task.getFileMd5()))) {// 布局文件解压到指定版本号目录
									filePath = trimVersionSuffix(task.getLocalPath());
									task.setNote(filePath);
								}
								// Only files whose copy succeeds are recorded.
								if (copyLayoutFile(zipFile, type, filePath, zipFileName))
									listInfo.add(task);
							}
						}
					}
					if (listInfo.size() > 0) {
						LayoutResourceManager.getInstance().saveResources(listInfo);
					}
				}
			}
		}
	}

	/**
	 * Drops the last three characters when the string is longer than three, e.g. 1203001 becomes
	 * 1203; shorter strings come back unchanged, and null throws.
	 */
	public static String trimVersionSuffix(String version) {
		return version.length() > 3 ? version.substring(0, version.length() - 3) : version;
	}

	/**
	 * Replaces every dot with an underscore, e.g. card.zip becomes card_zip; null or empty input
	 * is returned as is.
	 */
	private static String toFileKey(String fileName) {
		return !TextUtils.isEmpty(fileName) ? fileName.replace(".", "_") : fileName;
	};

	/**
	 * The zip entry name is appended directly to the path that getLayoutDir returns.
	 */
	private boolean copyLayoutFile(File zipFile, String type, String filePath, String zipFileName) {
		return FileUtils.copyFile(zipFile.getAbsolutePath(),
				getLayoutDir(type, filePath) + zipFileName);
	}

	/**
	 * Splits each asset line on '=' and keeps the first two parts. Lines without a value are
	 * skipped, a later duplicate key overwrites an earlier one, and null is returned when the
	 * asset gives no lines.
	 */
	private static Map<String, String> loadVersionMap() {
		List<String> layoutVersionInfos = FileUtils.getAssetsTxtFileListInfo(VERSION_FILE_NAME);
		Map<String, String> versionMap = null;
		if (layoutVersionInfos != null) {
			if (layoutVersionInfos.size() > 0) {
				versionMap = new HashMap<String, String>();
				for (String line : layoutVersionInfos) {
					String[] values = line.split(KEY_VALUE_SEPARATOR);
					if (values.length > 1) {
						versionMap.put(values[0], values[1]); 
					}
				}
			}
		}
		return versionMap;
	}

	/**
	 * Cycle callback that queues a background sync pass when the feature gate allows it.
	 */
	public void onCycleEventNet() {
		if (notifyNetListeners()) {
			submitDownloadTask();
		}
	}

	/**
	 * Turns a file id back into a file name by changing its last underscore to a dot, e.g.
	 * card_xml into card.xml, and checks for it under the layout folder named by path. The id must
	 * contain an underscore, or substring throws.
	 */
	public static boolean checkLayoutFileExist(String path, String fileId) {
		String fileName = fileId.substring(0, fileId.lastIndexOf("_")) + "."
				+ fileId.substring(fileId.lastIndexOf("_") + 1, fileId.length());
		new StringBuilder("checkLayoutFileExist fileName:").append(fileName);
		return !TextUtils.isEmpty(fileName) && new File(getLayoutPath(path) + fileName).exists();
	}

	/**
	 * Walks the fileId-to-folder entries of the layout object and stops at the first missing file;
	 * an absent or empty layout object gives false.
	 */
	private boolean checkLayoutFilesExist(JSONObject bubbleData) {
		boolean exists = false;
		try {
			JSONObject jsonObject = bubbleData.optJSONObject("layout");
			if (jsonObject != null) {
				for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
					String fileId = iterator.next();
					String path = jsonObject.optString(fileId);
					exists = checkLayoutFileExist(path, fileId);
					if (!exists) {
						break;
					}
				}
			}
		} catch (Throwable ex) {
		}
		return exists;
	}

	/**
	 * Finds cached match results that refer to this task's file id. For each one whose layout
	 * check passes, it removes the layout key and writes the JSON back. Parse and database errors
	 * are ignored, per entry or for the whole call.
	 */
	private void clearLayoutFromCache(DownloadTask task) {
		try {
			String layoutFileId = task.getFolder();
			/* Map<Id,Json> */
			Map<Integer, String> idMap = MatchCacheManager
					.queryIdsByExtendValue(layoutFileId);
			if (idMap != null) {
				if (idMap.size() > 0) {
					for (Map.Entry<Integer, String> entry : idMap.entrySet()) {
						Integer key = entry.getKey();
						String jsonText = entry.getValue();
						if (!TextUtils.isEmpty(jsonText)) {
							JSONObject bubbleData = null;
							try {
								bubbleData = new JSONObject(jsonText);
								if (checkLayoutFilesExist(bubbleData)) {
									// 移除布局信息
									bubbleData.remove("layout");
									// 更新缓存
									MatchCacheManager.updateBubbleLastTimeById(
											String.valueOf(key),
											bubbleData.toString());
								}
							} catch (Throwable journalEx) {
							}
						}
					}
				}
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Requests the next page of resources newer than the highest stored update version. A stored
	 * -1 postpones the request by three minutes, a missing token is requested first, and a null
	 * version sends a null body.
	 */
	void requestBatch() {

		if (!NetUtil.checkOnlineNetWork(BATCH_REQUEST_PATH)) {
			return;
		}
		LayoutResourceManager layoutResourceMgr = LayoutResourceManager.getInstance();
		String updateVersion = layoutResourceMgr.queryMaxUpdateVersion();
		if ("-1".equals(updateVersion)) {
			scheduleSync(180000L);
			return;
		}
		boolean noToken = StringUtils.isNull(XyTokenHttpRequest.getToken());
		if (noToken) {
			HttpRequester.requestToken(false, null);
		}
		sendRequest(false, BATCH_REQUEST_PATH, buildUpdateVersionJson(updateVersion), true);
	}

	/**
	 * The callback keeps the request body so handleResponse can mark the requested file ids;
	 * isBatchReq becomes its forceUpdate flag.
	 */
	private void sendRequest(boolean flag, String path,
			String requestInfo, boolean isBatchReq) {
		HttpRequester.sendRequest(flag, path, requestInfo, new LayoutCallback(this, isBatchReq,
				requestInfo));
	}

	/**
	 * Builds {"updateVersion": v}, and returns null when StringUtils.isNull flags the version or
	 * when JSON building fails.
	 */
	static String buildUpdateVersionJson(String updateVersion) {
		if (StringUtils.isNull(updateVersion)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("updateVersion", updateVersion);
			return jsonObject.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Expects result[0] to be an Integer return code and result[1] to be the response JSONObject.
	 * Code 0 continues; -7 retries after 500 ms up to 10 times in a row and then waits an hour.
	 * Any other code, a null or short result, a non-JSON body or a thrown exception waits an hour
	 * (3600000 ms).
	 */
	void handleResponse(Object[] result, boolean isBatchReq, String request) {
		try {
			if (result == null) {
				scheduleSync(3600000L);
				return;
			}
			if (result.length < 2) {
				scheduleSync(3600000L);
				return;
			}
			int retCode = (Integer) result[0];
			switch (retCode) {
				case 0 :
					break;
				case -7 :
					if (retryCount < 10) {
						retryCount++;
						scheduleSync(500L);
					} else {
						scheduleSync(3600000L);
					}
					return;
				default :
					scheduleSync(3600000L);
					return;
			}
			retryCount = 0;
			// For file-id replies, request holds the JSON that was sent, and its ids are marked as
			// requested before the body is checked.
			if (!isBatchReq) {
				updateRecordStatus(request);
			}
			JSONObject responseObject = null;
			if (result[1] != null && result[1] instanceof JSONObject) {
				responseObject = (JSONObject) result[1];
			} else {
				scheduleSync(3600000L);
				return;
			}
			// Status 2 carries a page of files. If the save works and the page is not the last,
			// the next pass runs 200 ms later; otherwise the batch ends. Status 3 ends the batch
			// at once, and any other status does nothing more.
			int status = responseObject.optInt("status");
			switch (status) {
				case 2 :
					JSONObject bodyObject = getBodyObject(responseObject);
					List<DownloadTask> listInfo = parseLayoutFiles(
							bodyObject, isBatchReq);
					boolean saved = LayoutResourceManager.getInstance().saveResources(
							listInfo);
					if ((saved && !isEndPage(bodyObject))) {
						scheduleSync(200);
					} else {
						finishBatch(isBatchReq);
					}
					break;
				case 3 :
					finishBatch(isBatchReq);
					break;
				default :
					break;
			}
		} catch (Throwable e) {
			scheduleSync(3600000L);
		}

	}

	/**
	 * Only batch replies stamp the last request time that shouldRequestLayout(true) compares with
	 * the batch cycle. Pending files are then downloaded right away.
	 */
	private void finishBatch(boolean isBatchReq) {
		// only batch request update timestamp
		if (isBatchReq) {
			SysParamEntityManager.setParam(LAST_REQUEST_TIME_KEY,
					String.valueOf(System.currentTimeMillis()));
		}
		downloadLayoutFiles();
	}

	/**
	 * A null or empty body counts as not the last page.
	 */
	private static boolean isEndPage(JSONObject bodyObject) {
		return bodyObject != null &&
				bodyObject.length() != 0 ?
						bodyObject.optBoolean("endPage")
						: false;
	}

	/**
	 * Returns the body only when both the response and its body object are present and non-empty;
	 * otherwise it returns null.
	 */
	private static JSONObject getBodyObject(JSONObject responseObject) {
		JSONObject bodyObject = null;
		if (responseObject != null) {
			if (responseObject.length() != 0) {
				bodyObject = responseObject.optJSONObject("body");
				if (bodyObject != null) {
					if (bodyObject.length() == 0) {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return bodyObject;
	}

	/**
	 * 解析下发的布局文件列表
	 */
	private List<DownloadTask> parseLayoutFiles(JSONObject jsonObject,
			boolean isBatchReq) {
		// Maps each entry of layoutFiles to a DownloadTask: fileId becomes folder, filepath url,
		// md5 patchMd5, type fileMd5, updateVersion patchFileName and remark, and publishVersion
		// localPath. completed is set to isBatchReq, and layout types 0 and 1 get note set to the
		// trimmed version folder. A non-object entry stops parsing, but the tasks parsed before it
		// are still returned.
		List<DownloadTask> taskList = new ArrayList<DownloadTask>();
		
		if(jsonObject==null||jsonObject.length()==0){
			return taskList;
		}
		
		JSONArray array = jsonObject.optJSONArray("layoutFiles");
		if(array==null||array.length()==0){
			return taskList;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				DownloadTask task = new DownloadTask();
				task.setName(obj.optString("channel"));
				task.setFolder(obj.optString("fileId"));
				task.setUrl(obj.optString("filepath"));
				task.setPatchMd5(obj.optString("md5"));
				task.setFileMd5(obj.optString("type"));
				task.setPatchFileName(obj.optString("updateVersion"));
				task.setRemark(obj.optString("updateVersion"));
				task.setLocalPath(obj.optString("publishVersion"));
				task.setCompleted(isBatchReq);
				if(!TextUtils.isEmpty(task.getLocalPath())&& ("0".equals(task.getFileMd5()) || "1".equals(task.getFileMd5()))){// layout file
					task.setNote(trimVersionSuffix(task.getLocalPath()));
				}
				taskList.add(task);
			}
		} catch (Exception e) { // 解析下载信息异常
								   
		}
		return taskList;
	}

	/**
	 * The delay is timed on the main looper, while the sync itself then runs on the background
	 * executor.
	 */
	void scheduleSync(long delayTime) {
		getHandler().postDelayed(new LayoutScheduleTask(this), delayTime);
	}

	/**
	 * Returns false whenever NetUtil.isEnhance fails. With synFlag set, it returns true only when
	 * the last batch stamp plus the cycle (default three days, 259200000 ms) is earlier than now.
	 * A missing stamp reads as 0, so a first run passes.
	 */
	static boolean shouldRequestLayout(boolean synFlag) {
		boolean should = true;
		if (!NetUtil.isEnhance())
			return false;// 符合条件网络失败
		if (synFlag) {
			long currTime = System.currentTimeMillis();
			long reqTime = SysParamEntityManager.getLongParam(LAST_REQUEST_TIME_KEY, 0L, Constant.getContext());
			long requestCycle = OnlineConfigManager.getLong(BATCH_REQUEST_CYCLE_KEY,
					3 * 24 * 60 * 60 * 1000L);
			should = reqTime + requestCycle < currTime;
		}
		return should;
	}

	public static boolean notifyNetListeners() {
		/*
		 * 1：开启
		 * -1：由功能开关 DynamicViewEngine 决定
		*/
		long effectPermission = OnlineConfigManager.getLong(EFFECT_PERMISSION_KEY, -1);
		// Any value other than 1 or -1 disables the feature; -1 is also the default when the key
		// is unset.
		return effectPermission == 1 ? true : (effectPermission == -1 ? DuoquUtils.getSdkDoAction()
				.checkFunctionSwitch("DynamicViewEngine", null) : false);
	}

	/**
	 * @description: 更新记录状态
	 * @param requestContent
	 */
	private static void updateRecordStatus(String requestContent) {
		// Reads back the fileIds array from the body that was sent and marks those ids in
		// LayoutRecordManager; an empty or unparsable body is ignored.
		try {
			// process records in database
			if (!TextUtils.isEmpty(requestContent)) {
				JSONObject jsonObject = new JSONObject(requestContent);
				JSONArray fileIds = jsonObject.optJSONArray("fileIds");
				if (fileIds != null && fileIds.length() > 0) {
					LayoutRecordManager.getInstance().setRequestStatusByList(fileIds);
				}
			}
		} catch (Throwable t) {
			new StringBuilder("dynamic view updateRecordStatus error:").append(t.getMessage()).toString();	
		}
	}

	/**
	 * Picks the install dir by type. Types 0 and 1 go to predownload/layout/fileName, or to
	 * predownload/layout when no name is given. Type 2 goes to the drawable path, and empty or
	 * other types go to predownload/default.
	 */
	private static String getLayoutDir(String type, String fileName) {
		if (TextUtils.isEmpty(type)) {
			return Constant.getPath("predownload" + File.separator
					+ "default");
		}
		String layoutDir;
		switch (type) {
			case "0" :
			case "1" :
				if (!TextUtils.isEmpty(fileName)) {
					layoutDir = getLayoutPath(fileName);
				} else {
					layoutDir = Constant.getPath("predownload" + File.separator
							+ "layout");
				}
				break;
			case "2" :
				layoutDir = Constant.getDRAWBLE_PATH();
				break;
			default :
				layoutDir = Constant.getPath("predownload" + File.separator
						+ "default");
		}
		return layoutDir;
	}

	/**
	 * An empty name yields an empty string, so callers that append a file name get a bare relative
	 * name.
	 */
	public static String getLayoutPath(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			return Constant.getPath("predownload" + File.separator
					+ "layout" + File.separator + fileName);
		}
		return "";
	}

	/**
	 * builds the fileIds request body
	 * @param fileIds
	 * @return json with result
	 */
	private static String buildFileIdsJson(String[] fileIds) {
		// Produces the {"fileIds": [...]} shape that updateRecordStatus later reads; fileIds must
		// be non-null, and a JSON error yields null.
		String result = null;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (String fileId : fileIds) {
				jsonArray.put(fileId);
			}
			jsonObject.put("fileIds", jsonArray);
			result = jsonObject.toString();
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Stamps the file id with the current time and, when that write reports success, makes sure
	 * the single-request timer is running.
	 */
	public final void onRecordUpdated(String fileId) {
		if (!TextUtils.isEmpty(fileId)) {
			LayoutRecordManager manager = LayoutRecordManager.getInstance();
			if (manager.insertOrUpdate(fileId, System.currentTimeMillis())) {
				scheduleSingleRequest();
			}
		}
	}

	/**
	 * Starts FilePullTask only when it is stopped, using the configured cycle (default 120000 ms),
	 * so repeated calls leave a running timer alone.
	 */
	static void scheduleSingleRequest() {
		if (FilePullTask.getInstance().isStopped()) {
			long cycle = OnlineConfigManager.getLong(SINGLE_REQUEST_CYCLE_KEY, 2 * 60 * 1000L);
			FilePullTask.getInstance().schedule(cycle);
		}
	}

	/**
	 * Sends the ids when the gate is on, the network check passes and the array is non-empty.
	 * shouldRequestLayout(false) skips the batch-cycle time check, and the reply is handled as
	 * non-batch.
	 */
	public final void requestFileIds(String[] records) {

		if (!(notifyNetListeners() && shouldRequestLayout(false)) ) {
			return;
		}
		
		if (!NetUtil.checkOnlineNetWork(FILE_ID_REQUEST_PATH)) {
			return;
		}
		
		if (records == null) {
			return;
		}
		if (records.length == 0) {
			return;
		}

		String reqInfo = buildFileIdsJson(records);
		sendRequest(false, FILE_ID_REQUEST_PATH, reqInfo, false);
	}

	/**
	 * For each pending resource, it clears any old temp copy, downloads into predownload/temp, and
	 * installs the file only if its MD5 matches. On install, it sets the resource state to 1,
	 * deletes the file id's record and strips layouts from cached bubbles. A thrown error ends the
	 * whole loop silently.
	 */
	final void downloadLayoutFiles() {

		if (!NetUtil.checkOnlineNetWork(BATCH_REQUEST_PATH)){
			return;
		}
				
		 LayoutResourceManager layoutResourceMgr = LayoutResourceManager.getInstance();
		List<DownloadTask> taskList = layoutResourceMgr.queryPendingResources();
		if (taskList.size() == 0) {
			return;
		}
		try {
			String tempFolder = Constant.getPath("predownload" + File.separator + "temp");
			for (DownloadTask task : taskList) {
				String url = task.getUrl();
				String name = task.getFolder();// layout file id
				if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
					continue;
				}
				// 删除相同文件名的下载文件
				if(!TextUtils.isEmpty(task.getLocalPath())&&("0".equals(task.getFileMd5()) || "1".equals(task.getFileMd5()))){
					// Layout files are saved under their file id, and a name that resolves outside
					// the temp folder, such as one with .., is skipped.
					if (!isInsideDir(tempFolder, tempFolder + name)) {
						continue;
					}
					FileUtils.deleteFile(tempFolder + name);
				}else{
					// Other types are named after the last part of the download URL.
					name = StringUtils.getFileName(url);
					if (TextUtils.isEmpty(name) || !isInsideDir(tempFolder, tempFolder + name)) {
						continue;
					}
					FileUtils.deleteFile(tempFolder + name);
				}
				String fileFullPath = FileUtils.downSingleFile(url, tempFolder, name);
				if (TextUtils.isEmpty(fileFullPath)) {
					continue;
				}
				// A task without an expected MD5 is never installed.
				if (TextUtils.isEmpty(task.getPatchMd5())) {
					continue;
				}
				// The expected hash is lowercased, and the comparison with Md5Util's result is
				// case-sensitive.
				String downloadFileMd5 = task.getPatchMd5().toLowerCase();
				String fileMD5 = Md5Util.md5(new File(fileFullPath));
				if (downloadFileMd5.equals(fileMD5)) {
					boolean moved = false;
					if (!TextUtils.isEmpty(task.getLocalPath()) && ("0".equals(task.getFileMd5()) || "1".equals(task.getFileMd5()))) {// 布局文件解压到指定版本号目录
						String layoutDir = getLayoutDir(task.getFileMd5(), task.getNote());
						// The version folder comes from server data, so the target must stay under
						// predownload/layout; otherwise the download is deleted and skipped.
						if (!isInsideDir(Constant.getPath("predownload" + File.separator + "layout"), layoutDir)) {
							FileUtils.deleteFile(fileFullPath);
							continue;
						}
						List<String> filePaths = ZipUtils.unzip(fileFullPath, layoutDir);
						if (filePaths != null) {
							if (filePaths.size() > 0) {
								moved = true;
							}
						}
					} else {
						String targetDir = getLayoutDir(task.getFileMd5(), null);
						if (isInsideDir(targetDir, targetDir + name)) {
							moved = FileUtils.copyFile(fileFullPath, targetDir + name);
						}
					}
					// Only an unzip that yields at least one file, or a successful copy, updates
					// the resource state.
					if (moved) {
						layoutResourceMgr.updateResource(task, 1);

						// delete record for requested file
						LayoutRecordManager recordInstance = LayoutRecordManager.getInstance();
						recordInstance.deleteByFileId(task.getFolder());
						// delete layout for sms bubble show
						clearLayoutFromCache(task);
					}
				}
				// The temp download is removed whether or not the hash matched or the install
				// succeeded.
				FileUtils.deleteFile(fileFullPath);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Compares canonical paths and returns true only when path lies strictly below baseDir. For
	 * example, with base /a, the path /a/b passes, while /a and /ab fail. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Lazily builds one main-looper Handler, using double-checked locking on handlerLock.
	 */
	private Handler getHandler() {
		if (mainHandler == null) {
			synchronized (handlerLock) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mainHandler;
	}

	/**
	 * Queues a LayoutSyncTask, which returns at once if another pass is marked as syncing.
	 */
	final void submitDownloadTask() {
		ThreadPools.getLayoutResourcesUpdateExecutor().execute(new LayoutSyncTask(this));
	}
}
