/*
 * Runs a one-time cleanup that deletes every jar-list row whose name contains a comma, then
 * records a completion flag in local config. The constructor reads that flag and posts the task to
 * the dispatcher handler only while it is unset, so later constructions do nothing once a run has
 * succeeded.
 */
package cn.com.xy.sms.sdk.publicservice.refer;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.dao.JarListDao;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.LocalConfigUtils;

public class JarsRestoreTask extends SilenceRunnable {
    private static final String TAG = JarsRestoreTask.class.getSimpleName();
    private Handler handler;

    public JarsRestoreTask() {
        if (!isRestoreDone()) {
            handler = new Handler(Schedulers.dispatcher());
            handler.post(this);
        }
    }

    private boolean isRestoreDone() {
        return LocalConfigUtils.getBooleanValue("JARS_RESTORE_EXECUTE_COMPLETE", false);
    }

    private boolean restoreJars() {
        try {
            JarListDao.getInstance().beginTransaction();
            // The pattern %,% matches a comma anywhere in the name. The delete commits only if
            // setTransactionSuccessful is reached, and endTransaction always runs.
            JarListDao.getInstance().delete("name like ?", "%,%");
            JarListDao.getInstance().setTransactionSuccessful();
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            JarListDao.getInstance().endTransaction();
        }
    }

    @Override
    public void execute() {
        LogManager.d("PublicService", TAG + " ---- JarsRestoreTask start");
        boolean result = restoreJars();
        // The flag is written only on success, so a failed delete is retried the next time the
        // task is constructed.
        if (result) {
            LocalConfigUtils.putValueSimple("JARS_RESTORE_EXECUTE_COMPLETE", "true");
        }
    }
}
