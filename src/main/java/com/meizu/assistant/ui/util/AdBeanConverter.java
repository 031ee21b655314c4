/*
 * Converts an advertising SDK AdData into the app's AdBean. It copies the title, app name,
 * download package, download-style flag, style type, label, image and icon lists, status ordinal
 * and download progress.
 */
package com.meizu.assistant.ui.util;

import com.meizu.advertise.api.AdData;
import com.meizu.assistant.remote.data.AdBean;

import java.util.List;

public final class AdBeanConverter {
    /**
     * Returns null for null input. The AdBean receives the raw lists from getImage() and getIcon(), not the
     * joined strings. Status is stored as the enum ordinal, so reordering that enum changes the
     * stored value.
     */
    public static AdBean toAdBean(AdData adData, String type) {
        if (adData == null) {
            return null;
        }
        String title = adData.getTitle();
        String content = joinStrings(adData.getDesc());
        String icon = joinStrings(adData.getIcon());
        int iconRatioWidth = adData.getIconWidth();
        int iconRatioHeight = adData.getIconHeight();
        String image = joinStrings(adData.getImage());
        int imageRatioWidth = adData.getImageWidth();
        int imageRatioHeight = adData.getImageHeight();
        String label = adData.getLabel();
        String appName = adData.getAppName();
        String packageName = adData.getDownloadPackageName();
        // The SDK style type is passed to the bean as its placeholder id.
        int placeholderId = adData.getStyleType();
        boolean isClosable = adData.isClosable();
        boolean isApp = adData.isDownloadStyle();
        int status = adData.getStatus().ordinal();
        // Download progress fills the bean's download-status argument.
        int downloadStatus = adData.getDownloadProgress();
        return new AdBean(type, title, appName, packageName, isApp, placeholderId,
                label, adData.getImage(), adData.getIcon(), status, downloadStatus);
    }

    /**
     * Joins items with a comma and a space, with no trailing separator. For example, ["a", "b",
     * "c"] gives "a, b, c", and an empty list gives an empty string.
     */
    private static String joinStrings(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() -1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
