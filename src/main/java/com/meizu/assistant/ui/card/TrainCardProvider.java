/*
 * Shows one card for each train ticket in the train table that is visible at the current time.
 * Changes to that table are debounced through a main-looper handler into loadTrains. loadTrains
 * queries the tickets, drops those whose end day has passed, builds a view for each one and hands
 * the map to updateCards. updateCards matches tickets to existing cards by ticket id, then updates
 * or adds cards, removes leftovers and may reorder them. The cards map is shared with onStop,
 * showLoadingTips and hasPendingTrains. A day change reloads the tickets, and a true switch
 * callback with unexpired tickets requests a refresh from MmsService.
 */
package com.meizu.assistant.ui.card;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.service.module.mms.MmsTrainOnlineBean;
import com.meizu.assistant.service.service.MmsService;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.TrainCardBean;
import com.meizu.assistant.ui.util.CardIgnoreUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

public class TrainCardProvider extends CardProvider implements SwitchManager.BoolCallback{
    /**
     * Maps each card id returned by addCard to the ticket it shows; updateCards replaces it as a
     * whole on every load.
     */
    private SparseArray<TrainCardBean> cards = new SparseArray<TrainCardBean>();
    private static final int MSG_INIT = 1;
    /**
     * Set when a query starts; onDataChanged compares its calendar day with today to decide
     * whether to reload.
     */
    private long lastQueryTime;

    @Override
	public void onCreate(Context context) {
        // Observer registration, the first load and the switch listener are set up on the single
        // default thread, where onDestroy also undoes them.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>(){
            @Override
            public void call(Integer t) {
		        getContext().getContentResolver().registerContentObserver(DbUris.MmsTrainUris.uri, true, observer);
		        // 载入数据库里的车票
		        loadTrains();
                ServiceLocator.getBookingManager().addSwitchListener(TrainCardProvider.this);
            }});
	}

	@Override
	public void onDestroy() {
	    RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>(){
            @Override
            public void call(Integer t) {
			    getContext().getContentResolver().unregisterContentObserver(observer);
			    ServiceLocator.getBookingManager().removeSwitchListener(TrainCardProvider.this);
            }});
	}

	/**
	 * Reconciles cards with a fresh load. Example: cards holds {5:A, 7:B} and the map has A and C.
	 * A is found, so card 5 is updated and its entry removed. C is new and goes to addCard. B
	 * remains, so card 7 is removed. cards becomes {5:A, newId:C}.
	 */
	private void updateCards(Map<TrainCardBean, RemoteViews> list) {
		boolean isCardUpdate = false;
		SparseArray<TrainCardBean> sparseArray = new SparseArray<TrainCardBean>();
		for (Map.Entry<TrainCardBean, RemoteViews> entry : list.entrySet()) {
			TrainCardBean orderItem = entry.getKey();
			RemoteViews cardView = entry.getValue();
			int index = -1;
			for(int i = 0; i < cards.size(); i++) {
			    if(cards.valueAt(i).id == orderItem.id) {
			        index = i;
			        break;
			    }
			}
			
			if(index >= 0){
                int cardId = cards.keyAt(index);
                // Removing matched entries means that whatever is left after the loop is no longer
                // in the query result and gets removed below.
                cards.removeAt(index);
				updateCard(cardId, cardView);
				sparseArray.put(cardId, orderItem);
				isCardUpdate = true;
			} else{
			    int cardId = addCard(cardView, TrainCard.createIgnoreTicketPopup(getContext(), orderItem), orderItem.departTime, orderItem.durationMinutes);
			    sparseArray.put(cardId, orderItem);
			}
		}

		for(int i = 0; i < cards.size(); i++) {
		    removeCard(cards.keyAt(i));
		}
		this.cards = sparseArray;
		// Reordering only happens when at least one card was reused; new cards get their time and
		// duration through addCard.
		if(isCardUpdate){
		    int size = cards.size();
		    int[] cardIds = new int[size];
		    long[] dateTimemilles = new long[size];
		    long[] durationMinutes = new long[size];
		    for(int i = 0; i < size; i++) {
		        cardIds[i] = cards.keyAt(i);
		        dateTimemilles[i] = cards.valueAt(i).departTime;
		        durationMinutes[i] = cards.valueAt(i).durationMinutes;
		    }
		    if(size > 0){
		        changeCardsOrder(cardIds, dateTimemilles, durationMinutes);
		    }
		}
	}
	
	private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    loadTrains();
                    break;
            }
        }
    };

    /**
     * Any change posts MSG_INIT with a 100 ms delay and first drops a pending one, so a burst of
     * changes within that window causes a single loadTrains.
     */
    private final ContentObserver observer = new ContentObserver(
	        new Handler(Looper.getMainLooper())) {
	    @Override
	    public void onChange(boolean selfChange) {
            AssistantLog.debug("TrainCardProvider", "onChange");
	        if (handler.hasMessages(MSG_INIT)) {
	            handler.removeMessages(MSG_INIT);
	        }
	        handler.sendEmptyMessageDelayed(MSG_INIT, 100);
	    }
	};

	/**
	 * readTrains reads columns by position, so changing this order changes which field each index
	 * fills.
	 */
	private static final String[] PROJECTION = { "_id", "view_train_number", "view_depart_city", "view_depart_date_time", "view_arrive_city",
			"view_arrive_date_time", "last_station_time", "parse_id",
			"depart_location", "begin_show_date_time", "end_show_date_time", 
			"select_station", "online_info", "view_seat_info_list",
			"select_station_time", "view_depart_date", "view_depart_time", "action_json"};

	/**
	 * Builds one bean per cursor row, filling each field from the PROJECTION column at the same
	 * index; a null cursor yields an empty list.
	 */
	private List<TrainCardBean> readTrains(Cursor cursor) {
		List<TrainCardBean> ticketlist = new ArrayList<TrainCardBean>();
		int count = cursor != null ? cursor.getCount() : 0;
		for (int i = 0; i < count; ++i) {
			cursor.moveToPosition(i);

			TrainCardBean train = new TrainCardBean();
			ticketlist.add(train);
			train.id = cursor.getLong(0);
			train.parseId = cursor.getLong(7);
			train.trainNumber = cursor.getString(1);
			train.departCity = cursor.getString(2);
			train.departTime = cursor.getLong(3);// 火车的出发时间
			train.arriveCity = cursor.getString(4);
			train.arriveTime = cursor.getLong(5);// 火车的到达时间
			train.seatTime = cursor.getLong(6);
			train.seatNumber = cursor.getString(8);
			train.updateTime = cursor.getLong(9);// 开始显示的时间
			train.expireTime = cursor.getLong(10);
			train.seatType = cursor.getString(11);
			String onLineinfo = cursor.getString(12);
			// A ticket counts as expired whenever it has any online info text, and as not expired
			// when that text is empty.
			if (TextUtils.isEmpty(onLineinfo)) {
				train.isExpired = false;
			} else {
				train.isExpired = true;
			}
			train.isSelected = false;// 默认不选中
			
			train.createTime =getArriveTime(onLineinfo, train.seatType);
			long select_station_time = cursor.getLong(14);
			// durationMinutes holds a timestamp chosen in order: the arrive time if set;
			// otherwise, with no select_station_time, the seat time, or failing that depart time
			// plus 86,400,000 ms, that is one day; otherwise select_station_time.
			if(train.arriveTime!=0){
				train.durationMinutes =train.arriveTime;
			}else if(select_station_time==0){
				if(train.seatTime!=0){
					train.durationMinutes =train.seatTime;
				}else{
					 train.durationMinutes=train.departTime +24*60*60*1000;
				}
			}else{
				train.durationMinutes =select_station_time;
			}
			String seats = cursor.getString(13);
			train.passengers = TrainCardBean.splitCommaList(seats);
            String action_json = cursor.getString(17);

            // Tickets with no action JSON are marked as shown.
            train.isShown = TextUtils.isEmpty(action_json);
			
			train.departStation=cursor.getString(15);
			train.arriveStation=cursor.getString(16);
		}
		return ticketlist;
	}

   /**
    * Walks backwards so each removal does not shift entries not yet visited. Tickets with
    * durationMinutes of 0 are always kept. Others drop once now is past 23:59:59 local time on the
    * day of that timestamp.
    */
   private void removeExpired(List<TrainCardBean> orders) {
       if(orders!=null&&orders.size()>0){
           for (int i = orders.size()-1; i >=0;i--) {
               TrainCardBean orderItem = orders.get(i);
               if (orderItem.durationMinutes != 0) {
                   long ticketEndTime = endOfDay(orderItem.durationMinutes);
                   if (System.currentTimeMillis() > ticketEndTime) {
                       orders.remove(i);
                   }
               }
           }
           return ;
       }
       
    }
   
   /**
    * Sets the clock to 23:59:59 in the default time zone while keeping the input's milliseconds.
    */
   private long endOfDay(long todayDate) {
     Calendar calendar = Calendar.getInstance();
     calendar.setTimeInMillis(todayDate);
     calendar.set(Calendar.HOUR_OF_DAY, 23);
     calendar.set(Calendar.MINUTE, 59);
     calendar.set(Calendar.SECOND, 59);
     long endTime = calendar.getTimeInMillis();
     return endTime;
   }
   
   /**
    * Returns the arrive_time of the first station whose name equals the given value, or 0 when no
    * station list is parsed or no name matches.
    */
   private long getArriveTime(String onLineinfo,String seat){
		long arriveTime=0l;
		MmsTrainOnlineBean trainOnlineBean = JSON.parseObject(onLineinfo,MmsTrainOnlineBean.class);
		if(trainOnlineBean!=null&&trainOnlineBean.station_list!=null&&trainOnlineBean.station_list.size()>0){
			for (MmsTrainOnlineBean.Station station : trainOnlineBean.station_list) {
				if(station!=null&&station.name!=null){
					if(station.name.equals(seat)){
						arriveTime=station.arrive_time;
						break;
					}
				}
			}
		}
		
		return arriveTime;
   		
   }

	private void loadTrains() {
	    RxJavaUtil.postRunOnIoObserveOnCard(new Func1<Integer, Map<TrainCardBean, RemoteViews>>() {
	        @Override
	        public Map<TrainCardBean, RemoteViews> call(Integer t) {
	            lastQueryTime = System.currentTimeMillis();
	            String time = String.valueOf(lastQueryTime);
                Map<TrainCardBean, RemoteViews> result = new ArrayMap<TrainCardBean, RemoteViews>();
	            // Selects rows with a non-empty train number that are inside their show window at
	            // this moment and have ignore_time of 0, newest departure first.
	            try (Cursor cursor = getContext().getContentResolver().query(
                        DbUris.MmsTrainUris.uri, PROJECTION, 
                        "view_train_number!= ? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0", 
                        new String[] { "", time, time }, 
                        "view_depart_date_time DESC")) {
	                List<TrainCardBean> ticketlist=readTrains(cursor);
	                removeExpired(ticketlist);
                    for (TrainCardBean order : ticketlist) {
                        RemoteViews view = TrainCard.createTrainView(getContext(), order);
                        result.put(order, view);
                    }
	            } catch (Exception e) {
	                // After an exception the map holds whatever was built so far, possibly
	                // nothing; an empty map makes updateCards remove every card.
	                Log.w("TrainCardProvider", "", e);
	            }
	            return result;
	        }
	    }, new Action1<Map<TrainCardBean, RemoteViews>>() {
            @Override
            public void call(Map<TrainCardBean, RemoteViews> list) {
                updateCards(list);
            }
        });
	}

	@Override
	public void onDataChanged() {
	    RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>(){
            @Override
            public void call(Integer t) {
                // Reloads only when the last query was on a different calendar day, so expired
                // tickets drop off and newly due ones appear.
                if(!DateUtil.isSameDay(new Date(lastQueryTime), new Date(System.currentTimeMillis()))) {
                    loadTrains();
		        }
            }});
	}

    @Override
    public void onStop() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>(){
            @Override
            public void call(Integer t) {
                for(int i = 0; i < cards.size(); i++) {
                    TrainCardBean order = cards.valueAt(i);
                    int id = cards.keyAt(i);
                    // Only cards with a positive id are switched to the compact view.
                    if(id > 0) {
                        RemoteViews view = TrainCard.createCompactTrainView(getContext(), order);
                        updateCardPartial(id, view);
                    }
                }
            }});
    }

    @Override
    public void onBoolChanged(final boolean connected) {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>(){
            @Override
            public void call(Integer t) {
                // Acts only when the callback is true and at least one card's ticket is not
                // expired.
                if(connected && hasPendingTrains()) {
                    AssistantLog.debug("TrainCardProvider", "onNetworkChanged");
                    showLoadingTips();
                    requestHourlyUpdate();
                }
            }});
    }

    private void showLoadingTips() {
        for(int i = 0; i < cards.size(); i++) {
            TrainCardBean order = cards.valueAt(i);
            if(!order.isExpired) {
                // Marks each unexpired ticket as selected before its view is rebuilt; readTrains
                // resets this flag to false, so the next load clears it.
                order.isSelected = true;
                int id = cards.keyAt(i);
                Log.d("TrainCardProvider", "updateLoadingTip");
                RemoteViews view = TrainCard.createTrainView(getContext(), order);
                updateCardPartial(id, view);
            }
        }
    }

    private boolean hasPendingTrains() {
        for(int i = 0; i < cards.size(); i++) {
            TrainCardBean order = cards.valueAt(i);
            if(!order.isExpired) {
                return true;
            }
        }
        return false;
    }

    private void requestHourlyUpdate() {
        // Asks MmsService to process an hour-elapsed action.
        Intent intent = new Intent("com.meizu.assistant.action.HOUR_ELAPSED");
        MmsService.start(getContext(), intent);
    }

    @Override
    protected boolean onCardAction(String packageName, String command,
                                   long id, Intent intent) {
        // Every card action is passed to the ignore helper and reported as handled.
        CardIgnoreUtil.ignoreCardRecord(this.getContext(), command, id, intent);
        return true;
    }
}
