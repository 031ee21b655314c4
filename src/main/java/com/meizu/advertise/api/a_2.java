package com.meizu.advertise.api;

import android.content.Context;

import java.util.List;

/**
 * Short names of AdData as the app uses them (getTitle a(), getMzid b(), … getDownloadProgress
 * v(); add/removeDataChangedListener a(b)/b(b)). The plug-in's ads (PluginAdData) are of this type.
 */
public interface a_2 extends AdData {
    default String a() {
        return getTitle();
    }

    default String b() {
        return getMzid();
    }

    default List<String> c() {
        return getDesc();
    }

    default List<String> d() {
        return getIcon();
    }

    default List<String> e() {
        return getImage();
    }

    default String f() {
        return getLabel();
    }

    default int g() {
        return getIconWidth();
    }

    default int h() {
        return getIconHeight();
    }

    default int i() {
        return getImageWidth();
    }

    default int j() {
        return getImageHeight();
    }

    default int k() {
        return getStyleType();
    }

    default boolean l() {
        return isClosable();
    }

    default void a(Context context) {
        onAdClick(context);
    }

    default void b(Context context) {
        onButtonClick(context);
    }

    default void m() {
        onExposed();
    }

    default void n() {
        onClose();
    }

    default String o() {
        return getDownloadPackageName();
    }

    default boolean s() {
        return isDownloadStyle();
    }

    default String t() {
        return getAppName();
    }

    default com.meizu.advertise.api.j.a_2 u() {
        return com.meizu.advertise.api.j.a_2.valueOf(getStatus().name());
    }

    default int v() {
        return getDownloadProgress();
    }

    default void a(b listener) {
        addDataChangedListener(listener);
    }

    default void b(b listener) {
        removeDataChangedListener(listener);
    }
}
