/*
 * Holds one message's parse inputs and, when called, returns the map from
 * ParseManager.parseMsgToMap. setParams fills the fields before a run and reset clears them, so
 * one instance can be reused for another message. call records its thread in worker so that cancel
 * can stop that thread; before call runs, cancel does nothing.
 */
package cn.com.xy.sms.sdk.service.baseparse;

import android.content.Context;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.util.ParseManager;

import java.util.Map;
import java.util.concurrent.Callable;

public final class BaseParseTask implements Callable{
	Context context;
	String number;
	String sender;
	String body;
	long timestamp;
	Map<String, String> extras;
	Thread worker = null;
	
	private Map<String, Object> doParse() throws Exception{
		ThreadPools.nameCurrentThread("xy-baseparse", 10);
		worker = Thread.currentThread();
		return ParseManager.parseMsgToMap(context, number, sender, body, timestamp, extras);
	}
	
	/**
	 * Clearing worker as well means a later cancel on a reset task has no thread to stop.
	 */
	public final void reset() {
		this.context = null;
		this.number = null;
		this.sender = null;
		this.body = null;
		this.timestamp = 0;
		this.extras = null;
		this.worker = null;
	}
	
	public final void setParams(Context context, String number, String sender, String body, 
			long timestamp, Map<String, String> extras){
		this.context = context;
		this.number = number;
		this.sender = sender;
		this.body = body;
		this.timestamp = timestamp;
		this.extras = extras;
	}
	
	/**
	 * Any throwable from stopping the thread is discarded, so cancel never fails for the caller.
	 */
	public final void cancel(){
		try{
			if(worker != null){
				worker.stop();
			}
		}catch(Throwable t){
			
		}
	}

	/**
	 * The fields are read only here, so setParams must come before the task is submitted.
	 */
	public Object call() throws Exception {
		ThreadPools.nameCurrentThread("xy-baseparse", 10);
		worker = Thread.currentThread();
		return ParseManager.parseMsgToMap(context, number, sender, body, timestamp, extras);
	}
	
}
