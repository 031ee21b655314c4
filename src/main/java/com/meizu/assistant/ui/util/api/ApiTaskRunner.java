package com.meizu.assistant.ui.util.api;

import android.os.Build;
import android.util.Log;

public class ApiTaskRunner {

  /**
   * Run task if the sdk version is at least "sdkInt"
   *
   * @param sdkInt sdk version you want to run the task
   * @param task   tasks to run
   * @return if task is run
   */
  public static boolean runIfSdkAtLeast(int sdkInt, Task task) {
    // A null task is only logged and reported as not run; a non-null task runs synchronously on
    // the calling thread, and only when the device SDK is at least sdkInt.
    if (task != null) {

      if (Build.VERSION.SDK_INT >= sdkInt) {
        task.run();
        return true;
      }

    } else {
      Log.d("MicroMsg.ext.ApiTask", "empty task");
    }

    return false;
  }

  public interface Task {
    void run();
  }

}
