/*
 * Converts "#..." or "rgb(r, g, b)" text into an ARGB int. It returns 0 for any other form and for
 * any parse failure, which is logged.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.graphics.Color;

public class ColorUtil{

    public static int parseColor(String str) {
        int parseColor = 0;
        try {
            if (str.trim().startsWith("#")) {
                parseColor = Color.parseColor(str);
            } else if (str.trim().startsWith("rgb") || str.trim().startsWith("RGB")) {
                // For "rgb(255, 0, 10)", the text inside the parentheses is split into three
                // trimmed parts, giving Color.rgb(255, 0, 10). Parts after the third are ignored,
                // so an "rgba(...)" alpha is dropped. A null input is caught and yields 0.
                str = str.substring(str.indexOf('(') + 1, str.lastIndexOf(')'));
                String[] rgbs = str.split(",");
                parseColor = Color.rgb(Integer.parseInt(rgbs[0].trim()), Integer.parseInt(rgbs[1].trim()), Integer.parseInt(rgbs[2].trim()));
            }
        } catch (Exception e) {
            Logger.error("ColorUtil", e.toString());
        }

        return parseColor;
    }
}
