/*
 * Holds the four arguments of an output-parse log from construction and passes them unchanged to
 * LogManager.logOut when run, on whichever thread executes the task.
 */
package cn.com.xy.sms.sdk.log;

import java.util.HashMap;

/**
 * Runs an output-parse log off the caller thread.
 */
final class OutputParseLogTask implements Runnable {
	private int type;
	private String port;
	private Object data;
	private HashMap<String, String> errLogObj;

	OutputParseLogTask(int type, String port, Object data, HashMap<String, String> errLogObj) {
		this.type = type;
		this.port = port;
		this.data = data;
		this.errLogObj = errLogObj;
	}

	@Override
	public final void run() {
		LogManager.logOut(type, port, data, errLogObj);
	}
}
