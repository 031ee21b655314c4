/*
 * Formats a byte count for display as a two-element array of number string and unit string,
 * stepping up units by 1024 and choosing decimals by unit.
 */
package com.meizu.assistant.ui.util;

import android.content.Context;

import com.meizu.assistant.R;

import java.util.Locale;

public class TrafficSizeFormatter {

    /**
     * 其中：0:size数量字符串和1:单位字符串
     */
    public static String[] formatByteSize(Context mContext, long byteValue) {
        Context context = mContext.getApplicationContext();
        String[] splitStrings = new String[2];
        // Zero or negative counts show as "0" with the kilobyte unit, not bytes.
        if (byteValue <= 0) {
            splitStrings[0] = "0";
            splitStrings[1] = context.getString(R.string.traffic_kilobyteShort);
            return splitStrings;
        }

        int i = 0;
        float number = 1.0f * byteValue;
        String value = context.getString(R.string.traffic_byteShort);

        // Each step divides by 1024 and moves up one unit while the value still exceeds 900, up to
        // petabytes; i counts the steps. Example: 1,500,000 bytes becomes 1464.8 KB and then 1.43
        // MB, with i = 2.
        if (number > 900) {
            value = context.getString(R.string.traffic_kilobyteShort);
            number = number / 1024;
            i++;
        }
        if (number > 900) {
            value = context.getString(R.string.traffic_megabyteShort);
            number = number / 1024;
            i++;
        }
        if (number > 900) {
            value = context.getString(R.string.traffic_gigabyteShort);
            number = number / 1024;
            i++;
        }
        if (number > 900) {
            value = context.getString(R.string.traffic_terabyte);
            number = number / 1024;
            i++;
        }
        if (number > 900) {
            value = context.getString(R.string.traffic_petabyte);
            number = number / 1024;
            i++;
        }
        String sizeAsString;
        // Bytes and kilobytes are rounded to whole numbers; 950 bytes becomes 0.93 KB and shows as
        // "1".
        if (i < 2) {
            sizeAsString = String.valueOf(Math.round(number));
        } else if (2 == i) {
            //2 == i表示size单位为兆
            if (number < 100) {
                // Megabytes under 100 get one decimal with a trailing ".0" dropped: 1.43 MB gives
                // "1.4", 5.0 MB gives "5".
                sizeAsString = String.format(Locale.getDefault(), "%.1f", number);
                if (sizeAsString.endsWith(".0")) {
                    if (sizeAsString.length() >= 3) {
                        sizeAsString = sizeAsString.substring(0, sizeAsString.length() - 2);
                    }
                }
            } else {
                sizeAsString = String.valueOf(Math.round(number));
            }
        } else {
            // Gigabytes and above get two decimals, then a trailing zero is cut and ".0" removed.
            // Example: 2 GB gives "2.00", then "2.0", then "2"; 1.5 GB gives "1.50", then "1.5".
            sizeAsString = String.format(Locale.getDefault(), "%.2f", number);
            if (sizeAsString.endsWith("0")) {
                if (sizeAsString.length() > 3) {
                    sizeAsString = sizeAsString.substring(0, sizeAsString.length() - 1).replace(".0", "");
                }
            }
        }
        splitStrings[0] = sizeAsString;
        splitStrings[1] = value;
        return splitStrings;
    }
}
