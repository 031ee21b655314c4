/*
 * Buffers log records in a bounded in-memory queue and flushes them in batches to a pluggable
 * SaveLog callback on a dedicated HandlerThread. addLogTask enqueues and, when idle, schedules run
 * five seconds later. run prunes expired t_log rows, drains the queue under a main-thread timeout,
 * reschedules itself and posts an idle check that quits the thread once the queue is empty. mState
 * is shared by callers, the worker thread and the main-thread timeout, and moves between idle, run
 * and timeout. Tunables come from an online config read by reflection, with string defaults.
 */
package cn.com.xy.sms.sdk.Iservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.log.LogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class LogQueueTask implements Runnable{
	public static final String DEL_LOG_EXE_TIME = "DEL_LOG_EXE_TIME";
	private static final String DEL_LOG_CHECK_CYCLE = "DEL_LOG_CHECK_CYCLE";
	private static final String DEL_LOG_EXPIRE_CYCLE = "DEL_LOG_EXPIRE_CYCLE";
	public static final String LAST_DEL_LOG_DATE = "LAST_DEL_LOG_DATE";
	private static final String ONLINE_LOG_POOL_SIZE = "ONLINE_LOG_POOL_SIZE";// 日志缓存数量
	private static final String ONLINE_LOG_QUEUE_EXE = "ONLINE_LOG_QUEUE_EXE";//日志任务执行间隔
	private static final String ONLINE_LOG_QUEUE_IDLE = "ONLINE_LOG_QUEUE_IDLE";//发送日志空闲释放资源
	private static final String ONLINE_LOG_QUEUE_TIMEOUT = "ONLINE_LOG_QUEUE_TIMEOUT";//日志任务超时时间

	public static LogQueueTask getInstance(){
		return LazyHolder.INSTANCE;
	}

	/**
	 * Only the timeOut runnable sets STATE_TIMEOUT, and that value is what ends the loop in
	 * doExecuteLog.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_RUN = 2;
	private final int STATE_TIMEOUT = 1;
	private int mState = 0;
	public synchronized void setState(int state){
		mState = state;
	}

	//缓存队列
	private final static BlockingQueue<LogItem> queue = new LogPoolQueue<LogItem>();
	private static Handler mHandler = null;
	private static HandlerThread dispatcher = new HandlerThread("xy-log-s");
	/**
	 * Posted on the main looper. It moves RUN to TIMEOUT only, so an IDLE set meanwhile is not
	 * overwritten.
	 */
	private Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			synchronized (LogQueueTask.this){
				if(mState == STATE_RUN){
					setState(STATE_TIMEOUT);
				}
			}
		}
	};

	/**
	 * Takes the same lock as addLogTask, so an item added concurrently either cancels this check
	 * or is seen in the size test. Quitting the thread also discards its pending rerun, and the
	 * next addLogTask starts a fresh thread.
	 */
	private Runnable idleRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (LogQueueTask.this){
				if(queue.size() == 0){
					setState(STATE_IDLE);
					releaseRunHandler();
				}
			}
		}
	};

	public interface SaveLog{
		void onSaveLog(List<LogItem> logList);
	}

	private SaveLog saveImpl = null;

	private LogQueueTask() {}

	//定时落库数据库
	@Override
	public void run() {
		long startTime = 0;
		try {
			delExpireData();
			setState(STATE_RUN);
			startTime = System.currentTimeMillis();

			getMainHandler().removeCallbacks(timeOut);
			// Armed before draining so a long backlog cannot hold the worker forever. With the
			// default 10000 ms, the main thread sets TIMEOUT and doExecuteLog stops after its
			// current batch.
			getMainHandler().postDelayed(timeOut,Long.parseLong(getOnlineConfig(ONLINE_LOG_QUEUE_TIMEOUT,"10000")));

			doExecuteLog();

			LogService.Log("SDKLOG","LogQueueTask size "+ queue.size() +" left");

			getMainHandler().removeCallbacks(timeOut);
			// Undoes any TIMEOUT so that addLogTask treats the task as active and cancels idle
			// checks, rather than seeing a non-idle state it never handles.
			setState(STATE_RUN);

			// The rerun defaults to 20000 ms and the idle check to 5000 ms, so the idle check
			// fires first. If the queue is empty by then, the thread quits and the rerun is
			// dropped.
			getRunHandler().postDelayed(this, Long.parseLong(getOnlineConfig(ONLINE_LOG_QUEUE_EXE,"20000")));
			getRunHandler().postDelayed(idleRunnable, Long.parseLong(getOnlineConfig(ONLINE_LOG_QUEUE_IDLE, "5000")));
		} catch (Throwable e) {
			LogService.Log("SDKLOG","LogQueueTask error:"+e);
			mHandler.postDelayed(this, Long.parseLong(getOnlineConfig(ONLINE_LOG_QUEUE_EXE,"20000")));
		}finally {
			LogService.Log("SDKLOG","LogQueueTask save log time:"+(System.currentTimeMillis() - startTime) + "ms");
		}
	}

	private void releaseRunHandler() {
		if(dispatcher != null && dispatcher.isAlive()){
			dispatcher.quit();
			dispatcher = null;
			mHandler = null;
		}
	}

	/**
	 * Takes up to 600 items per batch without blocking and hands each batch to saveImpl, repeating
	 * until the queue is empty or a timeout occurs. With no saveImpl set, the batch is just
	 * cleared. A batch whose save throws is also cleared.
	 */
	private void doExecuteLog(){
		LogService.Log("SDKLOG","LogQueueTask execute size:"+ queue.size());
		List<LogItem> saveLogs = new ArrayList<>();
		while (mState != STATE_TIMEOUT){
			try {
				//检查队列
				while(saveLogs.size() < 600){
					LogItem item = queue.poll(0, TimeUnit.MILLISECONDS);
					if(item == null){
						break;
					}
					saveLogs.add(item);
				}

				if(saveLogs.size() <= 0){
					return;
				}

				// 保存数据
				if (saveImpl != null) {
					long start = System.currentTimeMillis();
					saveImpl.onSaveLog(saveLogs);
					LogService.Log("SDKLOG","LogQueueTask after execute size:"+ saveLogs.size()+", cost : "+(System.currentTimeMillis() - start));
				}
				saveLogs.clear();
			} catch (Throwable e) {
				saveLogs.clear();
			}
		}
	}

	/**
	 * When idle, the first item moves the state to RUN and schedules run 5000 ms later. Later
	 * items cancel any pending idle check so the thread is not quit while work is waiting.
	 */
	public synchronized void addLogTask(LogItem item){
		queue.add(item);
		if(mState == STATE_IDLE){
			setState(STATE_RUN);
			getRunHandler().postDelayed(this, 5000);
		}else {
			getRunHandler().removeCallbacks(idleRunnable);
		}
	}

	public static class LogItem{

		String id;
		String className;
		String methodName;
		String read_type;
		Object[] args;
		LogItem(String id, String className, String methodName, String read_type,Object... args) {
			super();
			this.id = id;
			this.className = className;
			this.methodName = methodName;
			this.read_type = read_type;
			this.args = args;
		}

		public String getClassName() {
			return className;
		}

		public String getMethodName() {
			return methodName;
		}
		public String getRead_type() {
			return read_type;
		}

		public Object[] getArgs() {
			return args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(className).append("_").append(methodName).append("_").append(read_type).append(args);

			return sb.toString();
		}
	}

	/**
	 * 
	 * 描述：自定义一个类，继承LinkedBlockingDeque
	 */
	public static class LogPoolQueue<E> extends LinkedBlockingDeque<E>{

		/**
		 * Beyond ONLINE_LOG_POOL_SIZE items (default 7000), the new item is not stored but true is
		 * still returned.
		 */
		@Override
		public boolean add(E e) {
			LogService.Log("SDKLOG","LogQueueTask add queue size:"+size());
			if(size() > Long.parseLong(getOnlineConfig(ONLINE_LOG_POOL_SIZE,"7000"))){
				return true;
			} else {
				return super.add(e);
			}
		}

	}

	/**
	 * Rebuilds the thread and handler after releaseRunHandler has quit and cleared them, or if the
	 * thread died.
	 */
	private synchronized Handler getRunHandler(){
		if(dispatcher == null || !dispatcher.isAlive()){
			dispatcher = new HandlerThread("xy-log-s");
			dispatcher.start();
			mHandler = new Handler(dispatcher.getLooper());
		}
		return mHandler;
	}

	private static Handler sMainHandler = null;
	public synchronized Handler getMainHandler(){
		if(sMainHandler == null){
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
	
	private void delExpireData(){
		try {
			String donetime=SysParamEntityManager.getStringParam(Constant.getContext(), DEL_LOG_EXE_TIME);

			// Runs at most once per DEL_LOG_CHECK_CYCLE, which defaults to 72 hours, measured from
			// DEL_LOG_EXE_TIME. An empty stored time forces the check.
			if(TextUtils.isEmpty(donetime) || System.currentTimeMillis() - Long.parseLong(donetime) > Long.parseLong(getOnlineConfig(DEL_LOG_CHECK_CYCLE, String.valueOf(1000*60*60*72)))){//距离上次检查超过3天执行删除逻辑
				String delDate = SysParamEntityManager.getStringParam(Constant.getContext(), LAST_DEL_LOG_DATE);
				String _date = getCurrentExpireDate();
				// Compares year-month strings, and the zero-padded month keeps string order equal
				// to calendar order. A delete happens only when the expiry month is later than the
				// last one recorded.
				if(TextUtils.isEmpty(delDate) || _date.compareTo(delDate) > 0){//有需要删除的过期数据（第一次执行或者过期日期与上次检查日期不在同一月份）
					// Appends "-1" to the expiry month, and rows whose date_time string sorts
					// below that bound are deleted.
					String expireDate = _date+"-1";
					int row = DbUtil.delete(null, "t_log", "date_time < ?", new String[]{expireDate});
					SysParamEntityManager.setParam(LAST_DEL_LOG_DATE, _date);
					LogManager.d("SDKLOG", "LogQueueTask delete expire date :"+expireDate+" row:"+row);
				}
				SysParamEntityManager.setParam(DEL_LOG_EXE_TIME, String.valueOf(System.currentTimeMillis()));
			}
		} catch (Throwable e) {
			LogManager.d("SDKLOG", "LogQueueTask delete expire data error :"+e);
		}
	}

	// 获取超期日期
	private String getCurrentExpireDate() {
		// Goes back DEL_LOG_EXPIRE_CYCLE months (default 1), pins the day to the first, and
		// returns the year joined to the padded month.
		Date date = new Date();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		int expireCtl = Integer.parseInt(getOnlineConfig(DEL_LOG_EXPIRE_CYCLE, "1"));
		gc.add(Calendar.MONTH, -expireCtl);
		gc.set(Calendar.DAY_OF_MONTH, 1);
		return gc.get(Calendar.YEAR) + "-" + compGcMonth(gc);
	}
	// 补齐月份
	private String compGcMonth(GregorianCalendar gc) {
		// Calendar.MONTH is zero-based, so a field value of 2 becomes "03".
		return String.format("%02d", gc.get(Calendar.MONTH) + 1);
	}

	public void setSaveImpl(SaveLog saveImpl) {
		this.saveImpl = saveImpl;
	}

	/**
	 * Looks up getOnlineConfigData by reflection. A missing class or method, any exception, or a
	 * null result all return fallBack.
	 */
	private static String getOnlineConfig(final String key, final String fallBack){
		String ret = fallBack;
		try {
			Class<?> clazz = LogService.getClazz("cn.com.xy.sms.sdk.datamanagement.DataManagement");
			if(clazz != null){
				Method m = clazz.getDeclaredMethod("getOnlineConfigData", String.class);
				ret = (String)m.invoke(clazz, key);
				if(ret == null){
					ret = fallBack;
				}
			}
		} catch (Throwable e) {
			LogService.Log("SDKLOG","LogQueueTask getOnlineConfig error:"+e);
		}
		return ret;
	}

	/**
	 * INSTANCE is created when this holder class is first initialised, which happens on the first
	 * getInstance call.
	 */
	private static class LazyHolder{
		private static final LogQueueTask INSTANCE = new LogQueueTask();
	}


}
