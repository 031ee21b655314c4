/*
 * Lets the user pick a reminder date and time in a dialog and reports the result through
 * ReminderListener. The constructor seeds reminderTime from the given millis or the next half
 * hour; showDialog builds the main dialog, whose date and time rows open picker dialogs that write
 * into the shared reminderTime and refresh the row labels. Save reports reminderTime in millis,
 * and for an existing reminder the negative button clears it. Every dialog is cached in a field
 * and dropped on dismissal or by destroy.
 */
package com.meizu.assistant.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.util.DialogUtil;
import com.meizu.common.widget.DatePicker;
import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.TimePickerDialog;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ReminderDialogController {
    public interface ReminderListener {
        void onReminderSaved(long timeMillis);
        void onReminderCleared();
    }

    /**
     * Only a weak link to the activity is kept for the picker taps, while context stays strongly
     * held until destroy clears both.
     */
    private WeakReference<Activity> activityRef;
    private Context context;
    private final ReminderListener listener;

    /**
     * Captured once at construction; its year becomes the minimum year of both date pickers.
     */
    private final Time nowTime;
    /**
     * Shared by every dialog: pickers write their fields into it, and the labels and the save
     * button read it.
     */
    private final Time reminderTime;
    private boolean newReminder;

    /**
     * Picker dialogs are created on demand and nulled when their callback fires, so each reopen is
     * seeded from the current reminderTime.
     */
    private com.meizu.common.widget.CustomDatePickerDialog datePickerDialog;
    private com.meizu.common.widget.DatePickerDialog legacyDatePickerDialog;
    private TimePickerDialog timePickerDialog;
    private flyme.support.v7.app.AlertDialog remindDialog;

    /**
     * Context must be an Activity or the cast throws. A timeMillis of zero or less marks a new
     * reminder.
     */
    public ReminderDialogController(Context context, ReminderListener listener, long timeMillis) {
        this.context = context;
        activityRef = new WeakReference<>((Activity) context);
        this.listener = listener;

        nowTime = new Time();
        nowTime.setToNow();
        reminderTime = new Time();

        newReminder = timeMillis <= 0;
        if (!newReminder) {
            reminderTime.set(timeMillis);
        } else {
            // Default to the next half hour
            reminderTime.set(System.currentTimeMillis());
            // From 10:10 this gives minute 30; from 10:30 or 10:45 it gives 60, and normalize
            // rolls that to 11:00.
            reminderTime.minute = (reminderTime.minute / 30 + 1) * 30;
            reminderTime.normalize(false);
        }
        // Applies to both branches, so a stored reminder also loses its seconds.
        reminderTime.second = 0;
    }

    /**
     * Only the new-reminder flag changes; reminderTime keeps its value.
     */
    public void setTimeMillis(long timeMillis) {
        newReminder = timeMillis <= 0;
    }

    /**
     * Each call inflates a fresh content view and rebinds its rows, but once remindDialog exists
     * it keeps the view it was built with.
     */
    public void showDialog() {
        final Context appContext = context.getApplicationContext();

        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflated with the application context and no parent.
        View dialogView = inflater.inflate(R.layout.dialog_add_reminder, null);

        View itemView = dialogView.findViewById(R.id.item_date);
        final TextView textView = (TextView) dialogView.findViewById(R.id.date);
        textView.setText(DateUtils.formatDateTime(appContext, reminderTime.toMillis(true),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickers need the activity, so a cleared, destroyed or finishing activity makes
                // the tap do nothing.
                final Context context = activityRef.get();
                if (context == null) {
                    return;
                }

                if (isActivityGone()) {
                    return;
                }

                // A Chinese default language gets the picker that can return lunar dates; any
                // other language gets the plain date picker.
                if (Locale.CHINA.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                    if (datePickerDialog == null) {
                        datePickerDialog = new com.meizu.common.widget.CustomDatePickerDialog(context, new com.meizu.common.widget.CustomDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Dropping the dialog makes the next tap rebuild it from the
                                // just-picked date.
                                if (datePickerDialog != null) {
                                    datePickerDialog.dismiss();
                                    datePickerDialog = null;
                                }

                                if (view.isLunar()) {
                                    // Convert the picked lunar date to a solar date
                                    boolean isLeapMonth = false;
                                    // With a leap month, indexes from leapMonth upward shift down
                                    // by one and the index equal to it is flagged leap: leap month
                                    // 4 maps index 3 to month 4, index 4 to leap month 4, index 5
                                    // to month 5.
                                    int leapMonth = com.meizu.common.util.LunarCalendar.getLeapMonth(year);
                                    if (leapMonth != 0) {
                                        if ((leapMonth - 1) < monthOfYear) {
                                            isLeapMonth = (leapMonth == monthOfYear);
                                            monthOfYear--;
                                        }
                                    }

                                    int[] solar = com.meizu.common.util.LunarCalendar.lunarToSolar(year, 1 + monthOfYear, dayOfMonth, isLeapMonth);
                                    reminderTime.year = solar[0];
                                    // The solar result is read as year, 1-based month and day, so
                                    // the month is made 0-based for Time.
                                    reminderTime.month = solar[1] - 1;
                                    reminderTime.monthDay = solar[2];
                                } else {
                                    reminderTime.year = year;
                                    reminderTime.month = monthOfYear;
                                    reminderTime.monthDay = dayOfMonth;
                                }

                                // Dates past 2037 are clamped to 31 December 2037 and logged.
                                if (reminderTime.year > 2037) {
                                    Log.w("RemindTimePickerDialog", "year " + reminderTime.year);
                                    reminderTime.year = 2037;
                                    reminderTime.month = 11;
                                    reminderTime.monthDay = 31;
                                }

                                textView.setText(DateUtils.formatDateTime(appContext, reminderTime.toMillis(true), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                            }
                        }, reminderTime.year, reminderTime.month, reminderTime.monthDay);
                    }

                    // Set on every open, not just at creation.
                    datePickerDialog.setMinYear(nowTime.year);

                    DialogUtil.showCustomDatePickerDialogSafely(datePickerDialog);
                } else {
                    if (legacyDatePickerDialog == null) {
                        legacyDatePickerDialog = new com.meizu.common.widget.DatePickerDialog(context, new com.meizu.common.widget.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                if (legacyDatePickerDialog != null) {
                                    legacyDatePickerDialog.dismiss();
                                    legacyDatePickerDialog = null;
                                }

                                reminderTime.year = year;
                                reminderTime.month = monthOfYear;
                                reminderTime.monthDay = dayOfMonth;

                                textView.setText(DateUtils.formatDateTime(appContext, reminderTime.toMillis(true), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                            }
                        }, reminderTime.year, reminderTime.month, reminderTime.monthDay);
                    }

                    legacyDatePickerDialog.setMinYear(nowTime.year);

                    DialogUtil.showDatePickerDialogSafely(legacyDatePickerDialog);
                }
            }
        });

        itemView = dialogView.findViewById(R.id.item_time);
        final TextView timeView = (TextView) dialogView.findViewById(R.id.time);
        timeView.setText(DateUtils.formatDateTime(appContext, reminderTime.toMillis(false), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = activityRef.get();
                if (context == null) {
                    return;
                }

                if (isActivityGone()) {
                    return;
                }

                showTimePicker(timeView, context);
            }
        });

        // Built only on the first call or after a button has cleared it; the negative label and
        // handler follow newReminder as it stands at that moment.
        if (remindDialog == null) {
            remindDialog = new flyme.support.v7.app.AlertDialog.Builder(context)
                    .setTitle(R.string.remind_set)
                    .setView(dialogView)
                    .setNegativeButton(newReminder ? R.string.mc_cancel : R.string.cancel_remind,
                            newReminder ? null : new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nulling here makes the next showDialog build a new dialog.
                                    if (remindDialog != null) {
                                        remindDialog.dismiss();
                                        remindDialog = null;
                                    }

                                    // Clearing reports -1 through onReminderSaved first, then
                                    // calls onReminderCleared.
                                    listener.onReminderSaved(-1);
                                    listener.onReminderCleared();
                                }
                            })
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (remindDialog != null) {
                                remindDialog.dismiss();
                                remindDialog = null;
                            }

                            // Saves whatever reminderTime holds, including the defaults if no
                            // picker was used.
                            listener.onReminderSaved(reminderTime.toMillis(true));
                        }
                    })
                    .create();
        }

        DialogUtil.showAlertDialogSafely(remindDialog);
        if (!newReminder) {
            // Buttons exist only after show, so the colour is applied here; it marks the clear
            // action for an existing reminder.
            remindDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(appContext.getResources().getColor(R.color.item_warning_color));
        }
    }

    private void showTimePicker(final TextView timeView, Context context) {
        final Context appContext = context.getApplicationContext();

        if (timePickerDialog == null) {
            // Seeded from reminderTime and the system 12/24-hour setting; the callback changes
            // hour and minute only, leaving seconds at zero.
            timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    if (timePickerDialog != null) {
                        timePickerDialog.dismiss();
                        timePickerDialog = null;
                    }

                    reminderTime.hour = hour;
                    reminderTime.minute = minute;

                    timeView.setText(DateUtils.formatDateTime(appContext, reminderTime.toMillis(false), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH));
                }
            }, reminderTime.hour, reminderTime.minute, DateFormat.is24HourFormat(appContext));
        }

        DialogUtil.showTimePickerDialogSafely(timePickerDialog);
    }

    /**
     * Clearing activityRef makes isActivityGone report true from then on.
     */
    private void releaseDialogs() {
        context = null;
        activityRef = null;

        if (legacyDatePickerDialog != null) {
            legacyDatePickerDialog.dismiss();
            legacyDatePickerDialog = null;
        }

        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog = null;
        }

        if (remindDialog != null) {
            remindDialog.dismiss();
            remindDialog = null;
        }
    }

    private boolean isActivityGone() {
        if (activityRef == null) {
            return true;
        }

        Activity activity = activityRef.get();
        // A collected reference counts as gone, as does a destroyed or finishing activity.
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    public void destroy() {
        // Dismisses every open dialog and drops both context references.
        releaseDialogs();
    }
}
