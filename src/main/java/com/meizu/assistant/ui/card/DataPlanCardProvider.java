/*
 * Shows one mobile data usage card for a SIM slot and lets the user flip it between two slots.
 * loadCard reads every plan row from the traffic provider on the io worker, turns byte counts into
 * value and unit strings, and picks one plan. It applies that plan on the cards worker, adding,
 * updating or removing the card tracked in activeCardId. A card action toggles the slot, stores it
 * in shared preferences and reloads for that slot, so later automatic reloads prefer the stored
 * slot. Reloads also follow each onStart after the first and every state change from the booking
 * manager, whose listener lives from onCreate to onDestroy.
 */
package com.meizu.assistant.ui.card;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.module.DataPlanBean;
import com.meizu.assistant.ui.util.TrafficSizeFormatter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DataPlanCardProvider extends CardProvider implements SwitchManager.SwitchStateCallback{
    private static final String dataplanTag = "DataPlanCardProvider";
    protected static final String dataplanPrefs = "data_plan_preference";
    protected static final String dataplanPrefKeySlot = "data_plan_simcard_slotId";

    /**
     * Id from addCard; 0 or below means no card is shown.
     */
    private int activeCardId;
    /**
     * Slot of the last non-null plan delivered to the cards worker; onCardAction toggles it, so
     * any value other than 0 becomes 1.
     */
    private int selectedSlot;
    /**
     * Lets the first onStart skip the reload that onCreate already queued.
     */
    private boolean firstRun;

    @Override
    public void onCreate(Context context) {
        AssistantLog.debug(dataplanTag, "onCreate");
        firstRun = true;
        loadCard(-1);
        ServiceLocator.getBookingManager().addStateListener(this);
    }

    @Override
    protected void onStart() {
        if(firstRun) {
            firstRun = false;
        } else {
            loadCard(-1);
        }
    }

    @Override
    protected void onDestroy() {
        ServiceLocator.getBookingManager().removeStateListener(this);
    }

    /**
     * 0 slot0selected;1 slot1selected;-1 updatecard,followsystemselect;
     */
    private void loadCard(final int selectSlot) {
        // The plan is picked on WorkerScheduler.io and applied on WorkerScheduler.cards, so within
        // this class activeCardId and selectedSlot are written only on the cards worker. A null
        // result leaves selectedSlot unchanged.
        Observable.just("")
                .map(new Func1<String, DataPlanBean>() {
                    @Override
                    public DataPlanBean call(String s) {
                        return pickDataPlan(selectSlot);
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.cards)
                .subscribe(new Action1<DataPlanBean>() {
                    @Override
                    public void call(DataPlanBean info) {
                        if(info != null) {
                            selectedSlot = info.slot;
                        }
                        applyPlan(info, selectSlot);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.w(dataplanTag, "action throw ", e);
                    }
                });
    }

    /**
     * With no rows it returns null, and with one row it returns that row whatever slot was asked
     * for. With several rows the slot comes from the requested slot, else the slot saved in
     * preferences, else the system default data slot. For example, rows for slots 0 and 1 with
     * request -1, saved slot -1 and default data slot 1 give the slot 1 plan. No matching row, or
     * an exception, gives null.
     */
    private DataPlanBean pickDataPlan(final int selectSlot) {
        DataPlanBean info = null;
        try {
            long millis0 = SystemClock.uptimeMillis();
            List<DataPlanBean> infoList = queryDataPlans();
            long millis1 = SystemClock.uptimeMillis();
            Log.d(dataplanTag, "queryDataPlanDb time = " + (millis1-millis0));

            if (infoList.size() == 0) {
                info = null;
            } else if(infoList.size() == 1) {
                info = infoList.get(0);
            } else if (selectSlot != -1){
                for (DataPlanBean i : infoList) {
                    if (i.slot == selectSlot) {
                        info = i;
                        break;
                    }
                }
            } else {
                int preferSlot = getSavedSlot();
                if (-1 != preferSlot) {
                    for (DataPlanBean i : infoList) {
                        if (i.slot == preferSlot) {
                            info = i;
                            AssistantLog.debug(dataplanTag, "user prefer slot:" + preferSlot);
                            break;
                        }
                    }
                } else {
                    int systemDefault = PhoneUtils.getDefaultDataPhoneId(getContext());
                    for (DataPlanBean i : infoList) {
                        if (i.slot == systemDefault) {
                            info = i;
                            AssistantLog.debug(dataplanTag, "default dataplan slot:" + systemDefault);
                            break;
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * For a -1 reload the card follows the plan: removed when there is none, added when none is
     * shown, otherwise updated. For an explicit slot only an update is attempted, and a null plan
     * leaves the card unchanged.
     */
    private void applyPlan(DataPlanBean info, int selectSlot) {
        if(-1 == selectSlot) {
            if(info == null) {
                removeActiveCard();
            } else if(activeCardId <= 0) {
                activeCardId = addCard(
                        DataPlanCard.buildDataPlanView(getContext(), info),
                        DataPlanCard.buildSwitchSlotMenu(getContext(), info), 0, 0);
            } else {
                updateCardWithPlan(info);
            }
        } else {
            AssistantLog.debug(dataplanTag, "switch card");
            updateCardWithPlan(info);
        }
    }

    private void removeActiveCard() {
        if (activeCardId > 0) {
            removeCard(activeCardId);
            activeCardId = 0;
        }
    }

    /**
     * The menu is rebuilt together with the view so the switch-slot entry matches the plan now
     * shown.
     */
    private void updateCardWithPlan(DataPlanBean info) {
        if(info != null) {
            setCardMenu(activeCardId, DataPlanCard.buildSwitchSlotMenu(getContext(), info));
            updateCard(activeCardId, DataPlanCard.buildDataPlanView(getContext(), info));
        }
    }

    /**
     * A null cursor gives an empty list. An exception on one row, such as an unparsable number in
     * resolveTraffic, stops the loop and the rows already added are returned.
     */
    private List<DataPlanBean> queryDataPlans() {
        List<DataPlanBean> dataPlanList = new ArrayList<DataPlanBean>();
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor dataPlanCursor = null;
        try {
            dataPlanCursor = contentResolver.query(
                    DbUris.TrafficDataUris.uri, null, null, null, null);
            int count = dataPlanCursor == null ? 0 : dataPlanCursor.getCount();
            for (int i = 0; i < count; i++) {
                dataPlanCursor.moveToPosition(i);
                DataPlanBean info = new DataPlanBean();
                info.slot = dataPlanCursor.getInt(dataPlanCursor.getColumnIndex("slot"));
                info.imsi = dataPlanCursor.getString(dataPlanCursor.getColumnIndex("imsi"));
                info.monthUsed = dataPlanCursor.getString(dataPlanCursor.getColumnIndex("monthUsed"));
                info.monthLeft = dataPlanCursor.getString(dataPlanCursor.getColumnIndex("monthLeft"));
                info.dayUsed = dataPlanCursor.getString(dataPlanCursor.getColumnIndex("dayUsed"));
                info.leftDay = dataPlanCursor.getString(dataPlanCursor.getColumnIndex("leftDay"));
                info.normalTotal = dataPlanCursor.getString(dataPlanCursor.getColumnIndex("normalTotal"));
                // planType is optional in the provider; a missing column defaults to 0.
                int pos = dataPlanCursor.getColumnIndex("planType");
                if (pos == -1) {
                    info.planType = 0;
                } else {
                    info.planType = dataPlanCursor.getInt(pos);
                }
                info = resolveTraffic(info);
                // The phone number is looked up only for plans that DataPlanCard reports as
                // over-used, and only after resolveTraffic has filled the over amount.
                if (DataPlanCard.isOverUsed(info)) {
                    info.phoneNumber = PhoneUtils.getPhoneNumber(getContext(), info.slot);
                }
                dataPlanList.add(info);
            }
        } catch (Exception e) {
            Log.w(dataplanTag, "queryDataPlanDb:", e);
        } finally {
            if (dataPlanCursor != null) {
                dataPlanCursor.close();
            }
        }
        return dataPlanList;
    }

    private void saveSelectedSlot(int slot) {
        SharedPreferences prefs = getContext().getSharedPreferences(dataplanPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(dataplanPrefKeySlot, slot);
        SharedPreferencesUtil.applyOrCommit(editor);
    }

    /**
     * Returns -1 when nothing was saved, which makes pickDataPlan fall back to the system default
     * data slot.
     */
    private int getSavedSlot() {
        SharedPreferences prefs = getContext().getSharedPreferences(dataplanPrefs, Context.MODE_PRIVATE);
        return prefs.getInt(dataplanPrefKeySlot, -1);
    }

    /**
     * Each formatByteSize result supplies a display value at index 0 and a unit at index 1. The
     * raw strings must parse as longs, or a NumberFormatException propagates to queryDataPlans.
     */
    private DataPlanBean resolveTraffic(DataPlanBean info) {
        String[] monthUsed = TrafficSizeFormatter.formatByteSize(getContext(), Long.parseLong(info.monthUsed));
        String[] dayUsed = TrafficSizeFormatter.formatByteSize(getContext(), Long.parseLong(info.dayUsed));
        String[] monthLeft = TrafficSizeFormatter.formatByteSize(getContext(), Long.parseLong(info.monthLeft));
        // Computed from the raw byte strings before they are overwritten with formatted values
        // below. For example, used 1200 and total 1000 give over 200. When not over, monthOverUnit is
        // left unset.
        long over = Long.parseLong(info.monthUsed) - Long.parseLong(info.normalTotal);
        if (over > 0) {
            String[] overAmount = TrafficSizeFormatter.formatByteSize(getContext(), over);
            info.monthOver = overAmount[0];
            info.monthOverUnit = overAmount[1];
        } else {
            info.monthOver = "0";
        }

        info.monthUsed = monthUsed[0];
        info.monthUsedUnit = monthUsed[1];
        info.dayUsed = dayUsed[0];
        info.dayUsedUnit = dayUsed[1];
        info.monthLeft = monthLeft[0];
        info.monthLeftUnit = monthLeft[1];

        return info;
    }

    /**
     * Every action is treated as a slot switch, whatever cardType, action or which hold;
     * selectedSlot 0 becomes 1 and 1 becomes 0. Returns true once the new slot is saved and the
     * reload is queued.
     */
    @Override
    protected boolean onCardAction(String cardType, String action, long which, Intent intent) {
        // switch card to another sim card.
        selectedSlot = selectedSlot == 0 ? 1 : 0;
        AssistantLog.debug(dataplanTag, "switch card to slotId:" + selectedSlot);
        // remember the currently selected slot.
        saveSelectedSlot(selectedSlot);
        // Passing an explicit slot makes applyPlan only update the existing card rather than add
        // or remove it.
        loadCard(selectedSlot);

        UsageStatics.getInstance().onEventWithProperty("click_card_data",
                "page_personal_assistant",
                "button_name", "btn_switch_card");

        return true;
    }

    @Override
    public void onStateChanged(boolean enabled) {
        // The -1 reload lets the card be added or removed when the state change makes a plan
        // appear or disappear.
        loadCard(-1);
    }
}
