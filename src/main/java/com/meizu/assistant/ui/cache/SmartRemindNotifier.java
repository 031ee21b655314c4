/*
 * Turns smart-remind events (flight and train departures, credit card bills, phone fare, video
 * cache and express pickup) into system notifications, and for flights and trains also into a
 * system-level route dialog. notifyEvent builds a NotificationParam through buildParam, posts it
 * with postNotification and asks for a dialog. cancelNotification rebuilds the same param with
 * cancel set on a worker thread, so it can cancel the notification and its PendingIntents. Tag and
 * id come from the event type and id, so posting and cancelling must derive them the same way.
 * Open dialogs are kept per event key in a map that is written only on the main thread, through
 * the shared handler and the dialogs' own callbacks.
 */
package com.meizu.assistant.ui.cache;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.R;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.AssistantSettings;
import com.meizu.assistant.tools.NotificationHelper;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.StringUtil;
import com.meizu.assistant.tools.WindowFlags;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.assistant.ui.module.CardRecord;
import com.meizu.assistant.ui.module.SmartRemindEvent;
import com.meizu.assistant.ui.module.TimedRecord;
import com.meizu.assistant.ui.service.SmartRemindInteractionService;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.assistant.ui.util.ExpressUtil;
import com.meizu.assistant.ui.view.AlignedImageSpan;

import java.text.DateFormatSymbols;

import flyme.support.v7.app.AlertDialog;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SmartRemindNotifier {

    private static final String TAG = "SmartRemindNotifier";

    /**
     * Single shared instance, so every caller works with the same handler and dialog map.
     */
    private static final SmartRemindNotifier instance = new SmartRemindNotifier();
    /**
     * Main-looper handler: dialog creation and dismissal are posted here, so dialogs are built and
     * shown on the main thread and the map changes there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Open dialogs keyed by SmartRemindEvent.uniqueKey(). An entry is put just before show() and
     * removed in the dialog's dismiss listener, so containsKey tells whether a dialog for that
     * event is still up.
     */
    private final ArrayMap<String, Dialog> dialogs = new ArrayMap<>();

    public static SmartRemindNotifier getInstance(){
        return instance;
    }

    /**
     * Posts or refreshes the notification for an event and asks for its dialog. exist means a
     * notification was already posted: an unlocated existing event is left alone, and a located
     * one is re-posted quietly. addressed is only logged.
     */
    public void notifyEvent(Context context, SmartRemindEvent event, boolean exist, boolean addressed) {
        // Returns before building anything when AssistantSettings.isAssistantAppOpen is false.
        if (!AssistantSettings.isAssistantAppOpen(context)) return;
        if (!event.isLocated() && exist) {
            Log.w(TAG, "Ignore notifyEvent, exist and don't need to update notification. event = " + event);
            return;
        }
        // buildParam runs on the calling thread here, and for bill, fare and express events it
        // reads RemindEventProvider.
        NotificationParam param = buildParam(context, event, false);
        // Set after buildParam so that refreshing an existing notification neither gets high
        // priority nor plays the alert defaults.
        if (exist) {
            param.floating = false;
            param.silent = true;
        }
        Log.w(TAG, "notifyEvent addressed = " + addressed + ", event = " + event + ", exist = " + exist + ", float = " + param.floating + ", isSilence = " + param.silent);
        // title stays null when buildParam has no branch for the type or the stored record is
        // missing, so no empty notification is posted.
        if (param.title != null) {
            postNotification(context, param);
        }
        // A new event always gets a dialog request. An existing one gets a request only while a
        // dialog is tracked for its key; the posted check in showDialogIfAbsent then builds one
        // only if that dialog was dismissed before the runnable ran.
        if (!exist || dialogs.containsKey(event.uniqueKey())) {
            showDialogIfAbsent(context, event);
        }
    }

    /**
     * Dismisses any dialog for the event and removes its notification. The dismiss is posted to
     * the main thread first, and the notification part is rebuilt with cancel = true so existing
     * PendingIntents are only looked up, never created.
     */
    public void cancelNotification(final Context context, final SmartRemindEvent event) {
        dismissDialog(event);
        // buildParam reads RemindEventProvider, so it runs on the io scheduler. The empty error handler
        // consumes failures, so RxJava does not raise OnErrorNotImplementedException.
        Observable.just(context)
                .map(new Func1<Context, Boolean>() {
                    @Override
                    public Boolean call(Context context) {
                        // cancel = true makes every PendingIntent lookup use FLAG_NO_CREATE, which
                        // yields null when no matching one exists; the null checks below cover
                        // that.
                        NotificationParam param = buildParam(context, event, true);
                        if (param == null) return false;
                        if (param.title != null) {
                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (nm != null) {
                                // Tag and id equal those used by postNotification because both
                                // come from buildParam with the same event type and id.
                                nm.cancel(param.tag, param.notificationId);
                            }
                        }
                        // Cancelling the PendingIntents stops any copy still held by the system
                        // from firing. contentIntent is often the same object as actionIntent, so
                        // the second cancel acts on an already cancelled intent.
                        if (param.actionIntent != null) {
                            param.actionIntent.cancel();
                        }
                        if (param.contentIntent != null) {
                            param.contentIntent.cancel();
                        }
                        if (param.deleteIntent != null) {
                            param.deleteIntent.cancel();
                        }
                        return true;
                    }
                })
                .subscribeOn(WorkerScheduler.io)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Runs on the main thread and creates a dialog only if none is tracked for the event's key at
     * run time, so two quick calls for the same event yield one dialog; a null event is ignored.
     */
    public void showDialogIfAbsent(final Context context, final SmartRemindEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event != null && !dialogs.containsKey(event.uniqueKey())) {
                    createDialog(context, event);
                }
            }
        });
    }

    /**
     * dismiss() triggers the dialog's own dismiss listener, which removes the map entry; this
     * method does not remove it itself.
     */
    private void dismissDialog(final SmartRemindEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    Dialog old = dialogs.get(event.uniqueKey());
                    if (old != null) {
                        old.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds and shows the route dialog for mms_plane and mms_train events only; every other type
     * returns without showing anything.
     */
    private void createDialog(final Context context, final SmartRemindEvent event) {


        if (event == null) {
            return;
        }


        if ("mms_plane".equals(event.eventType)
                || "mms_train".equals(event.eventType)) {


            final String btnName;
            int icon = 0;
            int title = 0;
            int departDesc = 0;
            int startDesc = 0;
            int endDesc = 0;
            String message;
            String outManner;
            String startTime;
            String endTime;
            // Train and flight differ only in icon, strings and the button name reported to
            // UsageStatics; the time values are computed the same way.
            if ("mms_train".equals(event.eventType)) {
                btnName = "btn_click_station";
                icon = R.drawable.card_train_icon;
                title = R.string.smart_remind_title_train;
                message = context.getString(R.string.smart_remind_message_train, event.address);
                // repeatCount serves as the travel duration: formatDuration renders it, and adding
                // it to the current epoch milliseconds gives the arrival time, while event.time
                // gives the departure or take-off time.
                outManner = DateUtil.formatDuration(context, event.repeatCount);
                startTime = DateUtil.formatHourMinute(System.currentTimeMillis() + event.repeatCount);
                endTime = DateUtil.formatHourMinute(event.time);
                departDesc = R.string.smart_remind_native_to_station;
                startDesc = R.string.smart_remind_station;
                endDesc = R.string.smart_remind_leave_station;
            } else {
                btnName = "btn_click_airport";
                icon = R.drawable.card_plane_icon;
                title = R.string.smart_remind_title_flight;
                message = context.getString(R.string.smart_remind_message_flight, event.address);
                outManner = DateUtil.formatDuration(context, event.repeatCount);
                startTime = DateUtil.formatHourMinute(System.currentTimeMillis() + event.repeatCount);
                endTime = DateUtil.formatHourMinute(event.time);
                departDesc = R.string.smart_remind_native_to_airport;
                startDesc = R.string.smart_remind_airport;
                endDesc = R.string.smart_remind_take_off;
            }

            String messageStart = message + outManner + " ? ";
            SpannableStringBuilder builder = new SpannableStringBuilder(messageStart);

            // car icon replaces the blank right after the duration text
            int span = message.length() + outManner.length();
            // Worked example: with a 12-character message and a 6-character duration, span is 18,
            // and indexes 18, 19 and 20 hold the blank, the question mark and the last blank, so
            // the image span on 19..20 covers the question mark.
            builder.setSpan(new AlignedImageSpan(context, R.drawable.smart_remider_car, 2), span + 1, span + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            View view = View.inflate(context, R.layout.dialog_smart_remind, null);

            // The dialog is created before the view is filled because the click listeners below
            // need the dialog reference.
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.smartDialogStyle)
                    .setTitle(null)
                    .setView(view)
                    .create();
            ((ImageView) view.findViewById(R.id.card_title_icon)).setImageResource(icon);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.route_message)).setText(builder);
            ((TextView) view.findViewById(R.id.start_time)).setText(startTime);
            ((TextView) view.findViewById(R.id.end_time)).setText(endTime);
            ((TextView) view.findViewById(R.id.now_time_des)).setText(departDesc);
            ((TextView) view.findViewById(R.id.start_time_des)).setText(startDesc);
            ((TextView) view.findViewById(R.id.end_time_des)).setText(endDesc);
            ((TextView) view.findViewById(R.id.btn_navigate)).setText(R.string.smart_remind_best_route);

            View close = view.findViewById(R.id.titleClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing marks the event closed in RemindManager, removes its notification
                    // and then dismisses the dialog.
                    RemindManager.getInstance(AssistantApp.getInstance()).closeEvent(event);
                    cancelNotification(context, event);
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.btn_navigate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same cleanup as the close button, then opens the map with the event's geo
                    // and address as destination. NEW_TASK is needed because context need not be
                    // an Activity, and a failed start is only logged.
                    RemindManager.getInstance(AssistantApp.getInstance()).closeEvent(event);
                    cancelNotification(context, event);
                    dialog.dismiss();
                    Intent intent = ActivityJump.createMapJumpIntent(0, event.geo, event.address, event.address, null, null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.w(TAG, "startActivity:" + e.getMessage());
                    }
                    // The click is reported whether or not the map activity started.
                    UsageStatics.getInstance().reportNotifyClick("dialog", event.eventType, btnName);
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Removing the key here keeps the map in step for every way the dialog closes:
                    // close button, navigate button, home key or dismissDialog.
                    dialogs.remove(event.uniqueKey());
                }
            });

            // Inside onKey the parameter event is the KeyEvent and shadows the SmartRemindEvent of
            // the enclosing method.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            /*KEYCODE_VOLUME_UP   24
			 *KEYCODE_VOLUME_DOWN 25
			 *KEYEVENT_KEYCODE_CALL 5
			 *KEYEVENT_KEYCODE_ENDCALL 6
			 *KEYCODE_HOME 3
			 *KEYCODE_MENU 82
			 *KEYCODE_BACK 4
			 *KEYCODE_SEARCH 84
			 * */
                    Log.d(TAG, "keyCode:" + keyCode);

                    // Only a home key release dismisses the dialog and goes to the home screen.
                    // Returning true consumes every key, so back and the other keys do not close
                    // the dialog.
                    if (event != null && KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_HOME == keyCode) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ActivityJump.backToHome(context);
                    }
                    return true;
                }
            });

            // The window is set up through WindowFlags and DialogUtil before show(). The map entry
            // is added before show() so a later showDialogIfAbsent already sees it.
            Window window = dialog.getWindow();
            WindowFlags.setInterceptHomeKey(window);
            DialogUtil.setSystemAlertWindowType(window);
            dialogs.put(event.uniqueKey(), dialog);
            dialog.show();
        }
    }

    /**
     * Everything postNotification and cancelNotification need for one event: tag and id identify
     * the notification, floating selects high priority, silent skips the alert defaults, and a
     * null title means nothing is posted.
     */
    private static class NotificationParam {
        String tag;
        int notificationId;
        boolean floating = false;
        boolean silent = false;

        String title = null;
        String contentText = null;
        String actionText = null;

        PendingIntent actionIntent = null;
        PendingIntent contentIntent = null;
        PendingIntent deleteIntent = null;

        @Override
        public String toString() {
            return "NotificationParam{" +
                    "tag='" + tag + '\'' +
                    ", notificationId=" + notificationId +
                    ", title='" + title + '\'' +
                    ", contentText='" + contentText + '\'' +
                    '}';
        }
    }

    /**
     * Every type gets a delete intent; known types also fill title, text and intents, while
     * unknown types or missing stored records leave title null. With cancel true the same intents
     * are looked up with FLAG_NO_CREATE instead of being created or updated, so one method serves
     * both posting and cancelling.
     */
    private static NotificationParam buildParam(Context context, SmartRemindEvent event, boolean cancel) {
        NotificationParam param = new NotificationParam();
        param.tag = event.eventType;
        int notificationId = buildNotificationId(event.eventType, (int) event.id);
        param.notificationId = notificationId;
        param.floating = false;

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and intent, so a re-post carries the latest event.
        int flag = cancel ? PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent deleteIntent = new Intent(context, SmartRemindInteractionService.class);
        deleteIntent.setAction("com.meizu.assistant.action.DELETE_SMART_REMIND_NOTIFICATION");
        deleteIntent.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
        // The request code is the notification id, which keeps the PendingIntents of different
        // events apart, since Android ignores extras when matching intents.
        param.deleteIntent = PendingIntent.getService(context, notificationId, deleteIntent, flag);

        if ("mms_plane".equals(event.eventType)) {
            param.floating = false;
            param.title = context.getString(R.string.smart_remind_flight_title, event.address);
            param.contentText = context.getString(R.string.smart_remind_flight_message, DateUtil.formatDuration(context, event.repeatCount));
            param.actionText = context.getString(R.string.smart_remind_native_to_airport);

            // The map intent is wrapped in a service intent, so a tap starts
            // SmartRemindInteractionService with the event, the button name and the map intent as
            // extras.
            Intent i = ActivityJump.createMapJumpIntent(0, event.geo, event.address, event.address, null, null);
            i.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
            i.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_NAME", "btn_click_airport");
            Intent service = new Intent(context, SmartRemindInteractionService.class);
            service.setAction("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION");
            service.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
            service.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT", i);
            param.actionIntent = PendingIntent.getService(context, notificationId, service, flag);
            // The notification body and the action button share one PendingIntent.
            param.contentIntent = param.actionIntent;
        } else if ("mms_train".equals(event.eventType)) {
            param.floating = false;
            param.title = context.getString(R.string.smart_remind_train_title, event.address);
            param.contentText = context.getString(R.string.smart_remind_train_message, DateUtil.formatDuration(context, event.repeatCount));
            param.actionText = context.getString(R.string.smart_remind_native_to_station);

            Intent i = ActivityJump.createMapJumpIntent(0, event.geo, event.address, event.address, null, null);
            i.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
            i.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_NAME", "btn_click_station");
            Intent service = new Intent(context, SmartRemindInteractionService.class);
            service.setAction("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION");
            service.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
            service.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT", i);
            param.actionIntent = PendingIntent.getService(context, notificationId, service, flag);
            param.contentIntent = param.actionIntent;
        } else if ("credit_bill".equals(event.eventType)) {
            param.floating = true;
            // The record is read from RemindEventProvider by type and id; when it is absent, title
            // stays null and nothing is posted.
            CardRecord record = RemindEventProvider.getInstance(context).getEvent(event.eventType, event.id, CardRecord.class);
            if (record != null) {
                String month = "";
                // Example: content starting with 3 gives monthIndex 2 and the third short month
                // name of the default locale; a parsed value of 0 gives -1, and the month stays
                // empty.
                int monthIndex = StringUtil.parseLeadingNumber(record.content) - 1;
                if (monthIndex >= 0) month = DateFormatSymbols.getInstance().getShortMonths()[monthIndex];
                // Where the locale's short month name contains that character, a space is inserted
                // before it.
                if(!TextUtils.isEmpty(month) && month.contains("月")){
                    month = month.replace("月"," 月");
                }
                param.title = context.getString(R.string.smart_remind_bill_title);
                boolean isBillNull = false;
                // record.url holds the bill amount here. Exactly 0 selects the no-money message;
                // an unparsable value keeps isBillNull false and is shown as is in the normal
                // message.
                try {
                    isBillNull = Float.parseFloat(record.url) == 0.0f;
                } catch (NumberFormatException e) {
                    //do nothing
                }
                // Card label: the subtitle formatted through smart_remind_bill_number when
                // present, otherwise the record title, or an empty string.
                String creditCardNo = record.title == null ? "" : record.title;
                if(!TextUtils.isEmpty(record.subtitle)){
                    creditCardNo = context.getString(R.string.smart_remind_bill_number, record.subtitle);
                }
                if(isBillNull) {
                    param.contentText = context.getString(R.string.smart_remind_bill_message_no_money, creditCardNo, month);
                }else{
                    param.contentText = context.getString(R.string.smart_remind_bill_message, creditCardNo, month, record.url);
                }
                param.actionText = context.getString(R.string.smart_remind_bill_btn);
                Intent i = ActivityJump.createAlipayUrlIntent("alipays://platformapi/startapp?appId=09999999&chInfo=CHANNEL_INFO_PLACEHOLDER");
                i.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_NAME", "btn_click_repay");
                Intent service = new Intent(context, SmartRemindInteractionService.class);
                service.setAction("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION");
                service.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
                service.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT", i);
                param.actionIntent = PendingIntent.getService(context, notificationId, service, flag);
                param.contentIntent = param.actionIntent;
            }
        } else if ("telephony_fare".equals(event.eventType)) {
            param.floating = true;
            TimedRecord record = RemindEventProvider.getInstance(context).getEvent(event.eventType, event.id, TimedRecord.class);
            if (record != null) {
                // With more than one active SIM the title names the card, and slot 0 is shown as
                // 1. The slot defaults to record.type and is replaced by what getSimSlotForImsi
                // returns for record.value when that is set.
                int count = PhoneUtils.getActiveSimCount(context);
                int slot = record.type;
                if(!TextUtils.isEmpty(record.value)){
                    slot = PhoneUtils.getSimSlotForImsi(context, record.value);
                }
                if(count > 1){
                    String title = context.getString(R.string.sim_card, String.valueOf(slot + 1));
                    param.title = context.getString(R.string.smart_remind_phone1_title, title);
                    param.contentText = context.getString(R.string.smart_remind_phone1_message, title);
                }else{
                    param.title = context.getString(R.string.smart_remind_phone_title);
                    param.contentText = context.getString(R.string.smart_remind_phone_message);
                }

                param.actionText = context.getString(R.string.smart_remind_phone_btn);
                // record.name is passed on to the recharge intent.
                Intent i = ActivityJump.createTrafficRechargeIntent(context, record.name);
                i.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_NAME", "btn_click_fare");
                Intent service = new Intent(context, SmartRemindInteractionService.class);
                service.setAction("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION");
                service.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
                service.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT", i);
                param.actionIntent = PendingIntent.getService(context, notificationId, service, flag);
                param.contentIntent = param.actionIntent;
            }
        } else if ("EVENT_TYPE_VIDEO_CACHE".equals(event.eventType)) {
            param.floating = true;
            param.title = context.getString(R.string.smart_remind_video_cache);
            if (TextUtils.isEmpty(event.address)) {
                param.contentText = context.getString(R.string.smart_remind_video_cache_content_no_dst);
            } else {
                param.contentText = context.getString(R.string.smart_remind_video_cache_content, event.address);
            }
            param.actionText = null;

            PackageManager packageManager = context.getPackageManager();
            Intent i = packageManager.getLaunchIntentForPackage("com.meizu.media.video");
            // getLaunchIntentForPackage returns null when that package has no launch entry; the
            // extra is then skipped, and the service intent carries a null button intent.
            if (i != null) {
                i.putExtra("disable_splash_ad", true);
            }
            Intent service = new Intent(context, SmartRemindInteractionService.class);
            service.setAction("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION");
            service.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
            service.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT", i);

            param.contentIntent = PendingIntent.getService(context, notificationId, service, flag);
            param.actionIntent = null;
        } else if ("EVENT_TYPE_EXPRESS_AGENT_SIGN".equals(event.eventType)) {
            // The title names the agent from record.fromCp if present, otherwise the formatted
            // company name, and the text adds the company and the tracking-number tail, or just
            // the tail.
            param.floating = true;
            //获取物流信息
            ExpressCard record = RemindEventProvider.getInstance(context).getEvent(event.eventType, event.id, ExpressCard.class);
            if (record != null) {

                String companyName = !TextUtils.isEmpty(record.cpName)?record.cpName : "";
                // Both words in the pattern are stripped from the company name before formatting,
                // so a name made only of one of them becomes empty.
                companyName = companyName.replaceAll("快递|未知","");
                String companyNameOut = context.getString(R.string.express_cp_name, companyName);

                boolean isAgentNameValid = !TextUtils.isEmpty(record.fromCp);
                String agentName = isAgentNameValid ? record.fromCp : companyNameOut;

                param.title = context.getString(R.string.smart_remind_express_agent_sign_title, agentName);

                String license = "";
                // Only numbers longer than 4 characters are cut to their last four; for example, a
                // 12-digit number ending in 5678 gives 5678. A number of 4 or fewer characters
                // gives no license text.
                if (!TextUtils.isEmpty(record.mailNo) && record.mailNo.length() > 4) {
                    license = record.mailNo.substring(record.mailNo.length() - 4);
                }
                if(TextUtils.isEmpty(license)){
                    license = "";
                }else{
                    license = context.getString(R.string.card_express_mail_no, license);
                }

                // When the agent already fills the title, the company moves into the text;
                // otherwise it is in the title and the text has only the license.
                if (isAgentNameValid) {
                    param.contentText = companyNameOut + " " + license;
                } else {
                    param.contentText = license;
                }
                param.actionText = null;
                Intent i = ExpressUtil.buildExpressIntent(context, record, true);
                Intent service = new Intent(context, SmartRemindInteractionService.class);
                service.setAction("com.meizu.assistant.action.CLICK_SMART_REMIND_NOTIFICATION");
                service.putExtra("assistant_extra.SMART_REMIND_EVENT", event);
                service.putExtra("assistant_extra.EXTRA_SMART_REMIND_BTN_INTENT", i);
                param.contentIntent = PendingIntent.getService(context, notificationId, service, flag);
                param.actionIntent = null;
            }
        }
        return param;
    }

    /**
     * Puts the type index in the bits from 26 up and adds the event id: an index of 1 gives 1 <<
     * 26 = 67108864, and event id 5 then yields 67108869. Ids of different types stay apart while
     * event ids stay between 0 and 2^26 - 1.
     */
    private static int buildNotificationId(String eventType, int eventId) {
        int typeIndex = com.meizu.assistant.tools.ArrayUtil.indexOf(new String[]{"credit_bill", "mms_train", "mms_plane",
                "telephony_fare", "EVENT_TYPE_EXPRESS_AGENT_SIGN"}, eventType);
        return (typeIndex << 26) + eventId;
    }

    /**
     * Posts param on the smart-notify channel under param's tag and id, replacing any earlier
     * notification with the same pair.
     */
    private static void postNotification(Context context, NotificationParam param){
        Notification.Builder builder = NotificationHelper.createNotificationBuilder(context,
                NotificationHelper.createNotificationChannel2(context, "com.meizu.assistant.smart_notify.channelId", param.title, ""));

        // Auto-cancel removes the notification on tap, onlyAlertOnce keeps re-posts of the same
        // tag and id from alerting again, and BigTextStyle lets long content text expand.
        builder.setSmallIcon(R.drawable.icon_smart_remind)
                .setContentTitle(param.title)
                .setContentText(param.contentText)
                .setStyle(new Notification.BigTextStyle().bigText(param.contentText))
                .setDeleteIntent(param.deleteIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setOnlyAlertOnce(true);

        // The large launcher icon is set only up to Android 6.0. Only a BitmapDrawable yields a
        // bitmap, so other drawable types leave no large icon.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Resources res = context.getResources();
            Drawable bitmap = res.getDrawable(R.mipmap.aicy_ic_launcher, null);
            if (bitmap instanceof BitmapDrawable) {
                builder.setLargeIcon(((BitmapDrawable) bitmap).getBitmap());
            }
        }

        // The action button needs a text and Android 6.0 or later, because the Action.Builder
        // constructor used here takes an Icon, which arrived in that version.
        if (param.actionText != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification.Action act = new Notification.Action.Builder(null, param.actionText, param.actionIntent).build();
            builder.addAction(act);
        }

        // floating maps to high priority; notifyEvent clears it when it refreshes an existing
        // notification.
        builder.setPriority(param.floating ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setContentIntent(param.contentIntent);

        Notification notification = builder.build();
        // silent skips NotificationHelper's alert defaults, but lights are requested either way.
        if (!param.silent)
            NotificationHelper.applyNotificationDefaults(context, notification);
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(param.tag, param.notificationId, notification);
        }
    }


}
