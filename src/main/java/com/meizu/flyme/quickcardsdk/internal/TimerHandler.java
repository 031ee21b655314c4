/*
 * One-shot delayed tick on a Handler. start queues message 1 after the interval, and handleMessage
 * calls the listener unless stop has paused it. Nothing re-queues after a tick, so each start
 * gives one delayed tick at most, on the looper this handler was built on.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器
 *
 */
public class TimerHandler extends Handler{
    private boolean paused = false;
    private long interval = 1000;
    private Listener listener;

    @Override
    public void handleMessage(Message msg) {
        if(paused){
            return;
        }
        fireTick();
    }

    public void setInterval(long interval){
        this.interval=interval;
    }

    /**
     * 开始定时器
     */
    public void start() {
        // A negative interval does nothing. An interval of 0 ticks at once and also queues a
        // zero-delay message, which ticks again when handled unless stop runs first.
        if (interval < 0){
            return;
        }
        paused=false;
        if (interval == 0) {
            fireTick();
        }
        // A second start before the tick keeps the original delay rather than restarting it.
        if (!hasMessages(1)) {
            sendEmptyMessageDelayed(1, interval);
        }
    }

    /**
     * 停止定时器
     */
    public void stop(){
        // The paused flag also blocks a message that is already being dispatched.
        paused=true;
        removeMessages(1);
    }

    private void fireTick() {
        // Clears the pending message, so a direct tick is not followed by the queued one.
        removeMessages(1);
        if (listener != null) {
            listener.onTick();
        }
    }

    public interface Listener{
        /**
         * 时间到监听
         */
        void onTick();
    }

    public void setListener(Listener lis){
        this.listener = lis;
    }
}
