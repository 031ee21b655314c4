package com.meizu.assistant.ui.card;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.service.module.TodoData;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.data.NoteTodoDao;
import com.meizu.assistant.ui.service.TodoVoiceService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TodoCardProvider extends CardProvider{
	/**
	 * Lets the static refreshTodoItem reach the current provider without keeping it alive. It is
	 * set in onCreate, so item refreshes delivered before then, or after the provider is
	 * collected, do nothing.
	 */
	private static WeakReference<TodoCardProvider> instance;
	private Context applicationContext;
    /**
     * Card id returned by addCard. A value of zero or less means no card exists yet, so the next
     * refreshCard adds one instead of updating.
     */
    private int notificationId;
    private BroadcastReceiver receiver;
    /**
     * Constructed with no handler, so onChange runs on whatever thread delivers the notification;
     * loadCard moves the real work onto its own schedulers.
     */
    private ContentObserver observer=new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The context is only set in onCreate, so changes that arrive before then are ignored.
            if(applicationContext != null)loadCard(applicationContext);
            
        }
    };
	@Override
	protected void onCreate(Context context) {
		instance = new WeakReference<TodoCardProvider>(this);
		this.applicationContext = context.getApplicationContext();
		
		// Registration is done on the same single scheduler as the unregistration in onDestroy, so
		// the two steps cannot overtake each other.
		Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>(){
    		@Override
    		public void call(Integer t) {
    			getContext().getContentResolver().registerContentObserver(DbUris.TodoUris.uri, true, observer);
    		}});
		
    	loadCard(context);
    	updateNotepaperState();
	}
	@Override
	protected void onDestroy() {
		Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>(){
    		@Override
    		public void call(Integer t) {
    			getContext().getContentResolver().unregisterContentObserver(observer);
    			unregisterAppLockReceiver();
    	    }});
		
        stopVoiceService();
	}
	
	/**
	 * The null check keeps repeated calls from registering a second receiver; any of the three
	 * app-locker actions reruns updateNotepaperState.
	 */
	private void registerAppLockReceiver() {
        if(receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent_in) {
                    if(intent_in == null){
                        return;
                    }
                    updateNotepaperState();
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.APP_LOCKER_MSG_SWITCH_CHANGED");
            intentFilter.addAction("android.intent.action.APP_LOCKER_MSG_STATUS_CHANGED");
            intentFilter.addAction("android.intent.action.APP_LOCKER_MSG_APPLST_CHANGED");
            getContext().registerReceiver(receiver, intentFilter);
        }
    }
	
	private void unregisterAppLockReceiver() {
        if(receiver != null) {
            // Clearing the field allows a later registerAppLockReceiver to register again.
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
	
	@Override
	protected void onRefresh() {
	    stopVoiceService();
	}
	
	private void stopVoiceService(){
	    Context context = getContext();
        Intent intent=new Intent();
        intent.setClass(context, TodoVoiceService.class);
        context.stopService(intent);
	}

	/**
	 * Chooses the update style: with no card yet, the views are added together with the history
	 * popup. A full reload (isTodoItem false) replaces the card's views; a single-item refresh is
	 * applied as a partial update.
	 */
	private void refreshCard(RemoteViews views, boolean isTodoItem) {
        if(notificationId <= 0)
        {
            notificationId = addCard(views, TodoCard.createHistoryPopup(getContext()), 0L, 0L);
        }else if(!isTodoItem){
	        updateCard(notificationId, views);
        }else{
            updateCardPartial(notificationId, views);
        }
    }
	
	// Copies the notepaper todos once; until that succeeds, app lock changes trigger a retry.
	private void updateNotepaperState() {
        Observable.just(1).map(new Func1<Integer, Boolean>(){
            @Override
            @SuppressLint("CommitPrefEdits")
            public Boolean call(Integer t) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TodoCardProvider.this.getContext());
                // Once the flag is stored, the result is true, so the subscriber unregisters the
                // receiver and no further copy is attempted.
                if(sp.getBoolean("had_copy_notepaper", false))return true;
                // While notepaper is locked the result is false, which keeps the receiver
                // registered to try again on the next lock change.
                if(AppUtil.isAppUnlocked(getContext(), "com.meizu.notepaper")){
                    List<TodoData> list = NoteTodoDao.getAllTodos(getContext());
                    TodoDao.insertMissingTodos(getContext().getContentResolver(), list);
                    // The flag is written only after the insert returns. If reading or inserting
                    // throws, the flag stays false, the error is only printed and the receiver
                    // state is left as it was.
                    SharedPreferencesUtil.applyOrCommit(sp.edit().putBoolean("had_copy_notepaper", true));
                    return true;
                }
                return false;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.single).subscribe(new Action1<Boolean>(){
            @Override
            public void call(Boolean isUnLocked) {
                // Receiver changes happen on the single scheduler, matching the unregistration
                // done in onDestroy.
                if(isUnLocked)unregisterAppLockReceiver();
                else registerAppLockReceiver();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
            }
        });
    }
	
	private void loadCard(final Context context){
		final Context appContext = context.getApplicationContext();
		Observable.just(appContext).map(new Func1<Context, RemoteViews>(){
            @Override
            public RemoteViews call(Context context2) {
                // Asks for a larger pending count than the 6 used by refreshTodoItem, because this
                // builds the whole card rather than one row.
                ArrayList<TodoData> items = TodoDao.queryPending(appContext, 6 + 98);
                RemoteViews screenViews = TodoCard.createTodoView(appContext, items);
                return screenViews;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                refreshCard(views, false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
            }
        });
	}
	
	public static void refreshTodoItem(Context context, final long id, final boolean showEdge){
		Observable.just(context).map(new Func1<Context, RemoteViews>(){
            @Override
            public RemoteViews call(Context context2) {
                List<TodoData> items = TodoDao.queryPending(context2, 6);
                int pos = -1;
                TodoData item = null;
                if(items != null) {
                    for(int i = 0; i < items.size(); i++){
                        item = items.get(i);
                        if(item._id == id) {
                            pos = i;
                            break;
                        }
                    }
                }
                if(pos != -1) {
                    RemoteViews itemViews = TodoCard.createItemView(context2, item, pos, showEdge);
                   return itemViews;
                }else return null;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.cards).subscribe(new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                TodoCardProvider ref = null;
                // The provider may already be gone; in that case the rebuilt row is dropped.
                if(instance != null)ref = instance.get();
                if(ref != null)ref.refreshCard(views, true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
            }
        });
	}
	
    @Override
    protected boolean onCardAction(String packageName, String command, long id,
            Intent intent) {
        Intent activityIntent = ActivityJump.createTodoListIntent(
                this.getContext(), true);
        ActivityJump
                .startActivityForCardClick(getContext(), activityIntent);
        return true;
    }

}
