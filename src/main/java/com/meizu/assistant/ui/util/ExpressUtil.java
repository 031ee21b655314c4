/*
 * Gathers the assistant's parcel-tracking helpers. It opens the express screens, builds intents
 * that carry a parcel's identifying fields, rebuilds an ExpressCard from such an intent, and
 * queries the express content provider for phone bindings and parcel rows. queryExpressCards is
 * the main path: it fetches rows from the last thirty days, newest first. toExpressCards then
 * filters each row by source, bound phone number or account, and by how long its status may stay
 * visible, and deduplicates the rest into an ordered list. hasShownKd100Express and
 * hasShownExpressInfo apply the same end-of-day rule to answer whether any row would still be
 * visible. Every query closes its cursor in a finally block and logs exceptions rather than
 * throwing them.
 */
package com.meizu.assistant.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.assistant.R;
import com.meizu.assistant.api.DbUris;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.FlymeAccountManager;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.activity.ExpressLoginActivity;
import com.meizu.assistant.ui.activity.ExpressManagerActivity;
import com.meizu.assistant.ui.adapter.ExpressListAdapter;
import com.meizu.assistant.ui.adapter.ExpressPhoneAdapter;
import com.meizu.assistant.ui.module.ExpressCard;
import com.meizu.flyme.internet.util.ByteEncoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpressUtil {

    public static void openExpressLogin(Activity activity) {
        activity.startActivity(new Intent(activity, ExpressLoginActivity.class));
    }


    public static void openExpressManager(Context context) {
        context.startActivity(new Intent(context, ExpressManagerActivity.class));
    }

    /**
     * Reads the whole agreement.txt asset into a String using the platform default charset, sizing
     * the buffer from available(). Any exception yields null.
     */
    public static String readAgreement(Activity activity) {
        String data = null;
        try {
            InputStream in = activity.getAssets().open("agreement.txt");
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            data = new String(buffer);
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Returns the device's phone numbers that have no row in the express phone table. The IN
     * clause gets one ? placeholder per number, so three numbers give (phone IN (?,?,?)), and the
     * numbers themselves are passed as the selection arguments.
     */
    public static List<String> getUnboundPhoneNumbers(Context context) {
        List<String> phones = PhoneUtils.getPhoneNumbers(context);
        List<String> unboundPhones = new ArrayList<>();
        Cursor cursor = null;
        if (phones != null && phones.size() > 0) {
            try {
                String phoneStr = ArrayUtil.joinCollection(phones, null, null, ",");
                AssistantLog.debug("ExpressUtil", "phones:" + phoneStr);
                String selection = "(phone" + " IN " + "(" + TextUtils.join(",", Collections.nCopies(phones.size(), "?")) + "))";
                cursor = context.getContentResolver().query(
                        DbUris.ExpressPhoneUris.uri, ExpressPhoneAdapter.columns,
                        selection, phones.toArray(new String[0]), null);
                if (cursor != null) {
                    // The list from PhoneUtils is reused and bound numbers are removed from it in
                    // place. If the query throws or returns null, the method returns the empty
                    // list rather than the device numbers.
                    unboundPhones = phones;
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        cursor.moveToNext();
                        // Column 1 of ExpressPhoneAdapter.columns is taken as the bound number.
                        // remove drops only the first equal entry in the list.
                        String boundPhone = cursor.getString(1);
                        unboundPhones.remove(boundPhone);
                    }
                }
            } catch (Exception e) {
                Log.w("ExpressUtil", "getUnBindSimPhoneNumber exception:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return unboundPhones;
    }

    /**
     * Returns null for a null card. Otherwise the intent targets this app's own package with the
     * URL dispatch action, and carries the detail title, the card's moreInfoUrl and the extras
     * that getExpressFromIntent reads back.
     */
    public static Intent buildExpressIntent(Context context, ExpressCard expressCard, boolean isFromCard) {
        if (expressCard == null) {
            return null;
        }
        Intent intent = new Intent(
                "com.meizu.assistant.action.EXPRESS_URL_DISPATCH");
        intent.setPackage(context.getPackageName());
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.card_express_detail));
        intent.putExtra("assistant.intent.extra.url", expressCard.moreInfoUrl);
        putExpressExtras(intent, expressCard);
        intent.putExtra("fromCard", isFromCard);

        return intent;
    }

    /**
     * The keys written here must match those read in getExpressFromIntent, and only these five
     * fields survive the round trip. buildExpressIntent also stores moreInfoUrl under a second
     * key.
     */
    public static void putExpressExtras(Intent intent, ExpressCard expressCard) {
        intent.putExtra("mailNo", expressCard.mailNo);
        intent.putExtra("cpCode", expressCard.cpCode);
        intent.putExtra("fromCp", expressCard.fromCp);
        intent.putExtra("moreUrl", expressCard.moreInfoUrl);
        intent.putExtra("logisticsGmtModified", expressCard.logisticsGmtModified);
    }

    /**
     * Any missing extra leaves the matching card field null, and all other card fields keep their
     * defaults.
     */
    public static ExpressCard getExpressFromIntent(Intent intent) {
        String mailNo = intent.getStringExtra("mailNo");
        String fromCp = intent.getStringExtra("fromCp");
        String cpCode = intent.getStringExtra("cpCode");
        String moreUrl = intent.getStringExtra("moreUrl");
        String logisticsGmtModified = intent.getStringExtra("logisticsGmtModified");

        ExpressCard expressCard = new ExpressCard();
        expressCard.mailNo = mailNo;
        expressCard.fromCp = fromCp;
        expressCard.cpCode = cpCode;
        expressCard.moreInfoUrl = moreUrl;
        expressCard.logisticsGmtModified = logisticsGmtModified;

        return expressCard;
    }

    /**
     * Builds a view-HTML intent for a parcel page. Its query string carries device identifiers
     * from PhoneUtils, the order number and a sign value.
     */
    public static Intent
    buildJdParcelIntent(Context context, String orderNum) {
        Uri uri = Uri.parse("https://static.example/resources/assistant/jd-parcel/index.html");
        Uri.Builder builder = uri.buildUpon();
        String imei = PhoneUtils.getDeviceId(context);
        String wifiMac = PhoneUtils.getMacAddress(context);
        String androidId = PhoneUtils.getAndroidId(context);
        String clientIp = PhoneUtils.getIpAddress(context);
        builder.appendQueryParameter("imei", imei);
        builder.appendQueryParameter("wifiMac", wifiMac);
        builder.appendQueryParameter("androidId", androidId);
        builder.appendQueryParameter("clientIp", clientIp);
        builder.appendQueryParameter("orderNum", orderNum);
        // sign is the ByteEncoder encoding of the order number's bytes followed by a fixed suffix,
        // so it varies with orderNum alone.
        String sign = ByteEncoder.encode((orderNum + "SIGN_SALT").getBytes());
        builder.appendQueryParameter("sign", sign);
        uri = builder.build();
        return ActivityJump.createViewHtmlIntent(uri.toString(), context.getResources().getString(R.string.card_express_detail));
    }

    /**
     * Returns at most maxCount visible cards from the last thirty days, newest first. On any
     * exception it logs and returns an empty list.
     */
    public static List<ExpressCard> queryExpressCards(
            Context context, String selections, int maxCount) {
        Cursor cursor = null;
        try {
            String thirtyDaysAgo = getThirtyDaysAgo();
            // selections is appended after the fixed conditions and before GROUP BY, so a
            // non-empty value must begin with its own connective such as AND. A null value is
            // turned into an empty string so the word null never lands in the SQL.
            if (TextUtils.isEmpty(selections)) {
                selections = "";
            }
            // GROUP BY mailNo, cpCode rides inside the selection, so the provider returns one row
            // per parcel, sorted by datetime(logisticsGmtModified) descending.
            String realSelections = "canShow=1 AND isDeleted!=1 AND datetime(logisticsGmtModified) > ? " + selections + " GROUP BY mailNo, cpCode";
            Reporter.report("ExpressUtil", "realSelections:" + realSelections);
            cursor = context.getContentResolver().query(
                    DbUris.ServerExpressUris.uri, ExpressListAdapter.columns,
                    realSelections,
                    new String[]{"'" + thirtyDaysAgo + "'"},
                    "datetime(logisticsGmtModified) DESC");
            // The cursor is still open while toExpressCards reads it; the finally block closes it
            // only after the list is built.
            return toExpressCards(context, cursor, maxCount);
        } catch (Exception e) {
            Log.w("ExpressUtil", "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ArrayList<>();
    }

    /**
     * Walks the cursor in order and keeps a row only if it passes the source checks and its
     * visibility window. Kept cards go into a LinkedHashMap, so output order follows the cursor,
     * and a repeated key replaces the earlier card in its original position.
     */
    private static List<ExpressCard> toExpressCards(Context context, Cursor cursor, int maxCount) {
        int count = cursor != null ? cursor.getCount() : 0;
        AssistantLog.debug("ExpressUtil", "toCardBeanList, count : " + count);
        if (count == 0) {
            return new ArrayList<>();
        }
        Map<String, ExpressCard> cards = new LinkedHashMap<>();
        String accountName = FlymeAccountManager.getAccountName(context);
        List<String> phoneNumbers = getBoundPhoneNumbers(context.getContentResolver());
        // With no bound numbers, every row except KD-100 rows is skipped, including MZ-SHOP rows
        // that would otherwise be checked by account.
        boolean noPhone = phoneNumbers.size() == 0;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            // The limit counts distinct keys already kept and is checked before the row is read,
            // so a maxCount of 0 returns an empty list.
            if (cards.size() >= maxCount) {
                break;
            }
            ExpressCard expressCard = new ExpressCard();
            expressCard.mailNo = cursor.getString(cursor.getColumnIndex("mailNo"));
            expressCard.cpCode = cursor.getString(cursor.getColumnIndex("cpCode"));
            expressCard.fromCp = cursor.getString(cursor.getColumnIndex("fromCp"));
            if (noPhone && !"KD-100".equals(expressCard.fromCp)) {
                continue;
            }
            expressCard.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            expressCard.subPhone = cursor.getString(cursor.getColumnIndex("subPhone"));
            expressCard.flymeId = cursor.getLong(cursor.getColumnIndex("flymeId"));
            // MZ-SHOP rows need flymeId, as a decimal string, to equal the Flyme account name.
            // CNGG and JD rows need subPhone to be among the bound numbers. Rows from other
            // sources pass.
            if ("MZ-SHOP".equals(expressCard.fromCp)) {
                if (!TextUtils.equals(String.valueOf(expressCard.flymeId), accountName)) {
                    continue;
                }
            } else if (("CNGG".equals(expressCard.fromCp) || "JD".equals(expressCard.fromCp)) && !phoneNumbers.contains(expressCard.subPhone)) {
                continue;
            }
            expressCard.data1 = cursor.getString(cursor.getColumnIndex("data1"));
            expressCard.senderPhone = cursor.getString(cursor.getColumnIndex("senderPhone"));
            expressCard.officialPhone = cursor.getString(cursor.getColumnIndex("officialPhone"));
            expressCard.cpName = cursor.getString(cursor.getColumnIndex("cpName"));
            expressCard.data2 = cursor.getString(cursor.getColumnIndex("data2"));
            expressCard.logisticsStatus = cursor
                    .getString(cursor.getColumnIndex("logsiticsStatus"));
            expressCard.logisticsStatusDesc = cursor.getString(cursor
                    .getColumnIndex("logisticsStatusDesc"));
            expressCard.lastLogisticDetail = cursor.getString(cursor
                    .getColumnIndex("lastLogisticDetail"));
            expressCard.logisticsGmtModified = cursor.getString(cursor
                    .getColumnIndex("logisticsGmtModified"));
            expressCard.remark = cursor.getString(cursor.getColumnIndex("remark"));
            expressCard.canShow = cursor.getInt(cursor.getColumnIndex("canShow"));
            expressCard.meizuOrderNo = cursor.getString(cursor.getColumnIndex("meizuOrderNo"));
            expressCard.moreInfoUrl = cursor.getString(cursor
                    .getColumnIndex("moreInfoUrl"));
            long lastModifyTime = DateUtil.parseDateTime(expressCard.logisticsGmtModified);
            expressCard.lastModifyTime = lastModifyTime;
            AssistantLog.debug("ExpressUtil", "logisticsGmtModified:" + expressCard.logisticsGmtModified + ",lastModifyTime:" + lastModifyTime);
            // The key includes lastModifyTime, so two rows for the same parcel with different
            // modification times are both kept.
            String key = expressCard.cpCode + '_' + expressCard.mailNo + '_' + lastModifyTime;
            Date lastDate = new Date(lastModifyTime);
            String time = "23:59:59";
            // Visibility windows are measured from 23:59:59 on the day of the last modification.
            // For a parcel updated Monday at 10:00, diff stays negative until Monday ends.
            long lastDateTime = DateUtil.mergeDateAndTime(lastDate, DateUtil.parseTime(time));
            long diff = System.currentTimeMillis() - lastDateTime;
            // A last detail that contains the same marker text written into logisticsStatusDesc
            // below turns the status into SIGN, unless the card is an agent sign. That sends the
            // card into the same-day branch.
            boolean isSigned = !TextUtils.isEmpty(expressCard.lastLogisticDetail) && expressCard.lastLogisticDetail.contains("已签收");
            if (isSigned && !isAgentSign(expressCard)) {
                Log.i("ExpressUtil", "express description is signed");
                expressCard.logisticsStatusDesc = "已签收";
                expressCard.logisticsStatus = "SIGN";
            }
            // isAgentSign is checked again after the rewrite. Agent-sign cards stay visible for 72
            // hours after the end of the modification day, so a Monday update shows until Thursday
            // 23:59:59.
            if (isAgentSign(expressCard)) {
                //agent sign, only keep 3 days
                if (diff < 72L * 3600L * 1000L) {
                    cards.put(key, expressCard);
                } else {
                    Log.w("ExpressUtil", "agent sign express over 3 days");
                }
            } else if (isFailedStatus(expressCard.logisticsStatus)) {
                //express finished, only on the same day
                if (diff < 0) {
                    // FAILED, SIGN and REJECT cards are kept only while diff is negative, which
                    // means until the end of the day they were last modified.
                    cards.put(key, expressCard);
                } else {
                    Log.d("ExpressUtil", "express status complete, disappear 24zero");
                }
            } else { //default 10 days
                // All other statuses stay visible for 240 hours, ten days, after the end of the
                // modification day.
                if (diff < 240L * 3600L * 1000L) {
                    cards.put(key, expressCard);
                } else {
                    Log.w("ExpressUtil", "transport express over 10 days");
                }
            }
        }
        // Copying the values gives a mutable list in insertion order.
        Collection<ExpressCard> values = cards.values();
        return new ArrayList<>(values);
    }

    /**
     * These are the terminal statuses that share the same-day rule, both here and in the hasShown
     * methods.
     */
    private static boolean isFailedStatus(String statusStr) {
        return "FAILED".equals(statusStr) ||
                "SIGN".equals(statusStr) || "REJECT".equals(statusStr);
    }

    /**
     * Either the status code or the description alone is enough to mark an agent sign.
     */
    public static boolean isAgentSign(ExpressCard expressCard) {
        return ("AGENT_SIGN".equals(expressCard.logisticsStatus)
                || "自提通知".equals(expressCard.logisticsStatusDesc));
    }

    /**
     * Reports whether any undeleted, showable KD-100 row would still be visible. The first row
     * with a non-terminal status returns true at once, and a terminal row returns true only if its
     * modification day has not ended yet. Unlike queryExpressCards, it applies no thirty-day,
     * phone, account or agent-sign window.
     */
    public static boolean hasShownKd100Express(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbUris.ServerExpressUris.uri,
                    new String[]{"_id", "logsiticsStatus", "logisticsGmtModified"},
                    "(fromCp =? AND canShow =? AND isDeleted!=?)",
                    new String[]{"KD-100", "1", "1"},
                    "datetime(logisticsGmtModified) DESC");
            int count = cursor != null ? cursor.getCount() : 0;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String statusStr = cursor.getString(cursor.getColumnIndex("logsiticsStatus"));
                long lastModifyTime = DateUtil.parseDateTime(cursor.getString(cursor.getColumnIndex("logisticsGmtModified")));
                if (isFailedStatus(statusStr)) {
                    Date lastDate = new Date(lastModifyTime);
                    String time = "23:59:59";
                    long lastDateTime = DateUtil.mergeDateAndTime(lastDate, DateUtil.parseTime(time));
                    long now = System.currentTimeMillis();
                    if (lastDateTime > now) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w("ExpressUtil", "hasShownKd100Express:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Applies the same test as hasShownKd100Express to rows from every source.
     */
    public static boolean hasShownExpressInfo(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbUris.ServerExpressUris.uri,
                    new String[]{"_id", "logsiticsStatus", "logisticsGmtModified"},
                    "(canShow =? AND isDeleted!=?)",
                    new String[]{"1", "1"},
                    "datetime(logisticsGmtModified) DESC");
            int count = cursor != null ? cursor.getCount() : 0;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String statusStr = cursor.getString(cursor.getColumnIndex("logsiticsStatus"));
                long lastModifyTime = DateUtil.parseDateTime(cursor.getString(cursor.getColumnIndex("logisticsGmtModified")));
                if (isFailedStatus(statusStr)) {
                    Date lastDate = new Date(lastModifyTime);
                    String time = "23:59:59";
                    long lastDateTime = DateUtil.mergeDateAndTime(lastDate, DateUtil.parseTime(time));
                    long now = System.currentTimeMillis();
                    if (lastDateTime > now) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w("ExpressUtil", "hasShownExpressInfo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static String getThirtyDaysAgo() {
        // Thirty days is 2,592,000,000 ms, which is above Integer.MAX_VALUE. The leading 1000L
        // keeps the product in long arithmetic.
        return DateUtil.formatDate(System.currentTimeMillis() - 1000L * 24 * 3600 * 30);
    }

    /**
     * Reads every phone value from the express phone table. If reading fails partway, the numbers
     * collected so far are still returned.
     */
    public static List<String> getBoundPhoneNumbers(ContentResolver resolver) {
        List<String> boundNumbers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(DbUris.ExpressPhoneUris.uri,
                    new String[]{"phone"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(0);
                boundNumbers.add(phone);
            }
        } catch (Exception e) {
            Log.w("ExpressUtil", "getPhoneBindInDb:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return boundNumbers;
    }

    public static Intent buildExpressMoreIntent() {
        // Unlike buildExpressIntent, the target package here is a fixed name rather than the
        // caller's package.
        Intent intent = new Intent("com.meizu.assistant.action.EXPRESS_MORE");
        intent.setPackage("com.meizu.assistant");
        return intent;
    }

}
