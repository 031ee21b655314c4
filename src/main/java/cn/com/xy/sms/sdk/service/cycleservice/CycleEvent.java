package cn.com.xy.sms.sdk.service.cycleservice;

/**
 * A task run on each beat of the SDK's CycleScheduler.
 */
public abstract class CycleEvent {

	/** Runs on every beat. */
	public void onCycleEvent() {
	}

	/** Runs on a beat while the device is online. */
	public void onCycleEventNet() {
	}
}
