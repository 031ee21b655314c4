package com.meizu.assistant.tools;

import android.os.Build;
import android.telephony.SmsMessage;
import android.util.Log;

public class MessageUtils {
    private static final String[] SPECIAL_CHARS =
            new String[] {"\u0000" /*NULL CHAR*/, "\f" /*FORM FEED*/};

    public static String normalizeControlChars(String str) {
        String result = str;
        for (int i = 0; i < SPECIAL_CHARS.length; i++) {
            if (str.contains(SPECIAL_CHARS[i])
                    && (SPECIAL_CHARS[i] == "\u0000")) {
                result = result.replace(SPECIAL_CHARS[i], "");
            } else if(str.contains(SPECIAL_CHARS[i])
                    && (SPECIAL_CHARS[i] == "\f")) {
                result = result.replace(SPECIAL_CHARS[i], "\n");
            }

        }
        return result;
    }

    public static String getMessageBody(SmsMessage[] msgs) {
        SmsMessage sms = msgs[0];
        int msgCount = msgs.length;
        String body = null;
        // Body should only be decoded if this is not a multipart message
        if (msgCount == 1) {
            body = sms.getDisplayMessageBody();
            if (body != null) {
                body = normalizeControlChars(body);
            }
        } else {
            // Create shared message body for all subsequent sms message pdu.
            StringBuilder multipartSms = new StringBuilder();
            for (int i = 0; i < msgCount; i++) {
                sms = msgs[i];
                if (ReflectUtils.getFieldValue(SmsMessage.class, sms,
                        "mWrappedSmsMessage") != null) {
                    multipartSms.append(sms.getDisplayMessageBody());
                }
            }
            body = multipartSms.toString();
            if (body != null) {
                body = normalizeControlChars(body);
            }
        }
        return body;
    }

    public static int getSubId(SmsMessage msg) {
        long subId = 0;
        try {
            if (Build.VERSION.SDK_INT > 21) {
                subId = (Integer) ReflectUtils.invokeMethod(msg, "getSubId");
            } else {
                subId = (Long) ReflectUtils.invokeMethod(msg, "getSubId");
            }
        } catch (NoSuchMethodException e) {
            Log.w("MessageUtils", "getSubIdFromSms:" + e.getMessage());
        }
        return (int) subId;
    }

    public static int getSlotIdFromSms(SmsMessage msg) {
        int slotId = 0;
        try {
            slotId = PhoneUtils.getSlotIndex(getSubId(msg));
        } catch (Exception e) {
            Log.w("MessageUtils", "getSlotIdFromMmsIntent:" + e.getMessage());
        }
        return slotId;
    }
}
