/*
 * Parses one message off the caller's thread and hands the resulting map to an XyCallBack as the
 * single argument to execute. A null parse result means the callback is never called. Any
 * throwable, including one from inside the callback, is discarded, so the caller gets no error
 * signal.
 */
package cn.com.xy.sms.sdk.service.baseparse;

import android.content.Context;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.util.ParseManager;

import java.util.Map;

final class FeatureParseTask implements Runnable {
	private Context context;
	private String number;
	private String sender;
	private String body;
	private long timestamp;
	private Map extras;
	private XyCallBack callback;

	FeatureParseTask(Context context, String number, String sender, String body, 
			long timestamp, Map extras, XyCallBack callback){

		this.context = context;
		this.number = number;
		this.sender = sender;
		this.body = body;
		this.timestamp = timestamp;
		this.extras = extras;
		this.callback = callback;
	}

	public final void run() {
		try {
			ThreadPools.nameCurrentThread("xy-feature-parse", 10);
			
			Map<String, Object> data = ParseManager.parseMsgToMap(this.context, number, sender, body, timestamp, extras);
			if(data!=null){
				this.callback.execute(data);
			}
		}catch (Throwable e) {
		}
	}
}
