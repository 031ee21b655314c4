/*
 * Supplies smart-reminder events from six fixed sources (plane and train tickets, an
 * EVENT_TYPE_VIDEO_CACHE flight query, credit bills, phone fare and express parcels), each
 * described by a RemindEventLoader in a static list. A singleton built on the first getInstance
 * call registers one content observer per source URI and reports changes to a single
 * ChangeListener by source name. Callers look a source up by name: getEvents returns its events
 * only when that source's feature switch is on, and getEvent loads one record by parse id. Several
 * loaders override loadAll to run their own query or to shift each event's time before it is
 * returned.
 */
package com.meizu.assistant.ui.cache;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.ui.logistics.LogisticsColumns;
import com.meizu.assistant.ui.module.CardRecord;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.assistant.ui.module.SmartRemindEvent;
import com.meizu.assistant.ui.module.TimedRecord;
import com.meizu.assistant.ui.util.ExpressUtil;

import java.util.ArrayList;
import java.util.List;

class RemindEventProvider {
    private static final String TAG = "SmartRemindEventProvider";


    /**
     * Filled once by the static block with six loaders, in the order used by the constructor and
     * getSourceNames; findSource returns the first loader whose name matches.
     */
    private static final ArrayList<RemindEventLoader> sources = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private static RemindEventProvider instance;

    private Context context;
    private ContentResolver resolver;

    /**
     * Null until setListener is called; content changes arriving before then are logged and
     * dropped.
     */
    private ChangeListener listener;

    static {
        // Numeric arguments are millisecond durations (2 h, 5 h, 5 s, 30 min). The empty first
        // selection arg pairs with "view_flight_number!= ?", excluding rows with an empty flight
        // number, and the two marker entries fill the begin and end show-time slots.
        sources.add(new RemindEventLoader(DbUris.MmsPlaneUris.uri, "mms_plane",
                2 * AlarmManager.INTERVAL_HOUR, 5 * AlarmManager.INTERVAL_HOUR, 5 * DateUtils.SECOND_IN_MILLIS, AlarmManager.INTERVAL_HOUR / 2,
                "_id",
                "parse_id",
                "general_depart_date_time", "depart_location", "view_depart_airport", "150104",
                "view_flight_number!= ? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                new String[]{"", "_DYNAMIC_PARAM_CURRENT_TIME", "_DYNAMIC_PARAM_CURRENT_TIME"}, "general_depart_date_time DESC", null) {
            @Override
            public Object parseRow(Cursor row) {
                return parseDetail(row);
            }

            @Override
            public boolean needsDetail() {
                // getEvents checks this switch before calling loadAll, so with the ticket switch
                // off this source yields an empty list.
                return ServiceLocator.getDataService().funSwitchSetting.isMyTicketEnabled();
            }

            // Always returns null, so parseRow gives no detail object for plane rows.
            public Void parseDetail(Cursor row) {
                return null;
            }
        });

        // Uses the same URI as mms_plane, so the constructor registers two observers on it and one
        // change notifies the listener twice, once per name. Durations and columns are zero or
        // null because loadAll below builds its own query.
        sources.add(new RemindEventLoader(DbUris.MmsPlaneUris.uri, "EVENT_TYPE_VIDEO_CACHE",
                0, 0, 0, 0,
                null,
                null,
                null, null, null, null, null, null, null, null) {
            @Override
            public Object parseRow(Cursor row) {
                return parseDetail(row);
            }

            @Override
            public boolean needsDetail() {
                return ServiceLocator.getDataService().funSwitchSetting.isMyTicketEnabled();
            }

            public Void parseDetail(Cursor row) {
                return null;
            }

            @Override
            public List<SmartRemindEvent> loadAll(ContentResolver resolver) {
                List<SmartRemindEvent> remindEventList = new ArrayList<>();
                final String[] selectionArgv = resolveSelectionArgs();
                // Read by position below: 1 is parse_id, 2 the departure time, 3 the arrival city.
                final String[] mmsTicketCols = {"_id", "parse_id", "view_depart_date_time", "view_arrive_city"};
                String flightRemindSelection = "view_flight_number!= ? AND view_depart_date_time>= ? AND view_depart_date_time<= ? AND ignore_time=0";

                Cursor cursor = null;
                try {
                    // No sort order is given, so the first event kept below is whichever row the
                    // provider returns first.
                    cursor = resolver.query(getUri(), mmsTicketCols, flightRemindSelection, selectionArgv, null);
                    while (cursor != null && cursor.moveToNext()) {
                        long remindTime = DateUtil.toCompactDate(cursor.getLong(2));
                        SmartRemindEvent remindEvent = new SmartRemindEvent(remindTime, cursor.getLong(1), getTableName(), cursor.getLong(2), AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, 0, 0, null, cursor.getString(3), null);
                        remindEventList.add(remindEvent);
                    }
                } catch (Exception e) {
                    // A failing query is only logged; rows read before the failure are still
                    // processed and returned.
                    Log.w(TAG, "exception:" + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Only the first flight is kept; with several, its destination is dropped
                int totalSize = remindEventList.size();
                if (totalSize == 1) {
                    SmartRemindEvent event = remindEventList.get(0);
                    if (event.time != 0) {
                        // Moves the reminder to three hours before the start of the departure day
                        // as DateUtil computes it; if startOfDay returns midnight, a flight on day
                        // D gives 21:00 on day D-1. A zero time is left as is.
                        event.time = DateUtil.startOfDay(event.time) - 3 * DateUtils.HOUR_IN_MILLIS;
                    }
                } else if (totalSize > 1) {
                    SmartRemindEvent event = remindEventList.get(0);
                    if (event.time != 0) {
                        event.time = DateUtil.startOfDay(event.time) - 3 * DateUtils.HOUR_IN_MILLIS;
                    }
                    event.geo = null;
                    remindEventList.clear();
                    remindEventList.add(event);
                }
                return remindEventList;
            }

            @Override
            String[] resolveSelectionArgs() {
                // Adds one day to now, so the bounds cover the whole of tomorrow; at 10:00 on day
                // D, the query matches flights departing any time on day D+1.
                long currentDateTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
                return new String[]{"", String.valueOf(DateUtil.startOfDay(currentDateTime)), String.valueOf(DateUtil.endOfDay(currentDateTime))};
            }
        });

        sources.add(new RemindEventLoader(DbUris.MmsTrainUris.uri, "mms_train",
                45 * DateUtils.MINUTE_IN_MILLIS, 5 * AlarmManager.INTERVAL_HOUR,
                800, DateUtils.MINUTE_IN_MILLIS * 30,
                "_id",
                "parse_id",
                "view_depart_date_time", "depart_location", "view_depart_city", "150200",
                "view_train_number!= ? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                new String[]{"", "_DYNAMIC_PARAM_CURRENT_TIME", "_DYNAMIC_PARAM_CURRENT_TIME"}, "view_depart_date_time DESC", null) {
            @Override
            public Object parseRow(Cursor row) {
                return parseDetail(row);
            }

            @Override
            public boolean needsDetail() {
                return ServiceLocator.getDataService().funSwitchSetting.isMyTicketEnabled();
            }

            public Void parseDetail(Cursor row) {
                return null;
            }
        });

        // The "0" argument restricts to bills with has_repayed=0. The last array is the detail
        // projection, which parseDetail reads by position.
        sources.add(new RemindEventLoader(DbUris.CreditBillUris.uri, "credit_bill",
                14 * AlarmManager.INTERVAL_HOUR, 14 * AlarmManager.INTERVAL_HOUR,
                0, 0,
                "_id",
                "parse_id",
                "cur_date_time", null, null, null,
                "bank_name!= ? AND has_repayed=? AND begin_show_date_time<? AND end_show_date_time>? AND ignore_time=0",
                new String[]{"", "0", "_DYNAMIC_PARAM_CURRENT_TIME", "_DYNAMIC_PARAM_CURRENT_TIME"},
                "cur_date_time DESC", new String[]{"card_num", "month", "cur_money", "_id", "bank_name"}) {
            @Override
            public Object parseRow(Cursor row) {
                return parseDetail(row);
            }

            @Override
            public boolean needsDetail() {
                return ServiceLocator.getDataService().funSwitchSetting.isMyPaymentEnabled();
            }

            // Reads by index, so the positions must match the detail projection: card_num to
            // subtitle, month to content, cur_money to url, _id to id, bank_name to title.
            // Reordering that array silently misassigns fields.
            public CardRecord parseDetail(Cursor row) {
                CardRecord result = new CardRecord();
                result.subtitle = row.getString(0);
                result.content = row.getString(1);
                result.url = row.getString(2);
                result.id = row.getLong(3);
                result.title = row.getString(4);
                return result;
            }

            @Override
            public List<SmartRemindEvent> loadAll(ContentResolver resolver) {
                List<SmartRemindEvent> remindEventList = super.loadAll(resolver);
                if (remindEventList != null && remindEventList.size() > 0) {
                    for (SmartRemindEvent remindEvent : remindEventList) {
                        if (remindEvent.time != 0) {
                            // Pushes each non-zero reminder one day later; a bill whose event time
                            // is 14:00 on day D is reminded at 14:00 on day D+1.
                            remindEvent.time += DateUtils.DAY_IN_MILLIS;
                        }
                    }
                    return remindEventList;
                }
                return remindEventList;
            }
        });

        // The selection already excludes repaid rows and rows with stop_phone_time 0; results are
        // newest _id first.
        sources.add(new RemindEventLoader(DbUris.TelephonyFareUris.uri, "telephony_fare",
                16 * DateUtils.HOUR_IN_MILLIS, 16 * DateUtils.HOUR_IN_MILLIS,
                0, 0,
                "_id",
                "parse_id",
                "stop_phone_time", null, null, null,
                "has_repayed = 0 AND ignore_time = 0 AND stop_phone_time != 0 AND begin_show_date_time<? AND end_show_date_time >?",
                new String[]{"_DYNAMIC_PARAM_CURRENT_TIME", "_DYNAMIC_PARAM_CURRENT_TIME"},
                "_id DESC", new String[]{"slotId", "phone_number", "card_imsi", "stop_phone_time"}) {
            @Override
            public Object parseRow(Cursor row) {
                return parseDetail(row);
            }

            @Override
            public boolean needsDetail() {
                return ServiceLocator.getDataService().funSwitchSetting.isMyPaymentEnabled();
            }

            // Columns are looked up by name, so projection order does not matter. Returns null
            // when stop_phone_time is 0, when card_imsi is empty, or when that IMSI maps to no SIM
            // slot.
            public TimedRecord parseDetail(Cursor row) {
                TimedRecord result = new TimedRecord();
                result.type = row.getInt(row.getColumnIndexOrThrow("slotId"));
                result.name = row.getString(row.getColumnIndexOrThrow("phone_number"));
                result.value = row.getString(row.getColumnIndexOrThrow("card_imsi"));
                result.timestamp = row.getLong(row.getColumnIndexOrThrow("stop_phone_time"));
                if (result.timestamp == 0) {
                    Log.w(TAG, "no telephone downtime");
                    return null;
                }

                if (!TextUtils.isEmpty(result.value)) {
                    // The slot found from the IMSI replaces the slotId column value, so the record
                    // reflects where the SIM currently sits.
                    result.type = PhoneUtils.getSimSlotForImsi(AssistantApp.getInstance(), result.value);
                    if (PhoneUtils.invalidSimSlotIndex == result.type) {
                        return null;
                    } else {
                        if (TextUtils.isEmpty(result.name)) {
                            // Fall back to the number of the SIM in that slot
                            result.name = PhoneUtils.getPhoneNumber(AssistantApp.getInstance(), result.type);
                        }
                    }
                    return result;
                }
                return null;
            }

            @Override
            List<SmartRemindEvent> loadAll(ContentResolver resolver) {
                List<SmartRemindEvent> remindEventList = super.loadAll(resolver);
                if (remindEventList != null && remindEventList.size() > 0) {
                    List<SmartRemindEvent> result = new ArrayList<>();
                    for (SmartRemindEvent remindEvent : remindEventList) {
                        if (remindEvent.time != 0) {
                            // Events with time 0 are dropped rather than kept; the rest move to
                            // noon of their own day as DateUtil computes it.
                            remindEvent.time = DateUtil.noonOfDay(remindEvent.time);
                            result.add(remindEvent);
                        }
                    }
                    return result;
                }
                return remindEventList;
            }
        });

        // Only _id and the logistics column set are given, because loadAll below fetches cards
        // through ExpressUtil instead of the generic query.
        sources.add(new RemindEventLoader(DbUris.ServerExpressUris.uri, "EVENT_TYPE_EXPRESS_AGENT_SIGN",
                0, 0, 0, 0,
                "_id",
                null,
                null, null, null, null, null, null, null, LogisticsColumns.COLUMNS) {
            @Override
            public Object parseRow(Cursor row) {
                return parseDetail(row);
            }

            @Override
            public boolean needsDetail() {
                return ServiceLocator.getDataService().funSwitchSetting.isCommonExpressEnabled();
            }

            public ExpressCard parseDetail(Cursor row) {
                String subPhone = row.getString(row.getColumnIndex("subPhone"));
                String cpCode = row.getString(row.getColumnIndex("fromCp"));
                // A row is kept only when its subPhone is one of the bound phone numbers, or when
                // its fromCp column equals "KD-100".
                if (!ExpressUtil.getBoundPhoneNumbers(instance.context.getContentResolver()).contains(subPhone) && !"KD-100".equals(cpCode)) {
                    Log.w(TAG, "phone is not bind, not notify");
                    return null;
                }

                ExpressCard result = new ExpressCard();
                result.id = row.getLong(row.getColumnIndex("_id"));
                result.subPhone = subPhone;
                result.senderPhone = row.getString(row.getColumnIndex("senderPhone"));
                result.officialPhone = row.getString(row.getColumnIndex("officialPhone"));
                result.mailNo = row.getString(row.getColumnIndex("mailNo"));
                // cpCode comes from its own column, separate from the fromCp value stored in
                // fromCp below.
                result.cpCode = row.getString(row.getColumnIndex("cpCode"));
                result.cpName = row.getString(row.getColumnIndex("cpName"));
                result.data2 = row.getString(row.getColumnIndex("data2"));
                result.logisticsStatus = row.getString(row.getColumnIndex("logsiticsStatus"));
                result.logisticsStatusDesc = row.getString(row.getColumnIndex("logisticsStatusDesc"));
                result.lastLogisticDetail = row.getString(row.getColumnIndex("lastLogisticDetail"));
                result.logisticsGmtModified = row.getString(row.getColumnIndex("logisticsGmtModified"));
                result.remark = row.getString(row.getColumnIndex("remark"));
                result.canShow = row.getInt(row.getColumnIndex("canShow"));
                result.meizuOrderNo = row.getString(row.getColumnIndex("meizuOrderNo"));
                result.flymeId = row.getLong(row.getColumnIndex("flymeId"));
                result.moreInfoUrl = row.getString(row.getColumnIndex("moreInfoUrl"));
                result.fromCp = cpCode;
                return result;
            }

            @Override
            public List<SmartRemindEvent> loadAll(ContentResolver resolver) {
                List<SmartRemindEvent> remindEventList = new ArrayList<>();
                // The extra SQL fragment keeps cards whose status is AGENT_SIGN or whose status
                // description matches the given text; Integer.MAX_VALUE removes any practical
                // limit on the count.
                List<ExpressCard> expressCardList = ExpressUtil.queryExpressCards(AssistantApp.getInstance(), " AND (logsiticsStatus = 'AGENT_SIGN' OR logisticsStatusDesc = '自提通知') ", Integer.MAX_VALUE);
                if (expressCardList != null && expressCardList.size() > 0) {
                    for (ExpressCard expressCard : expressCardList) {
                        long parseId = expressCard.id;
                        long remindTime = expressCard.lastModifyTime;
                        AssistantLog.debug(TAG, "id:" + parseId + ",time:" + remindTime);
                        SmartRemindEvent remindEvent = new SmartRemindEvent(parseId, 0, getTableName(), remindTime, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, 0, 0, null, null, null);
                        remindEventList.add(remindEvent);
                    }
                }

                for (SmartRemindEvent event : remindEventList) {
                    if (event.time != 0) {
                        // Any card with a non-zero modify time is rescheduled to one minute from
                        // now, e.g. a call at 12:00:00 gives 12:01:00; cards with time 0 keep 0.
                        event.time = System.currentTimeMillis() + 60 * DateUtils.SECOND_IN_MILLIS;
                    }
                }
                return remindEventList;
            }

        });
    }

    /**
     * Private so instances come only through getInstance; keeps the given context for the express
     * loader and registers observers for every source, which stay registered for the object's
     * lifetime.
     */
    private RemindEventProvider(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
        RemindEventLoader source;
        for (int i = 0; i < sources.size(); i++) {
            source = sources.get(i);
            // Copied into a final local so each anonymous observer reports its own source's name.
            final String tableName = source.tableName;
            // Passing true also reports changes to URIs beneath the source URI. With no Handler,
            // onChange runs on whichever thread delivers the notification, so the listener must
            // tolerate that.
            resolver.registerContentObserver(source.uri, true, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    AssistantLog.debug(TAG, "onChange uri = " + uri);
                    if (listener != null) {
                        listener.onEventChanged(tableName);
                    }
                }
            });
        }
    }

    /**
     * Synchronized so only one instance is created; the context from the first call is kept and
     * later contexts are ignored.
     */
    public static synchronized RemindEventProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RemindEventProvider(context);
        }
        return instance;
    }

    /**
     * Unknown names and sources whose feature switch is off both yield a new empty list; otherwise
     * the loader's own loadAll result is returned.
     */
    public List<SmartRemindEvent> getEvents(String tableName) {
        RemindEventLoader source = findSource(tableName);
        if (source != null && source.needsDetail()) {
            return source.loadAll(resolver);
        }
        return new ArrayList<>();
    }

    /**
     * Returns null for an unknown name. The loaded object is cast to T without a check, so a
     * mismatched type surfaces as a ClassCastException where the caller assigns the result.
     */
    public <T> T getEvent(String tableName, long parseId, Class<T> eventClass) {
        RemindEventLoader source = findSource(tableName);
        if (source == null) {
            return null;
        }
        return (T) source.loadById(resolver, parseId);
    }

    /**
     * Builds a new list each call, in registration order, so callers may modify it without
     * affecting the sources.
     */
    List<String> getSourceNames() {
        ArrayList<String> sourceNames = new ArrayList<>();
        for (RemindEventLoader source : sources) {
            sourceNames.add(source.tableName);
        }
        return sourceNames;
    }

    /**
     * Replaces any earlier listener; only one receives change callbacks.
     */
    void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    interface ChangeListener {
        /**
         * Called with the name of the source whose URI changed, on the thread that delivered the
         * change.
         */
        void onEventChanged(String tableName);
    }

    /**
     * Linear scan with exact, case-sensitive comparison; a null name never matches and gives null.
     */
    private RemindEventLoader findSource(String tableName) {
        for (RemindEventLoader source : sources) {
            if (source.tableName.equals(tableName)) {
                return source;
            }
        }
        return null;
    }
}
