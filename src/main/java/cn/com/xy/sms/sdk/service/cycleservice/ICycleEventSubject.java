/*
 * add registers an event for the beat and remove unregisters it.
 */
package cn.com.xy.sms.sdk.service.cycleservice;

/**
 * Where cycle events register for the SDK's beat.
 */
public interface ICycleEventSubject {

	void add(CycleEvent event);

	void remove(CycleEvent event);
}
