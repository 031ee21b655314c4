/*
 * Lowers this thread's priority to 10, then loads DebugFlags configuration, defaults and
 * overrides, in that order.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.threads.ThreadPools;

final class StartupTask implements Runnable {
	@Override
	public final void run() {
		ThreadPools.setThreadPriority(10);
		DebugFlags.loadConfig();
		DebugFlags.loadDefaults();
		DebugFlags.loadOverrides();
	}
}
