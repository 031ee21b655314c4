/*
 * Defines the host-side view of one ad's data and, in PluginAdData, implements it by forwarding
 * each AdData method by reflection to an object of the plugin's own AdData class, looked up
 * through the class loader that AdManager.getClassLoader returns. wrap turns a plugin object into
 * a PluginAdData, and unwrap gives that object back, so data can pass between host callers and
 * plugin calls. Each forwarded call catches any exception and hands it to
 * AdManager.handleException. Where the method has a result, it then returns a neutral value: null
 * for strings, an empty list for lists, 0 for numbers, false for flags and DEFAULT for the
 * download status. Data-change listeners reach the plugin as dynamic proxies kept in two static
 * maps shared by all instances: one holds the proxy for each listener and one counts its live
 * registrations.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.reflection.Reflect;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface AdData {

    /**
     * 标题
     */
    String getTitle();

    /**
     * mzId
     */
    String getMzid();

    /**
     * 描述
     */
    List<String> getDesc();

    /**
     * 图标
     */
    List<String> getIcon();

    /**
     * 图片
     */
    List<String> getImage();

    /**
     * 标签
     */
    String getLabel();

    /**
     * 图标宽
     */
    int getIconWidth();

    /**
     * 图标高
     */
    int getIconHeight();

    /**
     * 图片宽
     */
    int getImageWidth();

    /**
     * 图片高
     */
    int getImageHeight();

    /**
     * 获取样式类型
     */
    int getStyleType();

    /**
     * 是否可关闭
     */
    boolean isClosable();

    /**
     * 点击通知
     */
    @Deprecated
    void onAdClick(Context context);

    /**
     * 按钮点击通知
     */
    @Deprecated
    void onButtonClick(Context context);

    /**
     * 展示通知
     */
    @Deprecated
    void onExposed();

    /**
     * 关闭通知
     */
    @Deprecated
    void onClose();

    /**
     * 下载的包名
     */
    String getDownloadPackageName();

    /**
     * 开始下载
     */
    @Deprecated
    void onDownloadStart();

    /**
     * 下载完成
     */
    @Deprecated
    void onDownloadComplete();

    /**
     * app安装完成
     */
    @Deprecated
    void onInstalledComplete();

    /**
     * 是否为下载样式
     */
    boolean isDownloadStyle();

    String getAppName();

    AdStatus.DownloadStatus getStatus();

    int getDownloadProgress();

    /**
     * Registrations are counted per listener across all ads, so each add should be matched by one
     * remove of the same listener.
     */
    void addDataChangedListener(DataChangedListener listener);

    void removeDataChangedListener(DataChangedListener listener);

    class PluginAdData implements AdData {
        /**
         * The plugin-side AdData object that every call is forwarded to; it is set only in the
         * constructor.
         */
        private Object pluginObject;
        /**
         * Maps each host listener to the single proxy handed to the plugin, shared across all
         * PluginAdData instances so that a remove on any ad passes the very object the add passed;
         * a new proxy would not be equal to the old one, since ListenerHandler proxies compare
         * equal only to themselves.
         */
        private static Map<DataChangedListener, Object> listenerProxies = new HashMap<>();
        /**
         * Number of successful adds per listener that are not yet removed. The proxy mapping is
         * kept while this is above zero.
         */
        private static Map<DataChangedListener, Integer> listenerCounts = new HashMap<>();

        /**
         * Private, so instances come only from wrap, which never passes null.
         */
        private PluginAdData(Object pluginObject) {
            this.pluginObject = pluginObject;
        }

        /**
         * Looks the plugin's AdData class up by name in the caller-supplied class loader, and
         * throws instead of reporting through AdManager as the instance methods do.
         */
        public static Class getDataClass(ClassLoader classLoader) throws Exception {
            return Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.data.AdData").getHandledClass();
        }

        public Object getRawData() {
            return pluginObject;
        }

        /**
         * Reverses wrap: null gives null, and any other value is cast to PluginAdData without a
         * check, so it must be an instance made by wrap.
         */
        public static Object unwrap(AdData adData) {
            if (adData == null) {
                return null;
            }
            return ((PluginAdData) adData).getRawData();
        }

        /**
         * Returns null rather than a wrapper for a null plugin object, so callers must check the
         * result before use.
         */
        public static PluginAdData wrap(Object data) {
            if (data == null) return null;
            return new PluginAdData(data);
        }

        /**
         * Like every getter below, this calls Reflect.getClassHandle on each call, invokes the
         * same-named no-argument method on pluginObject and casts the result. A missing method, a
         * result of the wrong type or an exception thrown inside the plugin all end in the catch
         * and the null fallback.
         */
        @Override
        public String getTitle() {
            if (pluginObject == null) return null;
            try {
                return (String) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getTitle").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public String getMzid() {
            if (pluginObject == null) return null;
            try {
                return (String) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getMzid").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Override
        public List<String> getDesc() {
            // Both the missing-object path and the failure path return Collections.emptyList(),
            // which cannot be modified; a successful call returns whatever list object the plugin
            // method gives. The cast is unchecked, so element types are only checked when elements
            // are read as String.
            if (pluginObject == null) return Collections.emptyList();
            try {
                return (List<String>) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getDesc").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return Collections.emptyList();
        }

        @Override
        public List<String> getIcon() {
            if (pluginObject == null) return Collections.emptyList();
            try {
                return (List<String>) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getIcon").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return Collections.emptyList();
        }

        @Override
        public List<String> getImage() {
            if (pluginObject == null) return Collections.emptyList();
            try {
                return (List<String>) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getImage").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return Collections.emptyList();
        }

        @Override
        public String getLabel() {
            if (pluginObject == null) return null;
            try {
                return (String) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getLabel").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        /**
         * The (int) cast unboxes the Integer the reflective call returns, and a null result throws
         * NullPointerException inside the try, so it also yields 0. For example, a plugin width of
         * 0, a failed call and a missing plugin object all give 0 and cannot be told apart.
         */
        @Override
        public int getIconWidth() {
            if (pluginObject == null) return 0;
            try {
                return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getIconWidth").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getIconHeight() {
            if (pluginObject == null) return 0;
            try {
                return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getIconHeight").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getImageWidth() {
            if (pluginObject == null) return 0;
            try {
                return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getImageWidth").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getImageHeight() {
            if (pluginObject == null) return 0;
            try {
                return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getImageHeight").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public int getStyleType() {
            if (pluginObject == null) return 0;
            try {
                return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getStyleType").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        @Override
        public boolean isClosable() {
            // A failed read reports false, so an ad whose flag cannot be read is treated as not
            // closable.
            if (pluginObject == null) return false;
            try {
                return (boolean) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("isClosable").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        /**
         * Unlike the forwards that take no arguments, this first builds a plugin context from the
         * caller's Context with AdManager.newPluginContext and looks up onAdClick by its Context
         * parameter, so the plugin receives that context rather than the one passed in.
         * onButtonClick below works the same way.
         */
        @Deprecated
        @Override
        public void onAdClick(Context context) {
            if (pluginObject == null) return;
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Context pluginContext = AdManager.newPluginContext(context);
                Reflect.getClassHandle(classLoader,
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onAdClick", Context.class).invoke(pluginObject, pluginContext);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Deprecated
        @Override
        public void onButtonClick(Context context) {
            if (pluginObject == null) return;
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Context pluginContext = AdManager.newPluginContext(context);
                Reflect.getClassHandle(classLoader,
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onButtonClick", Context.class).invoke(pluginObject, pluginContext);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        /**
         * Void notifications like this one have no fallback value: a failure is only reported
         * through AdManager.handleException, and the caller is not told.
         */
        @Deprecated
        @Override
        public void onExposed() {
            if (pluginObject == null) return;
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onExposed").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Deprecated
        @Override
        public void onClose() {
            if (pluginObject == null) return;
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onClose").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public String getDownloadPackageName() {
            if (pluginObject == null) return null;
            try {
                return (String) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getDownloadPackageName").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        @Deprecated
        @Override
        public void onDownloadStart() {
            if (pluginObject == null) return;
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onDownloadStart").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Deprecated
        @Override
        public void onDownloadComplete() {
            if (pluginObject == null) return;
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onDownloadComplete").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Deprecated
        @Override
        public void onInstalledComplete() {
            if (pluginObject == null) return;
            try {
                Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("onInstalledComplete").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }

        @Override
        public boolean isDownloadStyle() {
            if (pluginObject == null) return false;
            try {
                return (boolean) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("isDownloadStyle").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return false;
        }

        @Override
        public String getAppName() {
            if (pluginObject == null) return null;
            try {
                return (String) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getAppName").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return null;
        }

        /**
         * The plugin result is read only as a plain Enum and matched to AdStatus.DownloadStatus by
         * constant name, not cast.
         */
        @Override
        public AdStatus.DownloadStatus getStatus() {
            if (pluginObject == null) return AdStatus.DownloadStatus.DEFAULT;
            try {
                Enum status = (Enum) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getStatus").invoke(pluginObject);
                // A name that AdStatus.DownloadStatus also has maps to that constant. A name the
                // host enum lacks makes valueOf throw IllegalArgumentException, so the method
                // returns DEFAULT; a null status ends the same way through a NullPointerException.
                return AdStatus.DownloadStatus.valueOf(status.name());
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return AdStatus.DownloadStatus.DEFAULT;
        }

        @Override
        public int getDownloadProgress() {
            if (pluginObject == null) return 0;
            try {
                return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                        "com.meizu.advertise.plugin.data.AdData").getMethod("getDownloadProgress").invoke(pluginObject);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
            return 0;
        }

        /**
         * Reuses the listener's stored proxy, or builds one with ListenerHandler.createProxy and
         * stores it before the plugin call. It then registers the proxy on this ad through the
         * plugin's addDataChangedListener, whose parameter type is the plugin listener interface.
         * The count rises only after that call returns, so it tracks accepted registrations.
         * Example: adding listener L to ads A and B leaves one proxy for L and a count of 2;
         * adding L twice to A also gives 2 and needs two removes.
         */
        @Override
        public void addDataChangedListener(DataChangedListener listener) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                Object proxy = listenerProxies.get(listener);
                if (proxy == null) {
                    proxy = DataChangedListener.ListenerHandler.createProxy(classLoader, listener);
                    listenerProxies.put(listener, proxy);
                }
                Class listenerClass = DataChangedListener.ListenerHandler.getListenerClass(classLoader);
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.data.AdData")
                        .getMethod("addDataChangedListener", listenerClass)
                        .invoke(pluginObject, proxy);
                // A missing count means this is the first accepted add for the listener.
                Integer count = listenerCounts.get(listener);
                listenerCounts.put(listener, count == null ? 1 : count + 1);
            } catch (Exception e) {
                // On failure an unused mapping is dropped, so the next add builds a fresh proxy.
                if (!listenerCounts.containsKey(listener)) listenerProxies.remove(listener);
                AdManager.handleException(e);
            }
        }

        /**
         * Does nothing, not even a plugin call, when the listener has no stored proxy; this covers
         * listeners never added and those whose last registration was already released. Otherwise
         * it passes the stored proxy to the plugin's removeDataChangedListener and then releases
         * one count.
         */
        @Override
        public void removeDataChangedListener(DataChangedListener listener) {
            try {
                Object proxy = listenerProxies.get(listener);
                if (proxy == null) return;
                ClassLoader classLoader = AdManager.getClassLoader();
                Class listenerClass = DataChangedListener.ListenerHandler.getListenerClass(classLoader);
                Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.data.AdData")
                        .getMethod("removeDataChangedListener", listenerClass)
                        .invoke(pluginObject, proxy);
                // The mapping is dropped only after the plugin has removed the proxy from the
                // last ad using it. A failed remove counts as a removal too.
                releaseProxy(listener);
            } catch (Exception e) {
                releaseProxy(listener);
                AdManager.handleException(e);
            }
        }

        /**
         * Lowers the listener's count by one. At a count of one, or with no count at all, it
         * deletes both the count and the proxy, so the next add starts over with a new proxy.
         * Example: L registered on ads A and B has count 2; removing it from A leaves 1 and keeps
         * the proxy, and removing it from B then drops both entries.
         */
        private static void releaseProxy(DataChangedListener listener) {
            Integer count = listenerCounts.get(listener);
            if (count != null && count > 1) {
                listenerCounts.put(listener, count - 1);
            } else {
                listenerCounts.remove(listener);
                listenerProxies.remove(listener);
            }
        }
    }
}
