/*
 * Turns parsed bank text messages into credit-card bill records and keeps their repayment state
 * current in a content provider table. handleResult sends type 4 results to the credit-bill path
 * and type 5 to the bank-debit path. The credit-bill path parses a bill, normalizes its text
 * fields, and fills a row that also carries the shared result columns from MmsDbHelper. It inserts
 * that row only when no row already has the same bank name and due time, and then adds a calendar
 * reminder. The debit path and handleAlreadyRepaid both set has_repayed on a matching row. All
 * work goes through a single Application-held instance.
 */
package com.meizu.assistant.service.base;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.service.module.mms.MmsBankDebitBean;
import com.meizu.assistant.service.module.mms.MmsBankDebitResult;
import com.meizu.assistant.service.module.mms.MmsCreditBillBean;
import com.meizu.assistant.service.module.mms.MmsCreditBillResult;
import com.meizu.assistant.service.module.mms.MmsParsedBasedResult;
import com.meizu.assistant.tools.CalendarUtil;
import com.meizu.assistant.tools.StringUtil;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public final class CreditBillHandler {

    /**
     * Set once under the synchronized getInstance; the Application passed on the first call is
     * kept, and later arguments are ignored.
     */
    private static CreditBillHandler instance;

    private final Application application;

    public static synchronized CreditBillHandler getInstance(Application application) {
        if (instance == null) {
            instance = new CreditBillHandler(application);
        }
        return instance;
    }

    private CreditBillHandler(Application application) {
        this.application = application;
    }

    /**
     * Result types other than 4 and 5 are ignored without logging.
     */
    @WorkerThread
    public void handleResult(MmsParsedBasedResult result) {
        // 4: 信用卡账单, 5: 银行卡扣款
        if (result.getType() == 4) {
            handleCreditBill(result);
        } else if (result.getType() == 5) {
            handleBankDebit(result);
        }
    }

    /**
     * Updates by primary key whatever the row's current state; an unknown id simply updates zero
     * rows, and the count is not checked.
     */
    @WorkerThread
    public void handleAlreadyRepaid(long id) {
        Log.d("MmsCreditBillHandler", "handleAlreadyRepay id = " + id);
        // The 20 is only an initial capacity hint; just two values are put.
        ContentValues cv = new ContentValues(20);
        cv.put("has_repayed", 1);
        cv.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.CreditBillUris.uri, cv, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns silently when the result cannot be parsed into a debit bean.
     */
    private void handleBankDebit(MmsParsedBasedResult result) {
        MmsBankDebitResult bankDebitResult = MmsBankDebitResult.parseBankDebit(result);
        if (bankDebitResult == null || bankDebitResult.getBankDebitBean() == null) {
            return;
        }
        MmsBankDebitBean bankDebitBean = bankDebitResult.getBankDebitBean();
        markDebitRepaid(bankDebitBean);
    }

    /**
     * Returns silently when the result cannot be parsed into a credit-bill bean.
     */
    private void handleCreditBill(MmsParsedBasedResult result) {
        MmsCreditBillResult creditBillResult = MmsCreditBillResult
                .parseCreditBill(result);

        if (creditBillResult == null || creditBillResult.getCreditBillBean() == null) {
            return;
        }
        MmsCreditBillBean creditBillBean = creditBillResult.getCreditBillBean();

        saveCreditBill(application, result, creditBillBean);
    }

    /**
     * Existing rows are never updated here; a matching bank name and due time means the new bill
     * is dropped, and a reminder is added only after a fresh insert.
     */
    private void saveCreditBill(Application context, MmsParsedBasedResult result,
                                MmsCreditBillBean billBean) {

        if(billBean == null) {
            return;
        }
        // Runs before bankName is read, so a null na_bank becomes "" and the SER_SIGN fallback
        // below is reached.
        normalizeBill(billBean);

        // d_t_rp is the due time in epoch milliseconds; it is stored, used for deduplication and
        // is the base for the reminder.
        long payTime = billBean.d_t_rp;

        ContentValues cv = new ContentValues(20);
        //账单金额，billBean.my_bill为0时用billBean.my_bill1
        float my_bill = billBean.my_bill == 0? billBean.my_bill1 : billBean.my_bill;
        //币种
        String moneyType = !TextUtils.isEmpty(billBean.my_type) ? billBean.my_type : billBean.my_bill1_type;
        //银行名称
        String bankName = billBean.na_bank;
        // Scans the ';'-separated signatures, and the last one containing 银行 wins, with 信用卡
        // removed; for "XX银行信用卡;其他" bankName becomes "XX银行". If none matches, bankName stays "".
        if (TextUtils.isEmpty(billBean.na_bank)) {
            if (billBean.SER_SIGN != null) {
                for (String sign : billBean.SER_SIGN.split(";")) {
                    if (sign != null && sign.contains("银行")) {
                        bankName = sign.replace("信用卡", "");
                    }
                }
            }
        }

        // Locale.US forces a dot separator and two decimals, so 1234.5 is stored as "1234.50".
        cv.put("cur_money", String.format(Locale.US, "%.2f", my_bill));
        cv.put("money_type", moneyType);
        cv.put("bank_name", bankName);
        cv.put("card_num", billBean.num_card);
        cv.put("month", billBean.getMonth());
        cv.put("cur_date_time", payTime);
        cv.put("begin_show_date_time", System.currentTimeMillis());
        // thisEndTime is payTime, so when it is non-zero the window ends at 23:59:59 of the due
        // day; when payTime is 0 both times are zero and 0 is stored.
        cv.put("end_show_date_time", MmsDbHelper.computeEndShowTime(payTime, payTime, 1, 0));
        // A new random UUID is generated for every call, but it is only stored when the row is
        // actually inserted.
        cv.put("uuid", UUID.randomUUID().toString());
        cv.put("modify_time", System.currentTimeMillis());

        // Adds phone_num, content, action_json and all_json from the parsed result.
        MmsDbHelper.putResultValues(cv, result);

        long id = 0;
        Cursor cursor = null;
        try {
            // Deduplicates by bank name plus exact due time, so two bills from the same bank with
            // different due dates are both kept.
            cursor = context.getContentResolver().query(DbUris.CreditBillUris.uri, new String[]{"_id"}, "bank_name=? AND cur_date_time=?", new String[]{bankName, String.valueOf(payTime)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("MmsCreditBillHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (id == 0) {
            Uri insertUri = context.getContentResolver().insert(DbUris.CreditBillUris.uri, cv);
            try {
                if (insertUri != null) {
                    // The new row id is read from the last path segment of the returned URI; a
                    // null URI or a non-numeric segment leaves id at 0, and no reminder is added.
                    id = Long.parseLong(insertUri.getLastPathSegment());
                }
            } catch (Exception e) {
                Log.w("MmsCreditBillHandler", "", e);
            }

            if (id > 0) {
                addRepaymentReminder(this.application, billBean);
            }
        }
    }

    /**
     * Mutates the bean in place, replacing null or empty values of four fields with "" so later
     * string checks and stored columns never see null.
     */
    private void normalizeBill(MmsCreditBillBean billBean) {
        billBean.my_type = TextUtils.isEmpty(billBean.my_type) ? "" : billBean.my_type;
        billBean.na_bank = TextUtils.isEmpty(billBean.na_bank) ? "" : billBean.na_bank;
        billBean.num_card = TextUtils.isEmpty(billBean.num_card) ? "" : billBean.num_card;
        billBean.d_rp = TextUtils.isEmpty(billBean.d_rp) ? "" : billBean.d_rp;
    }

    private void addRepaymentReminder(Application context, MmsCreditBillBean billBean) {
        // Without a positive due time there is no date to remind on.
        if (billBean.d_t_rp <= 0) {
            Log.w("MmsCreditBillHandler", "no pay time return");
            return;
        }

        double my_bill = billBean.my_bill;
        try {
            // Rounds to two decimals via format and parse, for example 1234.567 becomes "1234.57"
            // and then 1234.57. Only my_bill is used, so when my_bill is 0 the title carries no
            // amount.
            my_bill = Double.parseDouble(String.format(Locale.US, "%.2f", billBean.my_bill));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            my_bill = 0;
        }

        String monthLabel = "";
        // Converts the month's leading number to a zero-based index into the default locale's
        // short month names, for example month "3" gives index 2, the third short name. Where that
        // name contains 月, a space is inserted before it.
        int monthInt = StringUtil.parseLeadingNumber("" + billBean.getMonth()) - 1;
        if (monthInt > 0) {
            monthLabel = DateFormatSymbols.getInstance().getShortMonths()[monthInt];
        }
        if (!TextUtils.isEmpty(monthLabel) && monthLabel.contains("月")) {
            monthLabel = monthLabel.replace("月", " 月");
        }

        String title = "信用卡还款";
        // The amount appears in the title only when it is positive.
        if (my_bill > 0) {
            title += " " + my_bill + " 元";
        }

        // Joins bank name, card tail and month label, skipping empty parts, with four spaces after
        // each part that is present.
        String description = "" + (TextUtils.isEmpty(billBean.na_bank) ? "" : billBean.na_bank + "    ") +
                (TextUtils.isEmpty(billBean.num_card) ? "" : "尾号 " + billBean.num_card + "    ") +
                (TextUtils.isEmpty(monthLabel) ? "" : monthLabel + "账单");

        Log.i("MmsCreditBillHandler", "add CreditBillToCalendar");

        // The all-day event is placed 86,400,000 ms (one day) before the due time.
        CalendarUtil.addAllDayEventWithReminder(context, title, description, billBean.d_t_rp - 24 * 60 * 60 * 1000L);
    }

    /**
     * Only debits whose title ends in 还款 count as repayments. The card number is preferred as the
     * match key, and the bank name is used when the card number is empty.
     */
    private void markDebitRepaid(MmsBankDebitBean debitBean) {
        if (debitBean == null || debitBean.title_name == null) {
            return;
        }
        String field = null;
        String[] args = null;
        if (debitBean.title_name.endsWith("还款")) {
            if (!TextUtils.isEmpty(debitBean.num_card)) {
                field = "card_num=?";
                args = new String[]{debitBean.num_card};
            } else {
                field = "bank_name=?";
                args = new String[]{debitBean.na_bank};
            }
        }

        if (field == null) {
            return;
        }
        // Restricts the match to bills that were never ignored (markIgnored sets ignore_time) and
        // are not yet marked repaid.
        field += " AND ignore_time = 0 AND has_repayed = 0";

        long id = 0;
        Cursor cursor = null;
        try {
            // Sorting by _id descending makes the first row the most recently inserted matching
            // bill, so only that one is marked.
            cursor = application.getContentResolver().query(DbUris.CreditBillUris.uri, new String[]{"_id"}, field, args, "_id desc");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("MmsCreditBillHandler", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Nothing is updated when no bill matched or the lookup failed.
        if (id == 0) {
            return;
        }

        ContentValues cv = new ContentValues(5);
        cv.put("has_repayed", 1);
        cv.put("modify_time", System.currentTimeMillis());
        application.getContentResolver().update(DbUris.CreditBillUris.uri, cv, "_id=?", new String[]{String.valueOf(id)});
    }
}
