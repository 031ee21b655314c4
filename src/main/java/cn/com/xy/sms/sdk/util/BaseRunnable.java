/*
 * Base Runnable for background jobs that lets one call run at a time and no more often than a set
 * interval, and only when the network check passes. run() claims the running flag under the object
 * lock and lowers thread priority. isInvalidExecute() then checks the interval twice, calls
 * checkAccessNetWork() and stamps the time. Only after that does the subclass's execute() run.
 */
package cn.com.xy.sms.sdk.util;

import cn.com.xy.sms.sdk.net.NetUtil;

import java.util.Map;

/**
 * 基本的存储后台操作使用的Runnable
 */
public class BaseRunnable implements Runnable {
	
	//上次执行时间
	protected long mLastExecuteTime = 0;
	/*
	 * 默认间隔为一分钟
	 */
	protected long mExecuteInterval = 60000;
	
	/*
	 * 扩展参数
	 */
	private Map<String, Object> mExtendParams = null;
	
	/*
	 *是否运行中 
	 */
	private boolean mIsRunning = false;
	
	/*
	 * 判断是否可访问网络
	 * 可继承重写其他判断
	 * 
	 * @return
	 */
	public boolean checkAccessNetWork(){
		return NetUtil.isEnhance() && NetUtil.checkAccessNetWork(2, false);
	}
	
	/*
	 * 需子类继承并实现的执行方法
	 */
	public void execute(){};
	
	public Map<String, Object> getExtendParams() {
		return mExtendParams;
	}
	
	/*
	 * 判断是否间隔时间过短
	 */
	protected synchronized boolean inQueryInterval() {
		// Example: last stamp 1000, interval 60000, now 30000 gives 61000 > 30000, so the call is
		// skipped.
		return mLastExecuteTime + mExecuteInterval > System.currentTimeMillis();
	}
	
	/*
	 * 判断是否无效执行
	 * 
	 * @return
	 */
	public boolean isInvalidExecute(){

		if (inQueryInterval()) {
			return true;
		}

		synchronized (this) {
			//再次判断，之前有可能该线程已经执行完毕，并且设置mLastExecuteTime，所以这里需要double check
			if (inQueryInterval()) {
				return true;
			}
			
			if(!checkAccessNetWork()){
				return true;
			}
			
			// The stamp is set before execute() runs, so a failed run still blocks retries until
			// the interval passes.
			mLastExecuteTime= System.currentTimeMillis();
			return false;
			
		}
	}
	
	/*
	 * 是否运行中判断
	 */
	public final boolean isRunning(){
		return mIsRunning;
	}
	
	
	/*
	 * 通过判断Running来阻止并发执行
	 * 通过线程检查防止频繁查询
	 * 减低Running线程优先级
	 * 外部执行时最后不能调用Running = false
	 * 以免导致后续代码被并发执行造成重复执行
	 */
	public final void run(){
		
		synchronized(this){
			// A second caller returns at once instead of waiting.
			if(mIsRunning){
				return;
			}else{
				mIsRunning = true;
			}
		}
		
		try{
			
			setThreadPriority();
			
			if(isInvalidExecute()){
				mIsRunning = false;
				return;
			}
			
			execute();
		}catch(Throwable e){
		}
		// This is reached whether execute() returned or threw.
		mIsRunning = false;
	}
	
	public void setExtendParams(Map<String, Object> extendParams) {
		mExtendParams = extendParams;
	}
	
	/*
	 * 设置查询时间间隔
	 * @param interval
	 * 
	 */
	public synchronized void setInterval(long interval){
		mExecuteInterval = interval;
	}
	
	public void setThreadPriority(){
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);    
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
	}
	
}
