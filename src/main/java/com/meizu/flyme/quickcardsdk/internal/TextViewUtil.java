/*
 * Fills card text views from server strings that may carry markup. "<\\>" separates a top part
 * from a bottom part. Within a part, "\\>" splits an optional "<\\color:name" prefix from the
 * shown text, as in "<\\color:blue\\>Hi<\\>Bye". Strings without the separator are shown as plain
 * text over up to two lines.
 */
package com.meizu.flyme.quickcardsdk.internal;

import android.view.View;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;

public class TextViewUtil {

    public static void setDescriptions(TextView descTextTop, TextView descTextBottom, String descStr) {
        // Each call starts from one line and both views visible, so state left by an earlier call
        // does not carry over.
        descTextTop.setMaxLines(1);
        descTextBottom.setMaxLines(1);
        descTextTop.setVisibility(View.VISIBLE);
        descTextBottom.setVisibility(View.VISIBLE);
        if (StringUtils2.isEmpty(descStr)) {
            descTextTop.setText("");
            descTextTop.setVisibility(View.GONE);
            descTextBottom.setVisibility(View.GONE);
            return;
        }

        if (!descStr.contains("<\\\\>")) {
            setTwoLineDescription(descTextTop, descTextBottom, descStr);
            return;
        }
        // Literal backslash-n and backslash-r sequences are removed before splitting, so they
        // never show in the marked-up parts.
        descStr = descStr.replace("\\\\n", "");
        descStr = descStr.replace("\\\\r", "");

        String[] descArray = descStr.split("<\\\\\\\\>");
        // An empty first part hides only the top view; the bottom view is left visible with its
        // current text.
        if (StringUtils2.isEmpty(descArray[0].trim())) {
            descTextTop.setVisibility(View.GONE);
            return;
        }
        setSegment(descTextTop, descArray[0].split("\\\\\\\\>"));

        // With no usable second part, the top view takes up to two lines and the bottom is hidden.
        // Otherwise each view gets one line.
        if (descArray.length == 1) {
            descTextTop.setMaxLines(2);
            descTextBottom.setVisibility(View.GONE);
        } else {
            if (StringUtils2.isEmpty(descArray[1].trim())) {
                descTextTop.setMaxLines(2);
                descTextBottom.setVisibility(View.GONE);
            } else {
                descTextBottom.setVisibility(View.VISIBLE);
                descTextTop.setMaxLines(1);
                setSegment(descTextBottom, descArray[1].split("\\\\\\\\>"));
            }
        }
    }

    public static void setColoredText(TextView titleTextBottom, String titleStr) {
        if (StringUtils2.isEmpty(titleStr)) {
            titleTextBottom.setText("");
            return;
        }

        // Without the separator, the title is shown as is, with no color applied.
        if (!titleStr.contains("<\\\\>")) {
            titleTextBottom.setText(titleStr);
            return;
        }
        String[] textArray = titleStr.split("<\\\\\\\\>");
        if (StringUtils2.isEmpty(textArray[0].trim())) {
            titleTextBottom.setText("");
            return;
        }
        // Only the first part is used; anything after "<\\>" is dropped.
        setSegment(titleTextBottom, textArray[0].split("\\\\\\\\>"));
    }

    private static void setTwoLineDescription(final TextView textViewTop, final TextView textViewBottom, String text) {
        if (StringUtils2.isEmpty(text)) {
            textViewTop.setText("");
            textViewBottom.setVisibility(View.GONE);
            return;
        }

        String cleaned = text.replace("\\r", "");
        cleaned = cleaned.replace("\\\\n", "\\n");
        // The regex "\n" splits at real newline characters. For example, "A" newline "B" puts "A"
        // on top and "B" below, one line each.
        String[] textSplit = cleaned.split("\\n");
        Logger.debug("descriptions.length...", textSplit.length + "");
        Logger.debug("descriptions...", textSplit[0] + "");
        if (textSplit.length == 1 || StringUtils2.isEmpty(textSplit[1])) {
            textViewTop.setMaxLines(2);
            // The original text, trimmed, is shown here rather than the cleaned copy.
            textViewTop.setText(text.trim());
            textViewBottom.setVisibility(View.GONE);
        } else {
            textViewTop.setMaxLines(1);
            textViewTop.setText(textSplit[0].trim());
            textViewBottom.setVisibility(View.VISIBLE);
            textViewBottom.setMaxLines(1);
            textViewBottom.setText(textSplit[1].trim());
        }
    }

    private static void setSegment(TextView textView, String[] contents) {
        // A part with no "\\>" is plain text in the default grey. Otherwise "<\\color:blue" with
        // spaces removed becomes "blue", the second piece is shown, and any later pieces are
        // ignored.
        if (contents.length == 1) {
            textView.setText(contents[0]);
            textView.setTextColor(QuickCardManager.getInstance().getContext().getResources().getColor(R.color.black_40));
        } else {
            String textColor = contents[0].replace("<\\\\color:", "");
            textColor = textColor.replace(" ", "");
            Logger.debug("textColor", textColor);
            textView.setText(contents[1]);
            textView.setTextColor(parseTextColor(textColor));
        }
    }

    private static int parseTextColor(String textColor) {
        // Names match exactly and case-sensitively; anything unknown falls back to the default
        // grey.
        switch (textColor) {
            case "blue":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.blue_color);
            case "coral":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.coral_color);
            case "firebrick":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.firebrick_color);
            case "limegreen":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.limegreen_color);
            case "seagreen":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.seagreen_color);
            case "tomato":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.tomato_color);
            case "purple":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.purple_color);
            case "mintgreen":
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.mintgreen_color);
            default:
                return QuickCardManager.getInstance().getContext().getResources().getColor(R.color.black_40);
        }
    }

}
