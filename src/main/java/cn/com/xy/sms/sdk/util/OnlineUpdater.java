/*
 * Checks a remote service for newer versions of a rule package and its data files, then downloads,
 * verifies, installs and records them. startUpdateThread starts one low-priority pass: run fetches
 * a token if needed, waits, and calls runTask. runTask sends the package check (type 1) and the
 * data check (type 0); UpdateCallback stores the returned items through DownloadFileDao and
 * VersionInfoManager, and downloadNewEngine then installs data items one at a time (processItems)
 * and package items as an all-or-nothing batch (downloadPkgFiles). The static running flag keeps
 * passes and checks from overlapping, pkgVersion caches the package version, and every
 * server-supplied path goes through isWithin before any file operation.
 */
package cn.com.xy.sms.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.DbHelper;
import cn.com.xy.sms.sdk.db.PuDataQuery;
import cn.com.xy.sms.sdk.db.entity.DownloadFileDao;
import cn.com.xy.sms.sdk.db.entity.OnlineConfigManager;
import cn.com.xy.sms.sdk.db.entity.PubInfoUploadType;
import cn.com.xy.sms.sdk.db.entity.PuDataItem;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.dynamicview.DynamicViewEngineWrapper;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.net.HttpRequester;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.net.XyTokenHttpRequest;
import cn.com.xy.sms.sdk.queue.ScenePuDataStore;
import cn.com.xy.sms.util.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance carries out a single update pass in run; only startUpdateThread creates one, and
 * all other work is static and shared by every caller.
 */
public final class OnlineUpdater extends Thread {
    /**
     * Cached package version. queryUpdates sets it from the stored record, downloadPkgFiles moves
     * it to the newly installed version, and getPkgVersion fills it lazily when empty.
     */
    private static String pkgVersion;
    /**
     * Set by startUpdateThread and cleared only in run's finally block. While it is true,
     * startCheck, checkUpdate and isUpdateAvailable return early.
     */
    private static boolean running = false;
    /**
     * Full update: the item's zip is downloaded whole. Its md5 is checked against fileMd5, and the
     * zip is kept in the temp parse path as the base for later binary patches.
     */
    private static final int UPDATE_METHOD_FULL = 1;
    /**
     * Binary patch: patchName is downloaded and checked against patchMd5. It is applied to the
     * copy of the previous zip in the temp parse path, and the result must match fileMd5.
     */
    private static final int UPDATE_METHOD_PATCH = 2;
    /**
     * Directory patch: the download is a zip of per-file patches, each applied to the installed
     * file of the same name. fileMd5 then holds a JSON object of expected md5 values keyed by
     * entry name.
     */
    private static final int UPDATE_METHOD_DIR = 3;
    
    /**
     * Keys of the per-file error maps. These maps are turned into JSON and stored with the version
     * or upgrade status, so renaming a key changes what gets stored.
     */
    private static String NETWORK_NO_KEY = "netno_sp";
    private static String URL_NULL_KEY = "url_null";
    private static String URL_CN_NULL_KEY = "url_cn_null";
    @SuppressWarnings("unused")
    private static String RESULT_CODE_KEY = "rs_code";
    @SuppressWarnings("unused")
    private static String VALID_URL_KEY = "validUrl";
    private static String DOWN_SIZE_ERR_KEY = "down_size_err";
    private static String DOWN_EXCEPTION_KEY = "down_ex";
    private static String MD5_MISMATCH_KEY = "md5_nq";
    private static String URL_KEY = "url";
    private static String PATCH_ERR_KEY = "patch_err";
    private static String PATCH_EXCEPTION_KEY = "patch_ex";
    private static String UNZIP_EXCEPTION_KEY = "un_ex";
    private static String FILE_MD5_KEY = "file_md5";
    private static String PATCH_MD5_KEY = "patch_md5";
    private static String PATCH_RESULT_KEY = "pathch_rs";
    private static String LAST_DOWNLOAD_TIME_KEY = "ls_d_time";
    private static String UP_METHOD_KEY = "up_md";

    private static int pendingCount = 0;
    private static int RESULT_SUCCESS = 1;
    private static int RESULT_FAIL = 2;

    /**
     * Builds an UpdateItem from one entry of the server's update list. Missing keys give 0 for
     * ints and an empty string for strings. Unlike parseItems, it sets no type and does no
     * isWithin filtering.
     */
    private static UpdateItem parseUpdateItem(JSONObject p) {
        UpdateItem item = new UpdateItem();
        item.setUpdateMethod(p.optInt("updateMethod"));
        item.setFileContent(p.optString("fileContent"));
        item.setFileMd5(p.optString("fileMd5"));
        item.setFilePath(p.optString("filePath"));
        item.setFileSize(p.optInt("fileSize"));
        item.setPatchName(p.optString("patchName"));
        item.setPatchMd5(p.optString("patchMd5"));
        item.setPatchSize(p.optInt("patchSize"));
        item.setUpdateVerNum(p.optString("updateVerNum"));
        item.setDataType(p.optString("dataType"));
        item.setFileName(p.optString("reqVerFileName"));
        return item;
    }

    /**
     * Returns a JSONObject with st, nv and, when extra parses as JSON, ms. Extra that is not valid
     * JSON is left out and nothing is reported. The return type is Object because the "" fallback
     * for a null info, a disabled setting or a JSON failure is put into the request as a plain
     * string.
     */
    private static Object buildVersionJson(PluginInfo info, boolean isReadExtend) {
        if (info == null) {
            return "";
        }

        if (!isReadExtend) {
            return "";
        }
        try {
            JSONObject js = new JSONObject();
            js.put("st", info.getStatus());
            js.put("nv", info.getNewVersion());

            if (!StringUtils.isNull(info.getExtra())) {
                try {
                    JSONObject ms = new JSONObject(info.getExtra());
                    js.put("ms", ms);
                } catch (Throwable e) {
                }
            }
            return js;
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Request body for the package check. lastUpdateResult is always 1, and "extend" is added only
     * when the setting read under key 1812051014 (default 1) equals 1 and extra is valid JSON. A
     * null return makes sendUpdateRequest send nothing.
     */
    private static String buildPkgInfoJson(PluginInfo info) {
        JSONObject js = new JSONObject();
        try {
            js.put("lastUpdateTime", info.getLastUpdateTime());
            js.put("lastUpdateResult", 1);
            js.put("pkgName", info.getName());
            js.put("pkgVer", info.getCurVersion());
            long isReadExtend = DexUtil.getUpdateCycleByType(1812051014, 1L);
            boolean isReadExtendBool = isReadExtend == 1 ? true : false;
            if (isReadExtendBool) {
                try {
                    if (!StringUtils.isNull(info.getExtra())) {
                        JSONObject extJs = new JSONObject(info.getExtra());
                        js.put("extend", extJs);
                    }
                } catch (Throwable e) {
                    StringBuilder sb = new StringBuilder(" extend=").append(e);
                }
            }
            return js.toString();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * All download folders hang off Constant.getPath("download" + separator + path). Callers
     * append file names straight onto the result, so the same string forms both folder and file
     * paths.
     */
    public static String getDownloadPath(String path) {
        return Constant.getPath("download" + File.separator + path);
    }

    /**
     * Guards every name that comes from the server or from a zip. It resolves base (or "." when
     * base is empty) and base+name canonically, and accepts only a target equal to the base or
     * below it. Example: base /d/x with name ../y resolves to /d/y, which fails the prefix /d/x/.
     * The appended separator also rejects a sibling such as /d/xy. A null or empty name counts as
     * inside, and an IOException rejects.
     */
    private static boolean isWithin(String base, String name) {
        if (name == null) {
            return true;
        }
        try {
            File dir = new File(StringUtils.isNull(base) ? "." : base).getCanonicalFile();
            String target = new File(dir, name).getCanonicalPath();
            return target.equals(dir.getPath()) || target.startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds {"pkg":{"st":status,"nv":version,...}} for setUpgradeStatus. Per-file entries are
     * added only when status is 1 (failure). downloadItem always records ls_d_time, so a map
     * holding that single entry gives the file st 2 with no details. A file whose map also holds
     * md5_nq, up_md and so on has more than one entry and gets st 1 plus its map as ms. Any
     * exception yields "".
     */
    private static String buildPkgRequestJson(String newVersion, int status, HashMap<String, Map> errorsMap) {
    	JSONObject root = null;
        try {
             root = new JSONObject();
            JSONObject pkg = new JSONObject();
            pkg.put("st", status);
            pkg.put("nv", newVersion);
            if (status == 1 && !errorsMap.isEmpty()) {
                for (Map.Entry<String, Map> kv : errorsMap.entrySet()) {
                    HashMap pkgErrorsMap = (HashMap) kv.getValue();
                    JSONObject js = new JSONObject();
                    int pkgStatus = 2;
                    if (pkgErrorsMap != null && pkgErrorsMap.size() > 1) {
                        JSONObject ms = JsonUtil.changeMapToJason(pkgErrorsMap);
                        js.put("ms", ms);
                        pkgStatus = 1;
                    }
                    js.put("st", pkgStatus);
                    pkg.put(kv.getKey(), js);
                }
            }
            
            root.put("pkg", pkg);
            return root.toString();
        } catch (Throwable e) {
            new StringBuilder("getPkgRequestJson ").append(e);
        }
        return "";
    }

    /**
     * Wraps the package name and version around the grouped version list. Callers treat a null
     * result as "send nothing".
     */
    private static String buildVerFilesJson(List<PluginInfo> updateItems,
            String pkgName, String pkgVer) {
        JSONObject root = new JSONObject();
        try {
            root.put("pkgName", pkgName);
            root.put("pkgVer", pkgVer);

            root.put("verFiles", buildVerFilesArray(updateItems));

            return root.toString();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Starts a pass only when none is running. Because run clears the flag in finally, the first
     * call after a pass ends starts a new one, and calls made during a pass are dropped.
     */
    public static void startUpdateThread() {

        if (!running) {
            setRunning(true);
            OnlineUpdater updater = new OnlineUpdater();
            updater.setPriority(Thread.MIN_PRIORITY);
            updater.start();
        }
    }

    /**
     * dataType 1 checks the package at "version/package", and dataType 0 checks data files at
     * "version/data_update". Nothing is sent when the network check refuses the URL or no package
     * record (type 1) exists, because every request carries the package name and version.
     */
    private static void queryUpdates(int dataType, long lastUpdateTime) {
        String url = "version/package";
        if (dataType == 0) {
            url = "version/data_update";
        }

        if (!NetUtil.checkOnlineNetWork(url)) {
            return;
        }

        String pkgName = "";

        List<PluginInfo> pkgUpdates = null;
        String pkgVer = "";

        // For the package check, only the type-1 records selected by lastUpdateTime are used. The
        // data check takes the first stored package record whatever its update time.
        if (dataType == 1) {
            pkgUpdates = VersionInfoManager.queryVersionInfos(1, true, lastUpdateTime);
        } else {
            pkgUpdates = VersionInfoManager.listVersionInfos(1);
        }

        if (pkgUpdates != null && pkgUpdates.size() > 0) {
            PluginInfo pkgPluginInfo = pkgUpdates.get(0);
            pkgName = pkgPluginInfo.getName();
            pkgVer = pkgPluginInfo.getCurVersion();
            // Refreshes the cached package version as a side effect of every check that finds a
            // package record.
            pkgVersion = pkgPluginInfo.getCurVersion();

            if (dataType == 0) {
                List<PluginInfo> updateItems = VersionInfoManager.queryVersionInfos(0, true, lastUpdateTime);
                if (updateItems.size() > 0) {
                    int sum = updateItems.size();
                    // Data files are sent in pages whose size comes from the setting with key
                    // 1807191706 (default 50). Example: 120 files and a page of 50 give maxPage =
                    // ceil(2.4) = 3, so the slices are [0,50), [50,100) and [100,120). The last
                    // slice ends at sum because currentPage+1 equals maxPage.
                    int maxRequest = (int) DexUtil.getUpdateCycleByType(1807191706, 50L);
                    double maxPage = Math.ceil(Double.parseDouble(String.valueOf(sum)) / maxRequest);
                    List<PluginInfo> checkUpdates;
                    for (int currentPage = 0; currentPage < maxPage; currentPage++) {
                        // subList returns views into updateItems. Each view goes to its own
                        // UpdateCallback, which later stamps the update time of exactly those
                        // records.
                        checkUpdates = updateItems.subList(currentPage * maxRequest, (currentPage + 1) == maxPage ? sum : (currentPage + 1) * maxRequest);
                        String requestJson = buildVerFilesJson(checkUpdates, pkgName, pkgVer);
                        sendUpdateRequest(dataType, url, requestJson, checkUpdates);
                    }
                }

            } else if (dataType == 1) {
                String requestJson = buildPkgInfoJson(pkgPluginInfo);
                sendUpdateRequest(dataType, url, requestJson, pkgUpdates);
            }
        }
    }

    /**
     * The callback is built before the null check, but a null body returns before anything is sent
     * or logged. Each sent check is logged as ALGORITHM_UPDATE_CHECK together with the data type
     * and the full request body.
     */
    private static void sendUpdateRequest(final int dataType, String url,
            String requestJson, final List<PluginInfo> checkUpdates) {
        UpdateCallback callback = new UpdateCallback(dataType, checkUpdates);
        if (requestJson == null) {
            return;
        }
        //send http request
        HttpRequester.sendRequest(false, url, requestJson, callback);
        ConversationManager.saveLog(
                UUIDUtils.uniqId(),
                SysParamEntityManager.getShortChannel(),
                "02",
                "ALGORITHM_UPDATE_CHECK",
                dataType, requestJson);
    }

    /**
     * Handles update method 9 by removing the files an item installed. It unzips the cached copy
     * in the temp parse path into a scratch folder named by the current millis only to learn the
     * entry names. It then deletes each same-named file under the item's data folder, skipping
     * names that would leave that folder. The finally block removes both the cached zip and the
     * scratch folder even when unzipping throws.
     */
    private static void deleteItemFiles(UpdateItem updateItem) {
        String zipFileName = updateItem.getFileName();
        String localPath = Constant.getTempPARSE_PATH();
        String tempFilePath = localPath + zipFileName;


        String unzipTempPath = getDownloadPath("" + System.currentTimeMillis());
        try {
            List<String> files = ZipUtils.unzip(tempFilePath, unzipTempPath);
            if (files != null) {
                String filePath = DexUtil.getFilePath(updateItem.getDataType());
                for (String file : files) {
                    if (isWithin(filePath, file)) {
                        FileUtils.deleteFile(filePath + file);
                    }
                }
                new StringBuilder("delete OriganlFile ").append(filePath).append(" ").append(files.toString());
            }

        } catch (Throwable e) {

        } finally {
            FileUtils.deleteFile(tempFilePath);
            FileUtils.deleteAllFile(unzipTempPath);
        }
    }

    /**
     * Chooses the install folder from the zip's name. "engine_" zips go to the base path with data
     * type "parse". For "inner_data_" zips the third underscore-separated part is the data type:
     * "inner_data_participle_3.zip" splits into inner, data, participle, 3.zip, giving
     * "participle". Names with other prefixes or fewer than three parts are not applied.
     */
    private static void unzipPkg(String tempFilePath, String zipFileName) {
        new StringBuilder("unZipComPkg:").append(zipFileName);
        if (zipFileName.startsWith("engine_")) {
            unzipAndApply(tempFilePath, DexUtil.getBaseFilePath(), "parse", true);
        } else if (zipFileName.startsWith("inner_data_")) {
            //name to type sdcard
            String[] ported = zipFileName.split("_");
            if (ported != null && ported.length > 2) {
                String type = ported[2];
                // The data type comes from a file name, so it must stay inside the download root
                // before it is used to pick a folder.
                if (!isWithin(getDownloadPath(""), type)) {
                    return;
                }
                String currentBasePath = DexUtil.getFilePath(type);
                new StringBuilder("unzip:").append(tempFilePath).append(",to dir:").append(currentBasePath);
                unzipAndApply(tempFilePath, currentBasePath, type, true);
            }
        }
    }

    /**
     * Writes a log entry of the given type with version and name. Any failure, including while
     * building the JSON, is caught so that logging cannot interrupt an update.
     */
    private static void saveAlgorithmUpdateLog(String type, String version, String pkgname) {
        try {
            ConversationManager.saveLog(
                    UUIDUtils.uniqId(),
                    SysParamEntityManager.getShortChannel(),
                    "02",
                    type,
                    new JSONObject().put("version", version).put("name", pkgname));
        } catch (Throwable e) {
            new StringBuilder("saveAlgorithmUpdateLog saveLog type=").append(type).append(" version=").append(version).append(" name=").append(pkgname)
                    .append(" error:").append(e);

        }
    }

    /**
     * Records a version the server offered: folder holds the data type and newVersion the offered
     * version. updateType is passed on as the record type (0 for data, 1 for package).
     */
    private static void saveVersion(String name, String version,
            String dataType, int updateType) {
        PluginInfo info = new PluginInfo();
        info.setName(name);
        info.setFolder(dataType);
        info.setNewVersion(version);
        VersionInfoManager.saveVersionInfo(info, updateType);
    }

    /**
     * Installs a zip: it unzips into a scratch folder "temporaryPath_<millis>", moves each entry
     * into basePath, reloads replaced jars, and tells DexUtil which files changed. Entries that
     * would resolve outside basePath are skipped entirely, so they are neither installed nor
     * reported. The scratch folder is deleted once the entries have been moved.
     */
    private static void unzipAndApply(String localTempFileName, String basePath, String dataType, boolean notifyUpdate) {
        boolean needRemoveClassLoader = false;
        String unzipFileTempFold = getDownloadPath("temporaryPath" + "_" + System.currentTimeMillis());
        List<String> unzipedFileNames = ZipUtils.unzip(localTempFileName, unzipFileTempFold);
        if (unzipedFileNames != null) {
            Map<String, List<String>> dataTypeFiles = new HashMap<String, List<String>>();
            Log.d("v2_update", "unzipFiles:" + unzipedFileNames.toString());

            List<String> dexLoaderNames = new ArrayList<String>();

            for (String fileName : unzipedFileNames) {
                if (!isWithin(basePath, fileName)) {
                    continue;
                }
                String unzipedFile = unzipFileTempFold + fileName;
                String unzipedOriginalFile = basePath + fileName;
                String validFileName = fileName;
                // A jar is installed under a timestamped name, for example LogService.jar becomes
                // LogService_<MMddhhmmss>.jar. Older LogService_*.jar files and their matching
                // .dex files are deleted first, so only the new copy remains.
                if (fileName.endsWith(".jar")) {
                    validFileName = fileName.replace(".jar", "");
                    String fileTimeStamp = "_" + DateUtils.getCurrentTimeString("MMddhhmmss") + ".jar";
                    unzipedOriginalFile = unzipedOriginalFile.replace(".jar", fileTimeStamp);
                    needRemoveClassLoader = true;
                    FileUtils.deleteFile(basePath, validFileName + "_", ".jar", null);
                    FileUtils.deleteDex(validFileName + "_", ".dex", null);
                    //change dex
                    dexLoaderNames.add(fileName);
                }
                // dataTypeFiles is always keyed by the dataType argument, so it holds at most one
                // list, which gathers every applied entry, jars included.
                List<String> files = dataTypeFiles.get(dataType);
                if (files == null) {
                    files = new ArrayList<String>();
                }
                files.add(fileName);
                dataTypeFiles.put(dataType, files);
                FileUtils.renameFile(unzipedFile, unzipedOriginalFile);
            }

            // Reloads code only after all jars are in place. DexUtil.init runs once, and then each
            // replaced jar is reloaded by name. The per-name branches differ in order: LogService
            // and DataManagement run their init or stop step before dropping the loader, while the
            // others drop the loader first and then rebuild.
            if (needRemoveClassLoader) {
                try {
                    DexUtil.init();
                } catch (Exception e) {
                }
                for (String className : dexLoaderNames) {
                    try {
                        String calssSubName = className;
                        if (className != null && className.endsWith(".jar")) {
                            calssSubName = className.replace(".jar", "");
                        }

                        new StringBuilder("changeDexFile : ").append(calssSubName);
                        if ("OnlineUpdateCycleConfig".equals(calssSubName)) {
                            DexUtil.removeClassLoaderBySubname(calssSubName);
                            DexUtil.initOnlineUpdateCycleConfig();
                            CycleConfigRefresher.refresh();
                        } else if ("ParseVerifyCodeValidTime".equals(calssSubName)) {
                            DexUtil.removeClassLoaderBySubname(calssSubName);
                            DexUtil.initParseVerifyCodeValidTime();
                        } else if ("LogService".equals(calssSubName)) {
                            DexUtil.initEnableLogTime();
                            DexUtil.removeClassLoaderBySubname(calssSubName);
                        } else if ("DataManagement".equalsIgnoreCase(calssSubName)) {
                            OnlineConfigManager.stopLocalOnlineConfig();
                            DexUtil.removeClassLoaderBySubname(calssSubName);
                        } else if ("dynamicViewExpand".equals(calssSubName)) {
                            DexUtil.removeClassLoaderBySubname(calssSubName);
                            DynamicViewEngineWrapper.resetDexEngine();
                            DynamicViewEngineWrapper.getInstance(Constant.getContext(), true);
                        } else {
                            DexUtil.removeClassCache(calssSubName);
                            DexUtil.getMultiDexClassLoader(new String[]{calssSubName});
                        }
                    } catch (Exception e) {
                        new StringBuilder().append(e.toString());
                    }
                }

            }


            // Reports the installed files once for the data type. Nothing is reported when
            // dataType is null or every entry was skipped by isWithin.
            if (dataTypeFiles.size() > 0 && dataType != null) {
                for (String dfType : new ArrayList<String>(dataTypeFiles.keySet())) {
                    List<String> fs = dataTypeFiles.get(dfType);
                    Log.i("v2_update", "nofity files update:" + dataType + ",files:" + fs);
                    DexUtil.doExecuteUpdate(dataType, fs);
                }
            }
            
        }
        FileUtils.deleteAllFile(unzipFileTempFold);
    }

    /**
     * Answers "0" when the SDK is not in enhanced mode or a pass is running. Otherwise it installs
     * the pending package items synchronously and answers "1" only when the DbHelper state flag is
     * clear and no package items remain pending. A successful batch clears those rows, so "1"
     * means the package is fully installed. An exception is caught without calling back, so the
     * callback may not be invoked at all.
     */
    public static void checkUpdate(Map<String, String> paramMap, XyCallBack callBack) {
        try {
            if (!NetUtil.isEnhance() || isRunning()) {
                XyUtil.doXycallBack(callBack, "0");
                return;
            }
            downloadPkgFiles(DownloadFileDao.queryByFileType(1));
            boolean dynamicViewUpdateStatus = DbHelper.isStateSet(DbHelper.getState());
            if (!dynamicViewUpdateStatus && !isUpdateAvailable()) {
                XyUtil.doXycallBack(callBack, "1");
            } else {
                XyUtil.doXycallBack(callBack, "0");
            }
        } catch (Throwable ex) {

        }
        return;
    }

    private static void setRunning(boolean v) {
        running = v;
    }

    /**
     * Runs only the package check, never the data check, and downloads only when fetchEngine is
     * set. Without checkCycle it passes Long.MAX_VALUE to queryUpdates in place of the cycle
     * cutoff. It does not set the running flag itself.
     */
    public static void startCheck(boolean fetchEngine, boolean checkCycle) {
        if (!NetUtil.isEnhance()) {
            return;
        }
        if (OnlineUpdater.isRunning()) {
            return;
        }
        long nextCheckTime = Long.MAX_VALUE;
        if (checkCycle) {
            nextCheckTime = getCheckSince();
        }
        queryUpdates(1, nextCheckTime);
        if (fetchEngine) {
            downloadNewEngine();
        }
    }

    /**
     * For a binary patch (method 2), the old file is the cached zip in the temp parse path. For a
     * directory patch (method 3), it is the installed file under the data folder. In both cases
     * the output is written to the download folder under zipFileName. Any other method leaves both
     * paths null. Returns true only when the patcher returns 0 and the output's md5 equals the
     * expected value. Each failure path records patch_err plus either the expected md5, the
     * patcher's result code or the exception class.
     */
    private static boolean applyPatch(UpdateItem item, String oriPatchFile, String zipFileName, HashMap patchErrorMap) {
        boolean flag = false;
        String oldFile = null;
        String newFile = null;
        try {
            if (item.getUpdateMethod() == UPDATE_METHOD_PATCH) {
                oldFile = Constant.getTempPARSE_PATH() + zipFileName;
                newFile = getDownloadPath(item.getDataType()) + zipFileName;
            } else if (item.getUpdateMethod() == UPDATE_METHOD_DIR) {
                oldFile = DexUtil.getFilePath(item.getDataType()) + zipFileName;
                newFile = getDownloadPath(item.getDataType()) + zipFileName;
            }
            new StringBuilder(" start patch : ").append(oldFile).append("\n newPath: ").append(newFile).append("\n patchPath:").append(oriPatchFile);
            int patchResult = XyBinaryPatchApi.applyPatch(oldFile, newFile, oriPatchFile);
            if (patchResult == 0) {
                // For directory patches, fileMd5 is a JSON object, so the expected value is looked
                // up by entry name. Example: {"a.dat":"<md5>"} with zipFileName a.dat yields that
                // md5. A missing key yields "", which fails the comparison with any real md5.
                String patchValue = item.getUpdateMethod() == UPDATE_METHOD_DIR ? getJsonField(item.getFileMd5(), zipFileName) : item.getFileMd5();
                if (!StringUtils.isNull(newFile)) {
                    String patchFileMd5 = Md5Util.md5(new File(newFile));
                    if (patchValue.equals(patchFileMd5)) {
                        flag = true;
                    } else {
                        XyUtil.putValueToMap(patchErrorMap, OnlineUpdater.PATCH_ERR_KEY, "");
                        XyUtil.putValueToMap(patchErrorMap, OnlineUpdater.FILE_MD5_KEY, patchValue);
                        new StringBuilder("error patch -1 ").append(patchValue).append(" ").append(patchFileMd5).append(" ").append(patchResult);
                    }
                }
            } else {
                XyUtil.putValueToMap(patchErrorMap, OnlineUpdater.PATCH_ERR_KEY, "");
                XyUtil.putValueToMap(patchErrorMap, OnlineUpdater.PATCH_RESULT_KEY, patchResult);
                new StringBuilder("error patch-1 ").append(patchResult);
            }
        } catch (Throwable e) {
            //patch error
            XyUtil.putValueToMap(patchErrorMap, OnlineUpdater.PATCH_ERR_KEY, "");
            XyUtil.putValueToMap(patchErrorMap, OnlineUpdater.PATCH_EXCEPTION_KEY, e.getClass());
        }
        return flag;
    }

    /**
     * Returns true without using the network when the item is already marked downloaded (status 1)
     * and its file exists. This lets a retried batch skip finished items. A status-1 item whose
     * file has vanished is downloaded again.
     */
    private static boolean downloadItem(final UpdateItem item, HashMap dlMap) {
        boolean result = false;
        boolean isFileExists = false;
        if (item.getStatus() == 1) {
            isFileExists = false;
            File file = new File(getDownloadPath(item.getDataType()) + getItemFileName(item));
            if (file.exists()) {
                isFileExists = true;
            }
            if (isFileExists) {
                return true;
            }
        }

        String newFileName = getItemFileName(item);
        new StringBuilder("start to download ").append(newFileName);
        // Clears any leftover partial file first, so a file found on disk after this point was
        // just downloaded.
        FileUtils.deleteFile(getDownloadPath(item.getDataType()) + newFileName);
        boolean isConnect = NetUtil.isEnhance() && NetUtil.checkOnlineNetWork("version/data_download");
        String strUrl;
        String loadedFile = null;
        String type;
        if (isConnect) {
            strUrl = item.getFilePath();
            //download file
            loadedFile = FileUtils.downSingleFile(strUrl, getDownloadPath(item.getDataType()), newFileName, dlMap);
        } else {
            type = NETWORK_NO_KEY;
            XyUtil.putValueToMap(dlMap, type, "");
        }

        // The last download time is stored for every attempt, even without a network. It is also
        // why each error map starts with one entry, which buildPkgRequestJson treats as "no error
        // details".
        DownloadFileDao.updateLastDownloadTime(item.getFileName());
        XyUtil.putValueToMap(dlMap, LAST_DOWNLOAD_TIME_KEY, System.currentTimeMillis());
        if (null == loadedFile) {
            new StringBuilder("download:").append(newFileName).append(" fail.");
            result = false;
        } else {
            new StringBuilder("download:").append(newFileName).append(" success.");
            String fileMd5 = null;
            fileMd5 = Md5Util.md5(new File(loadedFile));
            if (fileMd5 != null) {
                // A full download is checked against fileMd5. A patch or directory-patch download
                // is checked against patchMd5, because in that case the downloaded file is the
                // patch, not the final zip.
                String md5Value = item.getUpdateMethod() == UPDATE_METHOD_FULL ? item.getFileMd5() : item.getPatchMd5();
                result = fileMd5.equals(md5Value);
            }

            if (!result) {
                String type1 = MD5_MISMATCH_KEY;
                XyUtil.putValueToMap(dlMap, type1, "");
                XyUtil.putValueToMap(dlMap, UP_METHOD_KEY, item.getUpdateMethod());
                XyUtil.putValueToMap(dlMap, FILE_MD5_KEY, item.getFileMd5());
                XyUtil.putValueToMap(dlMap, PATCH_MD5_KEY, item.getPatchMd5());

            }
        }

        // Only a verified file sets status 1 on the item and marks the stored row completed.
        // processItems and downloadPkgFiles read that status afterwards.
        if (result) {
            new StringBuilder("verify md5:").append(newFileName).append(" success.");
            item.setStatus(1);
            DownloadFileDao.markCompleted(item.getFileName(), 1);
        } else {
            new StringBuilder("verify md5:").append(newFileName).append(" fail.");
        }

        return result;
    }

    /**
     * Ignores all three arguments. It runs a package check without the cycle cutoff and without
     * downloading, then reports whether package items are pending.
     */
    public static boolean checkUpdateReady(Map<String, String> info, boolean forceCheck, boolean forceFetch) {
        startCheck(false, false);
        return isUpdateAvailable();
    }

    /**
     * Reads status, and for the package response also pkgName and pkgVer, then the item list from
     * body.updateContent. A missing body gives an empty list. A failure leaves whatever fields had
     * already been set.
     */
    private static UpdateResponse parseResponse(JSONObject response, final int dataType) {
        int status;
        UpdateResponse updateResponse = new UpdateResponse();
        try {
            status = response.optInt("status");
            updateResponse.setStatus(status);
            final List<UpdateItem> updateItems = new ArrayList<UpdateItem>();

            new StringBuilder("parse:TYPE ,").append(dataType).append(" ").append(response.toString());
            JSONObject body = response.optJSONObject("body");
            if (dataType == 1) {
                if (body != null) {
                    updateResponse.setPkgName(body.optString("pkgName"));
                    updateResponse.setPkgVer(body.optString("pkgVer"));
                }
            }
            if (body != null) {
                List<UpdateItem> pkgItems = parseItems(body, dataType);
                updateItems.addAll(pkgItems);
            }
            updateResponse.setDataType(dataType);
            updateResponse.setItems(updateItems);
        } catch (Throwable e) {
            new StringBuilder("error response msg:").append(e.toString());
        }

        return updateResponse;
    }

    /**
     * A full update is stored under fileName. Every other method is stored under patchName,
     * because the patch is what gets downloaded.
     */
    private static String getItemFileName(UpdateItem item) {
        String name = item.getUpdateMethod() == UPDATE_METHOD_FULL ? item.getFileName() : item.getPatchName();
        return name;
    }

    /**
     * Returns "" when origin is not JSON or has no such field.
     */
    private static String getJsonField(String origin, String field) {
        String result = "";
        try {
            JSONObject jb = new JSONObject(origin);
            result = jb.optString(field);
            new StringBuilder().append(field).append(" ").append(origin).append(" ").append(result);
        } catch (Throwable e) {

        }
        return result;
    }

    /**
     * Data items are saved one by one as pending downloads with their offered version. Names
     * starting with "PU" and longer than 10 characters also reset their scene status to 0, which
     * notifyPuUpdates later moves on.
     */
    private static void handleResponse(UpdateResponse response, final int dataType) {
        final List<UpdateItem> updateItems = response.getItems();
        if (dataType == 0) {
            for (UpdateItem item : updateItems) {
                DownloadFileDao.saveOrUpdate(item);
                saveVersion(item.getFileName(), item.getUpdateVerNum(), item.getDataType(), dataType);
                if (item.getFileName() != null && item.getFileName().startsWith("PU") && item.getFileName().length() > 10) {
                    ScenePuDataStore.updateStatusByName(item.getDataType(), item.getFileName(), 0);
                }
            }
        } else if (dataType == 1) {
            final String pkgName = response.getPkgName();
            String pkgVer = response.getPkgVer();
            //如果版本号发生变化，则需要删除旧的pkg包
            String localPkgVersionNo = VersionInfoManager.getNewVersionByName(pkgName, 1);
            new StringBuilder("local_new_version :").append(localPkgVersionNo).append(" PkgVer :").append(pkgVer);
            // When the package version changes, or none is stored, the download/parse folder and
            // all pending package rows are cleared before the new items are saved. Otherwise files
            // from two package versions could be combined in one batch.
            if (StringUtils.isNull(localPkgVersionNo) || !localPkgVersionNo.equals(pkgVer)) {
                FileUtils.deleteAllFile(getDownloadPath("parse"));
                DownloadFileDao.deleteByFileType(dataType);
            }
            for (UpdateItem item : updateItems) {
                DownloadFileDao.saveOrUpdate(item);
            }
            // The package version is recorded under folder "parse" after its items, with type 1.
            saveVersion(pkgName, pkgVer, "parse", dataType);
        }
    }

    private static void setPkgVersion(String version) {
        pkgVersion = version;
    }

    /**
     * Installs data items one at a time. A failure in one item does not stop the next, and each
     * item gets its own error map. Method 9 removes an item's files, its pending row and its
     * version record. An item that is not downloaded and verified (status other than 1) is logged
     * as ALGORITHM_UPDATE_FAIL and skipped.
     */
    private static void processItems(List<UpdateItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        for (UpdateItem item : items) {
            HashMap errorMap = new HashMap();
            boolean success = false;
            try {
                // update method 9 removes the item
                if (item.getUpdateMethod() == 9) {
                    deleteItemFiles(item);
                    DownloadFileDao.deleteByName(item.getFileName());
                    VersionInfoManager.deleteByName(item.getFileName());
                    continue;
                }
                if (!downloadItem(item, errorMap)) {
                    XyUtil.putValueToMap(errorMap, URL_KEY, item.getFilePath());
                }
                if (item.getStatus() != 1) {
                    saveAlgorithmUpdateLog("ALGORITHM_UPDATE_FAIL",
                            VersionInfoManager.getNewVersionByName(item.getFileName(), item.getType()), item.getFileName());
                    continue;
                }
                String filePath = getDownloadPath(item.getDataType()) + getItemFileName(item);
                // A full zip is moved to the temp parse path before unzipping. There it remains as
                // the old file that the next binary patch for this name is applied to.
                if (item.getUpdateMethod() == UPDATE_METHOD_FULL) {
                    new StringBuilder().append(item.getFileName()).append(" not need patch");
                    String tempFilePath = Constant.getTempPARSE_PATH() + item.getFileName();
                    FileUtils.renameFile(filePath, tempFilePath);
                    new StringBuilder("rename ").append(filePath).append(" ").append(tempFilePath);
                    unzipAndApply(tempFilePath, DexUtil.getFilePath(item.getDataType()), item.getDataType(), true);
                    success = true;
                } else if (item.getUpdateMethod() == UPDATE_METHOD_PATCH) {
                    // A successful patch writes the new zip into the download folder. That zip is
                    // moved to the temp parse path in the same way, replacing the base for the
                    // next patch, and then installed.
                    success = applyPatch(item, filePath, item.getFileName(), errorMap);
                    new StringBuilder("patch:").append(item.getFileName()).append(" ").append(item.getUpdateMethod())
                            .append(", result:").append(success);
                    if (success) {
                        String tempFilePath = Constant.getTempPARSE_PATH() + item.getFileName();
                        String patchedFile = getDownloadPath(item.getDataType()) + item.getFileName();
                        FileUtils.renameFile(patchedFile, tempFilePath);
                        new StringBuilder("renameFile ").append(patchedFile).append(" to : ").append(tempFilePath);
                        unzipAndApply(tempFilePath, DexUtil.getFilePath(item.getDataType()), item.getDataType(), true);
                        FileUtils.deleteFile(patchedFile);
                    } else {
                        XyUtil.putValueToMap(errorMap, PATCH_ERR_KEY, "");
                        new StringBuilder("diff error ").append(item.getFileName());
                    }
                } else if (item.getUpdateMethod() == UPDATE_METHOD_DIR) {
                    new StringBuilder("patch:").append(item.getFileName()).append(" ").append(item.getUpdateMethod());
                    String temporaryPatchFile = getDownloadPath(item.getDataType() + "/" + item.getFileName());
                    List<String> unzipFiles = ZipUtils.unzip(filePath, temporaryPatchFile);
                    new StringBuilder("patch:").append(temporaryPatchFile).append(" ").append(unzipFiles);
                    if (unzipFiles != null) {
                        for (String zipFileName : unzipFiles) {
                            success = isWithin(DexUtil.getFilePath(item.getDataType()), zipFileName)
                                    && isWithin(getDownloadPath(item.getDataType()), zipFileName)
                                    && applyPatch(item, temporaryPatchFile + zipFileName, zipFileName, errorMap);
                            if (!success) {
                                XyUtil.putValueToMap(errorMap, PATCH_ERR_KEY, "");
                                break;
                            }
                        }
                        if (success) {
                            for (String zipFileName : unzipFiles) {
                                String distFilePath = DexUtil.getFilePath(item.getDataType()) + zipFileName;
                                FileUtils.renameFile(getDownloadPath(item.getDataType()) + zipFileName, distFilePath);
                            }
                            DexUtil.doExecuteUpdate(item.getDataType(), unzipFiles);
                            FileUtils.deleteAllFile(temporaryPatchFile);
                        }
                    }
                }
                // On success the item is marked updated for notifyPuUpdates, its download and
                // pending row are removed, and its new version becomes the current one.
                if (success) {
                    item.setUpdated(true);
                    FileUtils.deleteFile(filePath);
                    DownloadFileDao.deleteByName(item.getFileName());
                    VersionInfoManager.promoteNewVersion(item.getFileName(), item.getType());
                    saveAlgorithmUpdateLog("ALGORITHM_UPDATE_SUCCESS",
                            VersionInfoManager.getNewVersionByName(item.getFileName(), item.getType()), item.getFileName());
                }
            } catch (Throwable e) {
                XyUtil.putValueToMap(errorMap, UNZIP_EXCEPTION_KEY, e.getClass());
            } finally {
                deletePatchFile(item);
                notifyPuUpdates(items);
                try {
                    boolean updateItemData = DexUtil.getUpdateCycleByType(1812051030, 1L) == 1L;
                    if (!updateItemData) {
                        continue;
                    }
                    if (success) {
                        VersionInfoManager.updateStatus(item.getFileName(), item.getDataType(), item.getType(), 2, "");
                    } else {
                        VersionInfoManager.updateStatus(item.getFileName(), item.getDataType(), item.getType(), 1,
                                JsonUtil.jsonObjectToString(JsonUtil.changeMapToJason(errorMap)));
                    }
                } catch (Throwable e) {
                    new StringBuilder(" updateItemToVersionDB err").append(e);
                }
            }
        }
    }

    /**
     * Same reload dispatch as the loop in unzipAndApply, for one jar or class name. Each branch
     * keeps its own order of dropping the loader and re-initialising.
     */
    private static void changeDexFile(String className) {
        try {
            String calssSubName = className;
            if (className != null && className.endsWith(".jar")) {
                calssSubName = className.replace(".jar", "");
            }

            new StringBuilder("changeDexFile : ").append(calssSubName);
            if ("OnlineUpdateCycleConfig".equals(calssSubName)) {
                DexUtil.removeClassLoaderBySubname(calssSubName);
                DexUtil.initOnlineUpdateCycleConfig();
                CycleConfigRefresher.refresh();
            } else if ("ParseVerifyCodeValidTime".equals(calssSubName)) {
                DexUtil.removeClassLoaderBySubname(calssSubName);
                DexUtil.initParseVerifyCodeValidTime();
            } else if ("LogService".equals(calssSubName)) {
                DexUtil.initEnableLogTime();
                DexUtil.removeClassLoaderBySubname(calssSubName);
            } else if ("DataManagement".equalsIgnoreCase(calssSubName)) {
                OnlineConfigManager.stopLocalOnlineConfig();
                DexUtil.removeClassLoaderBySubname(calssSubName);
            } else if ("dynamicViewExpand".equals(calssSubName)) {
                DexUtil.removeClassLoaderBySubname(calssSubName);
                DynamicViewEngineWrapper.resetDexEngine();
                DynamicViewEngineWrapper.getInstance(Constant.getContext(), true);
            } else {
                DexUtil.removeClassCache(calssSubName);
                DexUtil.getMultiDexClassLoader(new String[]{calssSubName});
            }
        } catch (Exception e) {
            new StringBuilder().append(e.toString());
        }
    }

    /**
     * Within one data folder, the PluginInfo records grouped by their current version. Only
     * buildVerFilesArray fills it.
     */
    static final class VersionGroup {
        private String name;
        private Map<String, List<PluginInfo>> filesByVersion = new HashMap<String, List<PluginInfo>>();

        private VersionGroup() {
        }

        public final Map<String, List<PluginInfo>> getFilesByVersion() {
            return this.filesByVersion;
        }

        public final void setFilesByVersion(Map<String, List<PluginInfo>> filesByVersion) {
            this.filesByVersion = filesByVersion;
        }

        private String getName() {
            return this.name;
        }

        private void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Installs package items as one batch in three phases. First every item is downloaded, and a
     * failure is noted without stopping the remaining downloads. Only if all downloads succeed are
     * all patches applied and verified, stopping at the first failure. Only if every patch
     * succeeds is each item installed, the package version promoted, and the pending rows cleared.
     */
    private static void downloadPkgFiles(List<UpdateItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        HashMap<String, Map> errorsMap = new HashMap<String, Map>();

        String maybeDownFailPkgName = null;
        String localTempFileName;

        boolean success = true;
        boolean patchSuccess = true;
        int dataType = -1;
        try {
            for (UpdateItem item : items) {
                localTempFileName = item.getFileName();
                //log
                HashMap dlMap = new HashMap();
                errorsMap.put(localTempFileName, dlMap);

                // update method 9 removes the item
                if (item.getUpdateMethod() == 9) {
                    deleteItemFiles(item);
                    continue;
                }

                boolean downresult = downloadItem(item, dlMap);
                if (downresult) {
                    continue;
                }
                // Only the last failing item's name and type are kept for the failure log written
                // in finally.
                maybeDownFailPkgName = item.getFileName();
                dataType = item.getType();
                success = false;
                XyUtil.putValueToMap(dlMap, URL_KEY, item.getFilePath());
            }

            if (success) {
                Map<String, List<String>> updateFiles = new HashMap<String, List<String>>();
                for (UpdateItem item : items) {
                    localTempFileName = item.getFileName();
                    String filePath = getDownloadPath(item.getDataType()) + getItemFileName(item);
                    HashMap dlMap = (HashMap) errorsMap.get(localTempFileName);
                    if (dlMap == null) {
                        dlMap = new HashMap();
                        errorsMap.put(localTempFileName, dlMap);
                    }
                    boolean patchRet = true;
                    if (item.getUpdateMethod() == UPDATE_METHOD_PATCH) {
                        //apply patch
                        patchRet = applyPatch(item, filePath, localTempFileName, dlMap);
                        new StringBuilder("patch:").append(localTempFileName).append(", result:").append(patchRet);
                    } else if (item.getUpdateMethod() == UPDATE_METHOD_DIR) {
                        //apply dir
                        String temporaryPatchFile = getDownloadPath(item.getDataType() + "/" + item.getFileName());
                        List<String> unzipFiles = ZipUtils.unzip(filePath, temporaryPatchFile);
                        if (unzipFiles != null) {
                            updateFiles.put(item.getDataType(), unzipFiles);
                            for (String zipFileName : unzipFiles) {
                                patchRet = isWithin(DexUtil.getFilePath(item.getDataType()), zipFileName)
                                        && isWithin(getDownloadPath(item.getDataType()), zipFileName)
                                        && applyPatch(item, temporaryPatchFile + zipFileName, zipFileName, dlMap);
                                if (!patchRet) {
                                    maybeDownFailPkgName = item.getFileName();
                                    dataType = item.getType();
                                    break;
                                }
                            }
                        }
                    }
                    if (!patchRet) {
                        XyUtil.putValueToMap(dlMap, PATCH_ERR_KEY, "");
                        patchSuccess = false;
                        break;
                    }
                }

                if (patchSuccess) {
                    int zipFlag = 0;
                    for (UpdateItem item : items) {
                        localTempFileName = item.getFileName();
                        String unzipFileName = localTempFileName;
                        String originalFile = getDownloadPath(item.getDataType()) + getItemFileName(item);
                        int pt = item.getUpdateMethod();
                        // Full and patched items both end up as a zip named fileName in the
                        // download folder: full items are downloaded under that name and
                        // applyPatch writes its output there. The zip is moved to the temp parse
                        // path, where it stays as the next patch base, and installed by unzipPkg.
                        if (pt == UPDATE_METHOD_PATCH || pt == UPDATE_METHOD_FULL) {
                            String tempFilePath = Constant.getTempPARSE_PATH() + unzipFileName;
                            String downloadedFile = getDownloadPath(item.getDataType()) + unzipFileName;
                            FileUtils.renameFile(downloadedFile, tempFilePath);
                            new StringBuilder("renameFile ").append(downloadedFile).append(" to : ").append(tempFilePath);
                            unzipPkg(tempFilePath, localTempFileName);
                            // zipFlag records which feature packages arrived: namedentity adds 1
                            // and participle adds 2, so 3 means both. A nonzero value is logged as
                            // GET_FEATURE_DATA_PACKAGE with the new version.
                            if (unzipFileName.startsWith("inner_data_namedentity")) {
                                zipFlag++;
                            } else if (unzipFileName.startsWith("inner_data_participle")) {
                                zipFlag += 2;
                            }
                        } else {
                            //rename file
                            List<String> names = updateFiles.get(item.getDataType());
                            if (names != null) {
                                for (String zipfileName : names) {
                                    String distFilePath = DexUtil.getFilePath(item.getDataType()) + zipfileName;
                                    String originalUnzipFile = getDownloadPath(item.getDataType()) + zipfileName;
                                    FileUtils.renameFile(originalUnzipFile, distFilePath);
                                    new StringBuilder("renameFile ").append(originalUnzipFile).append(" to : ").append(distFilePath);
                                }
                                DexUtil.doExecuteUpdate(item.getDataType(), names);
                            }
                            //delete dir
                            String tmpDir = getDownloadPath(item.getDataType() + "/" + item.getFileName());
                            FileUtils.deleteAllFile(tmpDir);
                        }
                        // For patch items this removes the downloaded patch file. Full items have
                        // already been moved away.
                        FileUtils.deleteFile(originalFile);
                    }
                    //save version
                    int pkgType = items.get(0).getType();
                    List<PluginInfo> pkgInfos = VersionInfoManager.listVersionInfos(pkgType);
                    if (pkgInfos != null && pkgInfos.size() > 0) {
                        PluginInfo pkgInfo = pkgInfos.get(0);
                        VersionInfoManager.saveVersion(pkgInfo.getName(), pkgInfo.getFolder(), pkgInfo.getNewVersion(),
                                pkgInfo.getType());
                        pkgVersion = pkgInfo.getNewVersion();
                        try {
                            if (zipFlag != 0) {
                                ConversationManager.saveLog(
                                        UUIDUtils.uniqId(),
                                        SysParamEntityManager.getShortChannel(),
                                        "02",
                                        "GET_FEATURE_DATA_PACKAGE",
                                        new JSONObject().put("version", pkgInfo.getNewVersion()).put("zip", zipFlag));
                            }
                            saveAlgorithmUpdateLog("ALGORITHM_UPDATE_SUCCESS", pkgInfo.getNewVersion(), pkgInfo.getName());
                        } catch (Throwable e) {
                            new StringBuilder("downLoadPkgFiles update success saveLog error:").append(e);
                        }
                    }
                    // Clearing the pending package rows is what makes hasPendingPkgs and
                    // isUpdateAvailable report false after a successful batch.
                    DownloadFileDao.deleteByFileType(pkgType);
                } else {
                    // Reached only when a patch failed. Download failures skip the install phase
                    // without calling this.
                    VersionInfoManager.markUpdateFailed(1, -1);
                }
            }
        } catch (Throwable e) {
            // after an exception only the download result decides the reported status
            patchSuccess = true;
        } finally {
        	// Patch leftovers are removed however the batch ended. If any item failed, an
        	// ALGORITHM_UPDATE_FAIL entry names the last one.
        	deletePatchFiles(items);
            if (!TextUtils.isEmpty(maybeDownFailPkgName)) {
                try {
                    String newVersion = VersionInfoManager.getNewVersionByName(maybeDownFailPkgName, dataType);
                    saveAlgorithmUpdateLog("ALGORITHM_UPDATE_FAIL", newVersion, maybeDownFailPkgName);
                } catch (Throwable e) {
                    new StringBuilder("downLoadPkgFiles update fail saveLog error:").append(e);
                }

            }
            try {
                // When the setting with key 1812051030 is not 1, the method returns from finally
                // without writing an upgrade status. Otherwise the status is 2 only if every
                // download and patch succeeded, and 1 (with per-file details) in every other case.
                boolean updatePkgData = DexUtil.getUpdateCycleByType(1812051030, 1L) == 1L;
                if (!updatePkgData) {
                    return;
                }
                String verson = VersionInfoManager.findNewVersion(1);
                if (success && patchSuccess) {
                    VersionInfoManager.setUpgradeStatus(1, 2, buildPkgRequestJson(verson, 2, errorsMap));
                } else {
                    VersionInfoManager.setUpgradeStatus(1, 1, buildPkgRequestJson(verson, 1, errorsMap));
                }
            } catch (Throwable e) {
                StringBuilder sb = new StringBuilder(" updateItemToVersionDB err").append(e);
            }
        }

    }

    /**
     * True only in enhanced mode, when no pass is running and package items are pending.
     */
    public static boolean isUpdateAvailable() {
        if (NetUtil.isEnhance() && !isRunning()) {
            return hasPendingPkgs();
        }
        return false;
    }

    /**
     * Builds items as parseUpdateItem does and also stamps the request type. An item is dropped
     * when its dataType would leave the download root, or its file or patch name would leave its
     * data folder. Example: dataType "../x" is rejected. An empty dataType or patchName resolves
     * to the folder itself and passes. An exception partway through returns the items parsed so
     * far.
     */
    private static List<UpdateItem> parseItems(JSONObject object, int type) {
        List<UpdateItem> items = new ArrayList<UpdateItem>();
        try {

            JSONArray itemsArray = object.optJSONArray("updateContent");
            if (itemsArray != null) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject p = itemsArray.getJSONObject(i);
                    UpdateItem item = new UpdateItem();
                    item.setUpdateMethod(p.optInt("updateMethod"));
                    item.setFileContent(p.optString("fileContent"));
                    item.setFileMd5(p.optString("fileMd5"));
                    item.setFilePath(p.optString("filePath"));
                    item.setFileSize(p.optInt("fileSize"));
                    item.setPatchName(p.optString("patchName"));
                    item.setPatchMd5(p.optString("patchMd5"));
                    item.setPatchSize(p.optInt("patchSize"));
                    item.setUpdateVerNum(p.optString("updateVerNum"));
                    item.setDataType(p.optString("dataType"));
                    item.setFileName(p.optString("reqVerFileName"));
                    item.setType(type);
                    if (!isWithin(getDownloadPath(""), item.getDataType())
                            || !isWithin(getDownloadPath(item.getDataType()), item.getFileName())
                            || !isWithin(getDownloadPath(item.getDataType()), item.getPatchName())) {
                        continue;
                    }
                    items.add(item);
                }
            }

        } catch (Throwable e) {

            new StringBuilder("error parseDownloadItems:").append(e);
        }
        return items;
    }

    public static boolean hasPendingPkgs() {
        List<UpdateItem> updateItems = DownloadFileDao.queryByFileType(1);
        int count = updateItems.size();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only for an item marked downloaded (status 1) whose file, under the name
     * getItemFileName gives, exists in its download folder.
     */
    private static boolean isItemReady(UpdateItem item) {
        boolean isFileExists = false;
        if (item.getStatus() == 1) {
            isFileExists = false;
            File file = new File(getDownloadPath(item.getDataType()) + getItemFileName(item));
            if (file.exists()) {
                isFileExists = true;
            }
        }
        return isFileExists;
    }

    /**
     * Loads the current version of the first package record when nothing is cached. It returns
     * null when no version is cached and no package record exists.
     */
    public static String getPkgVersion() {
        if (TextUtils.isEmpty(pkgVersion)) {
            List<PluginInfo> pkgUpdates = null;
            String pkgVer = "";
            pkgUpdates = VersionInfoManager.listVersionInfos(1);
            if (pkgUpdates != null && pkgUpdates.size() > 0) {
                PluginInfo pkgPluginInfo = pkgUpdates.get(0);
                pkgVer = pkgPluginInfo.getCurVersion();
                pkgVersion = pkgVer;
            }
        }
        return pkgVersion;
    }

    /**
     * Produces [{"dataType":folder,"fileList":{version:{name:versionJson}}}]. Example: folder "a"
     * with n1 and n2 at version 1 and n3 with no version gives fileList
     * {"1":{"n1":..,"n2":..},"0":{"n3":..}}. Folder and version order follow HashMap order. Extras
     * are read only when the setting with key 1812051014 (default 1) equals 1.
     */
    private static JSONArray buildVerFilesArray(List<PluginInfo> updateItems) {
        JSONArray arr = new JSONArray();
        long isReadExtend = DexUtil.getUpdateCycleByType(1812051014, 1L);
        boolean isReadExtendBool = isReadExtend == 1 ? true : false;

        try {
            Map<String, VersionGroup> groupMap = new HashMap<String, VersionGroup>();

            for (PluginInfo info : updateItems) {
                VersionGroup group = groupMap.get(info.getFolder());
                if (group == null) {
                    group = new VersionGroup();
                }

                Map<String, List<PluginInfo>> filesByVersion = group.getFilesByVersion();
                List<PluginInfo> files = filesByVersion.get(info.getCurVersion() == null ? "0" : info.getCurVersion());
                if (files == null) {
                    files = new ArrayList<PluginInfo>();
                }
                files.add(info);
                String newVersion = info.getCurVersion();
                // The version is written back into the caller's record, so the same PluginInfo
                // later reports "0" rather than null.
                if (newVersion == null) {
                    //如果版本号为null，则将版本号置为0
                    info.setCurVersion("0");
                }
                filesByVersion.put(info.getCurVersion(), files);
                group.setFilesByVersion(filesByVersion);
                groupMap.put(info.getFolder(), group);
            }

            List<String> folders = new ArrayList<String>(groupMap.keySet());

            for (String folder : folders) {
                JSONArray docByName = new JSONArray();
                JSONObject verFileContent = new JSONObject();
                VersionGroup versionGroup = groupMap.get(folder);
                Map<String, List<PluginInfo>> versions = versionGroup.getFilesByVersion();
                List<String> verKeys = new ArrayList<String>(versions.keySet());
                for (String k : verKeys) {
                    List<PluginInfo> sameVersionDocs = versions.get(k);
                    JSONObject object = new JSONObject();
                    for (PluginInfo info : sameVersionDocs) {
                        Object fileBody = buildVersionJson(info, isReadExtendBool);
                        object.put(info.getName(), fileBody);
                    }
                    verFileContent.put(k, object);
                    docByName.put(verFileContent);
                }

                JSONObject fileByNameWrapper = new JSONObject();
                fileByNameWrapper.put("dataType", folder);
                fileByNameWrapper.put("fileList", verFileContent);
                arr.put(fileByNameWrapper);
            }


        } catch (Throwable e) {
        }
        return arr;
    }

    /**
     * For a binary patch, it deletes the patched zip left in the download folder under fileName.
     * For a directory patch, it deletes every download-folder file named after an entry of the
     * unpacked patch folder, then the folder itself. Full items are left alone, and errors are
     * ignored.
     */
    private static void deletePatchFile(UpdateItem item) {
        new StringBuilder("delete patch file ").append(item.getPatchName());
        try {
            if (item.getUpdateMethod() == UPDATE_METHOD_PATCH) {
                FileUtils.deleteFile(getDownloadPath(item.getDataType()) + item.getFileName());
            } else if (item.getUpdateMethod() == UPDATE_METHOD_DIR) {
                File dirObj = new File(getDownloadPath(item.getDataType() + "/" + item.getFileName()));
                String[] files = dirObj.list();
                if (files != null) {
                    String parentPath = getDownloadPath(item.getDataType());
                    for (int i = 0; i < files.length; i++) {
                        FileUtils.deleteFile(parentPath + files[i]);
                    }
                }
                FileUtils.deleteAllFile(dirObj);
            }
        } catch (Throwable e) {

        }

    }

    private static void deletePatchFiles(List<UpdateItem> items) {
    	Log.i("v2_update", "delete patch file ");
    	if (items == null) {
    		return;
    	}
        for (UpdateItem item : items) {
        	deletePatchFile(item);
        }
    }

    private static boolean isRunning() {
        return running;
    }

    private static String getCachedVersion() {
        return pkgVersion;
    }

    /**
     * Runs only when the PuDataUpdateNotice switch is on. PU items updated in this run move to
     * status 1. Then every PU item at status 1, including ones left from earlier runs, moves to 2,
     * and its scene id is gathered. The ids are resolved through PuDataQuery and passed to
     * notifyPuDataUpdates only when the query returns something.
     */
    private static void notifyPuUpdates(List<UpdateItem> fileNames) {
        boolean scenarioUpdate = DuoquUtils.getSdkDoAction().checkFunctionSwitch("PuDataUpdateNotice", null);
        if (!scenarioUpdate) {
            return;
        }
        new StringBuilder("notice:").append(fileNames.size());
        for (UpdateItem item : fileNames) {
            if (!item.isUpdated()) {
                continue;
            }
            if (!StringUtils.isNull(item.getFileName()) && item.getFileName().startsWith("PU") && item.getFileName().length() > 10) {
                ScenePuDataStore.updateStatusByName(item.getDataType(), item.getFileName(), 1);
            }
        }
        List<PuDataItem> puDataItemList = ScenePuDataStore.queryAllByStatus(1);
        if (puDataItemList.size() > 0) {
            List<String> idList = new ArrayList<String>();
            for (PuDataItem puDataItem : puDataItemList) {
                ScenePuDataStore.updateStatusByName(puDataItem.folder, puDataItem.name, 2);
                idList.add(puDataItem.sceneId);
            }
            List<String> result = PuDataQuery.query(idList);
            if (result != null && result.size() > 0) {
                DuoquUtils.getSdkDoAction().notifyPuDataUpdates(result, null);
            }
        }
    }

    /**
     * The period in days comes from ONLINE_UPDATE_SDK_PERIOD, where values of 0 or less become 1.
     * The cycle read under key 8 defaults to period times 86,400,000 ms. Example: a period of 3
     * gives a default of 259,200,000 ms, so the cutoff is three days before now.
     */
    private static long getCheckSince() {
        int intParam = SysParamEntityManager.getIntParam(Constant.getContext(), "ONLINE_UPDATE_SDK_PERIOD");
        int onlineUpdatePeriod = intParam > 0 ? intParam : 1;
        return System.currentTimeMillis() - DexUtil.getUpdateCycleByType(8, 86400000L * onlineUpdatePeriod);
    }

    /**
     * Data items (type 0) are installed one by one first, then the package items (type 1) as a
     * batch. Both lists come from the rows that handleResponse stored.
     */
    private static void downloadNewEngine() {
        if (!NetUtil.checkOnlineNetWork("new_engine_download")) {
            return;
        }
        processItems(DownloadFileDao.queryByFileType(0));
        List<UpdateItem> pkgUpdates = DownloadFileDao.queryByFileType(1);
        for (int i = 0; i < pkgUpdates.size(); i++) {
            new StringBuilder("pkg update:").append(pkgUpdates.get(i).getFilePath());
        }
        downloadPkgFiles(pkgUpdates);
    }
    
    /**
     * Stops after setting up the key and the feature gate unless ChannelFeatureGate allows file
     * updates or ONLINE_UPDATE_SDK is nonzero. After that it runs, in order, the package check,
     * the data check, the public info upload, the downloads and the data download request. Any
     * exception ends the pass and only its message is logged.
     */
    private void runTask() {
        try {
            LogManager.logOutPoint("XIAOYUAN", "point runTask: call");
            int intParam = SysParamEntityManager.getIntParam(Constant.getContext(), "ONLINE_UPDATE_SDK");

            KeyManager.initAppKey();
            ChannelFeatureGate.getInstance();
            
            if (!ChannelFeatureGate.canCheckAccessFileUpdate() && intParam == 0) {
                return;
            }
            queryUpdates(1, getCheckSince());
            queryUpdates(0, getCheckSince());
            PubInfoUploadType.execute(PubInfoUploadType.TaskType.UPDATE_PUBINFO);
            downloadNewEngine();
            checkDataDownload();
            LogManager.logOutPoint("XIAOYUAN", "point runTask: end");
        } catch (Throwable e) {
            LogManager.logOutPoint("XIAOYUAN", "point runTask: error " + e.getMessage());
        }
    }
    
    /**
     * Like the data check, but it selects records with false as queryVersionInfos' second
     * argument, sends them all in one request to "version/data_download", and has ListCallback
     * install the returned items directly without storing them as pending rows first.
     */
    private void checkDataDownload() {
        if (!NetUtil.checkOnlineNetWork("version/data_download")) {
            return;
        }
        long updateSince = getCheckSince();
        List<PluginInfo> pkgVerFile = VersionInfoManager.listVersionInfos(1);
        if (pkgVerFile == null || pkgVerFile.size() <= 0) {
            return;
        }
        PluginInfo verInfo = pkgVerFile.get(0);
        List<PluginInfo> updates = VersionInfoManager.queryVersionInfos(0, false, updateSince);
        if (updates.size() > 0) {
            String requestJson = buildVerFilesJson(updates, verInfo.getName(), verInfo.getCurVersion());
            if (requestJson == null) {
                return;
            }
            // The constructor arguments are not kept, so the callback works only from the
            // response.
            ListCallback callback = new ListCallback(this, updates);
            HttpRequester.sendRequest(false, "version/data_download", requestJson, callback);
            ConversationManager.saveLog(
                    UUIDUtils.uniqId(),
                    SysParamEntityManager.getShortChannel(),
                    "02",
                    "ALGORITHM_UPDATE_CHECK",
                    0, requestJson);
        }
    }
    
    /**
     * Runs at Android thread priority 10, requests a token first when none is stored, and waits
     * four seconds before the task. In non-enhanced mode it does nothing except clear the running
     * flag, which finally always clears.
     */
    @Override
    public final void run() {
        try {
            android.os.Process.setThreadPriority(10);
            if (NetUtil.isEnhance()) {
                if (StringUtils.isNull(XyTokenHttpRequest.getToken())) {
                    HttpRequester.requestToken(false, null);
                }
                Thread.sleep(4000);
                runTask();
            }
        } catch (Throwable e) {
        } finally {
            setRunning(false);
        }
    }

    /** Handles the answer to an update check: stores the files and versions it names. */
    static final class UpdateCallback implements XyCallBack {
        private final int dataType;
        private final List<PluginInfo> checked;

        UpdateCallback(int dataType, List<PluginInfo> checked) {
            this.dataType = dataType;
            this.checked = checked;
        }

        /**
         * Only a response with an Integer 0 first and a JSONObject second is handled. Anything
         * else leaves the update times of the checked records unchanged.
         */
        @Override
        public void execute(Object... obj) {
            if (obj == null || obj.length < 2 || !Integer.valueOf(0).equals(obj[0]) || !(obj[1] instanceof JSONObject)) {
                return;
            }
            handleResponse(parseResponse((JSONObject) obj[1], dataType), dataType);
            // Marks exactly the records this request covered as checked, after the returned items
            // are stored.
            VersionInfoManager.updateLastUpdateTime(checked);
        }
    }

    /** Handles the answer to a data download request: fetches and applies the files it names. */
    static final class ListCallback implements XyCallBack {

        ListCallback(OnlineUpdater updater, List<PluginInfo> requested) {
        }

        @Override
        public void execute(Object... obj) {
            if (obj == null || obj.length < 2 || !Integer.valueOf(0).equals(obj[0]) || !(obj[1] instanceof JSONObject)) {
                return;
            }
            // The response is parsed as data (type 0), and its items are downloaded and installed
            // on the spot.
            processItems(parseResponse((JSONObject) obj[1], 0).getItems());
        }
    }
}
