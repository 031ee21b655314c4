/*
 * Callback that receives the full stack-trace text of a crash before CrashHandler builds its
 * report.
 */
package com.valrerex.analitics.exception.listener;

public interface CrashListener {
	public void onCrash(String crashInfo);
}
