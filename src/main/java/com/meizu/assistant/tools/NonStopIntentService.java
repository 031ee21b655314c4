/*
 * Starts one HandlerThread in onCreate and queues every start request as a message to a handler on
 * that thread, where onHandleIntent runs them one at a time in arrival order. The service never
 * stops itself after the queue empties. onDestroy quits the worker looper, which drops any intents
 * that have not yet been handled.
 */
package com.meizu.assistant.tools;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * A mod of IntentService that will not stop itself when there are no further
 * tasks in the queue. This is useful for keeping all compute in the same worker
 * thread.
 */
public abstract class NonStopIntentService extends Service
{
	private volatile Looper looper;
	private volatile ServiceHandler serviceHandler;
	private volatile HandlerThread workerThread;
	private boolean redeliver;
	private String name;

	public NonStopIntentService(String name)
	{
		this.name = name;
	}

	/**
	 * Sets intent redelivery preferences.
	 *
	 * <p>
	 * If enabled is true, {@link #onStartCommand(Intent, int, int)} will return
	 * {@link Service#START_REDELIVER_INTENT}, so if this process dies before
	 * {@link #onHandleIntent(Intent)} returns, the process will be restarted
	 * and the intent redelivered.
	 *
	 * <p>
	 * If enabled is false (the default),
	 * {@link #onStartCommand(Intent, int, int)} will return
	 * {@link Service#START_NOT_STICKY}, and if the process dies, the Intent
	 * dies along with it.
	 */
	public void setRedeliver(boolean enabled)
	{
		redeliver = enabled;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		workerThread = new HandlerThread("NonStopIntentService[" + name + "]");
		workerThread.start();
	}

	/**
	 * Created on the first start rather than in onCreate. HandlerThread.getLooper blocks until the
	 * worker thread has prepared its looper, so the handler is always bound to that thread.
	 */
	private ServiceHandler getServiceHandler(){
		if(null == serviceHandler){
			looper = workerThread.getLooper();
			serviceHandler = new ServiceHandler(looper);
		}
		return serviceHandler;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		ServiceHandler handler = getServiceHandler();
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		// Queues the intent, flushes SharedPreferencesUtil's queued work, and then picks the
		// restart mode from the redelivery flag. The method is final, so subclasses cannot change
		// this order.
		onStart(intent, startId);
		SharedPreferencesUtil.flushQueuedWork();
		return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// The looper stays null if no start command ever arrived.
		if (looper != null)
		{
			looper.quit();
		}
		SharedPreferencesUtil.flushQueuedWork();
	}

	/**
	 * Override Bind
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Handles each started intent on the worker thread.
	 */
	protected abstract void onHandleIntent(Intent intent);

	private final class ServiceHandler extends Handler
	{
		public ServiceHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			onHandleIntent((Intent) msg.obj);
		}
	}
}
