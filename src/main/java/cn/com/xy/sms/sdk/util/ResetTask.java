/*
 * Resets DebugFlags state, then clears its busy flag.
 */
package cn.com.xy.sms.sdk.util;

final class ResetTask implements Runnable {
	@Override
	public final void run() {
		DebugFlags.resetState();
		DebugFlags.setBusy(false);
	}
}
