/*
 * Deletes the SDK's stored data: version records, download records, the database, both parse
 * directories and the app-private "outdex" directory. It then resets DebugFlags state and reports
 * "0" to the callback. If any step throws, it reports "-1" instead.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.base.DatabaseManager2;
import cn.com.xy.sms.sdk.db.entity.DownloadFileDao;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;
import cn.com.xy.sms.util.SdkCallBack;

final class ClearDataTask implements Runnable {
    private SdkCallBack callBack;

    ClearDataTask(SdkCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        try {
            VersionInfoManager.clearAll();
            DownloadFileDao.deleteAll();
            DatabaseManager2.clearDatabase();
            String tempParsePath = Constant.getTempPARSE_PATH();
            String parsePath = Constant.getPARSE_PATH();
            FileUtils.deleteAllFile(tempParsePath);
            FileUtils.deleteAllFile(parsePath);
            FileUtils.deleteAllFile(Constant.getContext().getDir("outdex", 0));
            DebugFlags.resetState();
            // "0" is sent only after every deletion and the state reset have finished without an
            // exception.
            XyUtil.doXycallBack(this.callBack, "0");
        } catch (Throwable e) {
            XyUtil.doXycallBack(this.callBack, "-1");
        } finally {
            // This runs on success and on failure, so an exception in any step cannot leave
            // DebugFlags marked busy.
            DebugFlags.setBusy(false);
        }

    }
}
