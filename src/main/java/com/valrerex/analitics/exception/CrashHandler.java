/*
 * Turns an uncaught exception into a crash report. uncaughtException calls reportCrash, which
 * renders the stack trace and passes it to an optional CrashListener. reportCrash then stores a
 * CrashReport plus device fields (model, SDK level, battery, memory, network) in the
 * DeviceInfoManager's ReportCache, flushes it and unregisters the battery receiver. Afterwards the
 * exception goes to the handler that was the default when this object was built.
 */
package com.valrerex.analitics.exception;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import com.valrerex.analitics.config.ContextHolder;
import com.valrerex.analitics.exception.listener.CrashListener;
import com.valrerex.analitics.model.CrashReport;
import com.valrerex.analitics.model.DeviceField;
import com.valrerex.analitics.report.DeviceInfoManager;
import com.valrerex.analitics.report.Logger;
import com.valrerex.analitics.report.ReportCache;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured at construction, so it holds whatever default handler existed before this one; it
	 * is the only place the exception is passed on to.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	public static boolean enabled = true;
	private static volatile CrashHandler instance;

	private Context context;
	private ReportCache reportSession;
	/**
	 * Battery percentage written by BatteryReceiver; it stays 0, and 0 is reported, until a
	 * battery broadcast has arrived.
	 */
	int batteryLevel;
	private BatteryReceiver batteryReceiver;
	private CrashListener listener;

	/**
	 * Returns false for a null throwable or if any step throws, and true once the report is
	 * flushed and the receiver unregistered; uncaughtException ignores this result.
	 */
	private boolean reportCrash(Throwable ex) {
		if (ex == null) {
			return false;
		}
		try {
			ex.printStackTrace();

			final StringWriter wr = new StringWriter();
			PrintWriter pw = new PrintWriter(wr);

			// Prints the exception and then each cause down the getCause chain into one buffer, so
			// the text holds every trace in that order.
			for (Throwable cause = ex; cause != null; cause = cause.getCause()) {
				cause.printStackTrace(pw);
			}
			String stacktrace = wr.toString();
			pw.close();

			Logger.log("Catch crash exception info: " + stacktrace);

			// The listener gets the raw trace before any report object is built, so it is called
			// even if later steps fail.
			if (listener != null)
				listener.onCrash(stacktrace);

			context = ContextHolder.getContext();
			DeviceInfoManager manager = DeviceInfoManager.getInstance(context);
			reportSession = manager.getReportCache();

			CrashReport crashReport = new CrashReport();
			crashReport.setMessage(ex.getMessage());
			crashReport.setTime(String.valueOf(System.currentTimeMillis()));
			crashReport.setStackTrace(stacktrace);
			
			reportSession.setCrashReport(crashReport);
			reportSession.addField(new DeviceField("phoneMode", Build.MODEL));
			reportSession.addField(new DeviceField("osversion", String.valueOf(Build.VERSION.SDK_INT)));
			
			reportSession.addField(new DeviceField("battery", String.valueOf(batteryLevel)));
			reportSession.addField(new DeviceField("memory", getAvailableMemory(context)));
			reportSession.addField(new DeviceField("networkType", manager.getNetworkType()));
			reportSession.addField(new DeviceField("sdkversion", "3.2.4.8"));
			
			// Flushing comes before unregisterReceiver, so an exception from unregistering arrives
			// after the flush and only turns the result into false.
			manager.flush(true, false);
			context.unregisterReceiver(batteryReceiver);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Reads total memory from the first line of /proc/meminfo and subtracts ActivityManager's
	 * available memory, formatting the difference as a readable size. Example: "MemTotal: 3825944
	 * kB" splits into three tokens, and token 1 gives 3825944 * 1024 = 3917766656 bytes. If the
	 * file can't be read, memSize stays 0 and "0" is returned.
	 */
	public String getAvailableMemory(Context context) {
 		long memSize = 0;
 		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String memInfo = br.readLine();
			String[] arrayOfString = memInfo.split("\\s+");
			for (int i = 0; i < arrayOfString.length; i++) {
				Log.i(memInfo, arrayOfString[i] + "\t");
			}
			// Parsed as an int count of kB, then multiplied by 1024L so the byte count is computed
			// in long and can't overflow int.
			int initial_memory = Integer.valueOf(arrayOfString[1]).intValue();//获得系统总内存，单位是KB
			memSize = new Long(initial_memory * 1024L);
			br.close();
		} catch (IOException e) {
 		}
 		//运行内存
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi); 
        long availableMemory = mi.availMem;  // 当前系统的可用内存
 		
        String availableMemorySize = "0";
        if (memSize > 0) {
			availableMemorySize = Formatter.formatFileSize(context, memSize - availableMemory);
        }
 		return availableMemorySize;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.log("CrashNewHandler --> Exception start ");
		reportCrash(ex);
		
		try {
			// Pauses the crashing thread for one second after reporting; an interruption only cuts
			// the wait short.
			Thread.sleep(1000L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public static class BatteryReceiver extends BroadcastReceiver {
		CrashHandler crashHandler;

		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getExtras().getInt("level"); // 获得当前电量
		    int scale = intent.getExtras().getInt("scale"); // 获得手机总电量
		    // Integer math multiplies first: level 45 of scale 50 gives 45*100/50 = 90, whereas
		    // dividing first would give 0.
		    crashHandler.batteryLevel = level * 100 / scale;
		}
	}
}
