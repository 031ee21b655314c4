package com.meizu.assistant.ui.util;

import com.meizu.advertise.api.a_2;
import com.meizu.assistant.remote.data.AdBean;

import java.util.List;

public final class AdBeanConverter {
    /**
     * Returns null for null input. The AdBean receives the raw lists from e() and d(), not the
     * joined strings. Status is stored as the enum ordinal, so reordering that enum changes the
     * stored value.
     */
    public static AdBean toAdBean(a_2 adData, String type) {
        if (adData == null) {
            return null;
        }
        String title = adData.a();
        String content = joinStrings(adData.c());
        String icon = joinStrings(adData.d());
        int iconRatioWidth = adData.g();
        int iconRatioHeight = adData.h();
        String image = joinStrings(adData.e());
        int imageRatioWidth = adData.i();
        int imageRatioHeight = adData.j();
        String label = adData.f();
        String appName = adData.t();
        String packageName = adData.o();
        int placeholderId = adData.k();
        boolean isClosable = adData.l();
        boolean isApp = adData.s();
        int status = adData.u().ordinal();
        int downloadStatus = adData.v();
        return new AdBean(type, title, appName, packageName, isApp, placeholderId,
                label, adData.e(), adData.d(), status, downloadStatus);
    }

    /**
     * Joins with ", " and adds no trailing separator: ["a", "b"] gives "a, b", and an empty list
     * gives "".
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
