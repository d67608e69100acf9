/*
 * Base for screens with a per-second countdown: a java.util.Timer ticks on its own thread and only
 * posts MSG to mHandler, and CustomHandler forwards each tick to a HandlerCallback on the
 * handler's thread with a weak reference to the activity. Subclasses must assign mHandler; ticks
 * are dropped while it is null, and onDestroy stops the timer.
 */
package com.quavemex.paopaoxiong.activity.account;

import android.os.Handler;
import android.os.Message;

import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseCheckActivity extends BaseFragmentActivity{
	protected static final int INTERVAL = 1000 ;// 每秒一次
	protected static final int COUNTDOWN_TIME = 60 ;
	private final static int MSG = 1201 ;
	protected CustomHandler mHandler;
	private Timer mTimer ;
	
	
	/**
	 * Does nothing while a timer exists, so repeated calls never stack; the first tick comes after
	 * intervalTime ms, then one every intervalTime ms.
	 */
	public void startTimer(int intervalTime){
		if (mTimer == null ) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG);
					}
					
				}
			}, intervalTime, intervalTime);
		}
	}
	
	/**
	 * Clearing the field lets startTimer build a new Timer, since a cancelled Timer cannot be
	 * scheduled again.
	 */
	public void stopTimer(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null ;
		}
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}
	
	interface HandlerCallback<T>{
		public void dealCountDown(WeakReference<T> activity);
	}
	
	/**
	 * Built without a Looper argument, so it runs callbacks on the thread that constructs it.
	 */
	protected static class CustomHandler<T> extends Handler {
        private WeakReference<T> activity ;
        private HandlerCallback<T>  callback ;
        
        public CustomHandler(T t , HandlerCallback<T> cb) {
            activity = new WeakReference<T>(t);
            callback = cb ;
        }
        
        @Override
        public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		if (msg.what == MSG) {
        			callback.dealCountDown(activity);
				}
        }
    }
}
