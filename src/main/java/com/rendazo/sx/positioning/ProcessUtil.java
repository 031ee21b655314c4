/*
 * Queries ActivityManager for two runtime facts: whether this app's process is outside the
 * foreground importance level, and whether a service with a given class name is running.
 * isAppInBackground finds the process whose name is exactly the package name and logs its
 * importance, while isServiceRunning scans the class names of running services. Both use the
 * Context only to reach system services and the package name, and neither keeps state.
 */
package com.rendazo.sx.positioning;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ProcessUtil {

    /**
     * 判断应用程序处于前台还是后台
     */
    public static boolean isAppInBackground(final Context context){

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses){

                // Only an exact name match counts, so a process named with a ":" suffix after the
                // package name is ignored.
                if (appProcess.processName.equals(context.getPackageName())) {

                    Log.i(context.getPackageName(),"此appimportace ="

                    +appProcess.importance

                    +",context.getClass().getName()="+context.getClass().getName());

                    // Any importance other than IMPORTANCE_FOREGROUND, including visible, is
                    // reported as background.
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        Log.i(context.getPackageName(),"处于后台"

                        +appProcess.processName);

                        return true;

                    } else {

                        Log.i(context.getPackageName(),"处于前台"

                        +appProcess.processName);

                        return false;

                    }

                }

            }

        // If no process matches the package name, the app is reported as not in the background.
        return false;

    }

    /**
     * Returns true if the named service is running. If no exact match is found,
     * a running service whose class name contains "SWLocationService" also counts.
     */
    public static boolean isServiceRunning(Context ct, String service) {
        boolean isRun = false;
        try {
            ActivityManager mActivityManager =
                    (ActivityManager) ct
                            .getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service rather than a capped number.
            List<ActivityManager.RunningServiceInfo> serviceList =
                    mActivityManager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList.size() <= 0) {
                return false;
            }
            for (int i = 0; i < serviceList.size(); i++) {
                String ccName = serviceList.get(i).service.getClassName();
                // A substring match sets the flag but does not stop the loop; only an exact match
                // breaks out early.
                if (ccName.contains("SWLocationService")) {
                    isRun = true;
                }
                if (ccName.equals(service)) {
                    isRun = true;
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception the method returns whatever the flag held so far, false if nothing
            // matched yet.
            e.printStackTrace();
        }
        return isRun;
    }
}
