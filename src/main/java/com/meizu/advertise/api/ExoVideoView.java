/*
 * Hosts a video ad whose real view lives in a plugin class loader. Each constructor first builds a
 * plugin-side ExoVideoView, passing a plugin context and this FrameLayout as its parent, and
 * stores it in pluginView. Each later call, including the attach and detach callbacks, looks up
 * the matching plugin method by name and parameter types through Reflect and invokes it on that
 * instance. When pluginView is null or a call throws, the exception goes to
 * AdManager.handleException and a fallback applies: getters return 0, config getters wrap null,
 * and setPadding pads this container itself.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.config.IconConfig;
import com.meizu.advertise.config.ImageConfig;
import com.meizu.advertise.config.LabelConfig;
import com.meizu.advertise.config.TitleConfig;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;

import java.util.Map;

public class ExoVideoView extends FrameLayout {

    /**
     * Typed as Object because its class exists only in the plugin class loader. It stays null if
     * createPluginView failed, so each method checks it before reflecting.
     */
    private Object pluginView;
    /**
     * Stored before the null check in setAdListener, so it is kept even when no plugin view
     * exists.
     */
    private PlaybackListener adListener;

    public ExoVideoView(@NonNull Context context) {
        super(context);
        createPluginView(context);
    }

    public ExoVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    /**
     * Any failure, such as a missing class or constructor, is handed to AdManager.handleException
     * instead of escaping the view constructor, and it leaves pluginView null.
     */
    private void createPluginView(Context context) {
        try {
            ClassLoader classMLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            // The plugin constructor takes (Context, ViewGroup); passing this gives the plugin
            // view this FrameLayout as its container.
            pluginView = Reflect.getClassHandle(classMLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getConstructor(Context.class, ViewGroup.class)
                    .newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Deprecated
    public ExoVideoView(@NonNull Context context, @NonNull String adId, long dataTimeout) {
        this(context);
        // setDataTimeout returns this, so the timeout is set on the plugin before load starts.
        setDataTimeout(dataTimeout).load(adId);
    }

    @Deprecated
    public ExoVideoView(@NonNull Context context, @NonNull String adId) {
        this(context);
        load(adId);
    }

    @Deprecated
    public ExoVideoView(@NonNull Context context, @NonNull String adId, @NonNull AdListener listener) {
        this(context);
    }


    @Deprecated
    public ExoVideoView(@NonNull Context context, @NonNull String adId, long dataTimeout, AdListener listener) {
        this(context);
    }

    @Deprecated
    public ExoVideoView(@NonNull Context context, @NonNull AdData adData) {
        this(context);
    }

    @Deprecated
    public ExoVideoView(@NonNull Context context, @NonNull AdData adData, @NonNull AdListener listener) {
        this(context);
    }

    /**
     * Returns this for chaining even when pluginView is null or the call fails, so a chain such as
     * setDataTimeout(t).load(id) never breaks.
     */
    public ExoVideoView setDataTimeout(long dataTimeout) {
        if (pluginView == null) return this;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("setDataTimeout", long.class)
                    .invoke(pluginView, dataTimeout);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return this;
    }

    /**
     * Returns this for chaining, like setDataTimeout.
     */
    public ExoVideoView setAdListener(@NonNull PlaybackListener listener) {
        adListener = listener;
        if (pluginView == null) return this;
        try {
            // The plugin method's parameter type comes from the plugin class loader, so the host
            // listener cannot be passed directly. It is wrapped in a proxy of that plugin-side
            // type, and the method is looked up with that type.
            Class playbackListenerClass = PlaybackListener.PlaybackListenerProxy.getPlaybackListenerClass();
            Object listenerIn = PlaybackListener.PlaybackListenerProxy.createProxy(listener);
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("setAdListener", playbackListenerClass)
                    .invoke(pluginView, listenerIn);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return this;
    }

    /**
     * Same as load(adLocalId, null), with no vendor arguments.
     */
    public ExoVideoView load(@NonNull String adLocalId) {
        return load(adLocalId, null);
    }

    public ExoVideoView load(@NonNull String adLocalId, @Nullable Map<String, String> vendorArgs) {
        // Without a plugin view, or when the call throws, notifyAdListenerOnMainThread is posted
        // instead of loading.
        if (pluginView == null) {
            notifyAdListenerOnMainThread();
            return this;
        }
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("load", String.class, Map.class)
                    .invoke(pluginView, adLocalId, vendorArgs);
        } catch (Exception e) {
            AdManager.handleException(e);
            notifyAdListenerOnMainThread();
        }
        return this;
    }

    public void setVideoURI(String sourceUri) {
        if (pluginView == null) {
            notifyAdListenerOnMainThread();
            return;
        }
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("setVideoURI", String.class)
                    .invoke(pluginView, sourceUri);
        } catch (Exception e) {
            AdManager.handleException(e);
            notifyAdListenerOnMainThread();
        }
    }

    public void bindData(String data, int position) {
        if (pluginView == null) {
            notifyAdListenerOnMainThread();
            return;
        }
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("bindData", String.class, int.class)
                    .invoke(pluginView, data, position);
        } catch (Exception e) {
            AdManager.handleException(e);
            notifyAdListenerOnMainThread();
        }
    }

    /**
     * Posts through AdManager.runOnMainThread, so adListener is read on the main thread whichever
     * thread called load, setVideoURI or bindData.
     */
    private void notifyAdListenerOnMainThread() {
        AdManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // no callback is made to the listener here
                }
            }
        });
    }

    /**
     * Padding goes to the plugin view when it exists. super.setPadding runs only when pluginView
     * is null or the reflective call throws, so this FrameLayout pads itself only in those cases.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (pluginView == null) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("setPadding", int.class, int.class, int.class, int.class)
                    .invoke(pluginView, left, top, right, bottom);
        } catch (Exception e) {
            AdManager.handleException(e);
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs first so the FrameLayout is attached before the plugin view gets its own
        // callback. The same order holds in onDetachedFromWindow.
        super.onAttachedToWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("onAttachedToWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("onDetachedFromWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public int getStyleType() {
        if (pluginView == null) return 0;
        try {
            // The Object result is cast with (int), which unboxes an Integer. If the plugin
            // returned null, the unboxing throws, the catch handles it, and 0 is returned.
            return (int)Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("getStyleType").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    public int getInteractionType() {
        if (pluginView == null) return 0;
        try {
            return (int) Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView")
                    .getMethod("getInteractionType")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    /**
     * Always returns a non-null wrapper. It wraps null when pluginView is null or the reflective
     * call throws, so callers never need a null check. The same holds for the icon, image and
     * label config getters below.
     */
    @Deprecated
    @NonNull
    public TitleConfig getTitleConfig() {
        if (pluginView == null) return new TitleConfig.TitleConfigWrapper(null);
        Object config = null;
        try {
            config = Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("getTitleConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new TitleConfig.TitleConfigWrapper(config);
    }


    @Deprecated
    @NonNull
    public IconConfig getIconConfig() {
        if (pluginView == null) return new IconConfig.IconConfigWrapper(null);
        Object config = null;
        try {
            config = Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("getIconConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new IconConfig.IconConfigWrapper(config);
    }

    @Deprecated
    @NonNull
    public ImageConfig getImageConfig() {
        if (pluginView == null) return new ImageConfig.ImageConfigWrapper(null);
        Object config = null;
        try {
            config = Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("getImageConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ImageConfig.ImageConfigWrapper(config);
    }

    @Deprecated
    @NonNull
    public LabelConfig getLabelConfig() {
        if (pluginView == null) return new LabelConfig.LabelConfigWrapper(null);
        Object config = null;
        try {
            config = Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("getLabelConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new LabelConfig.LabelConfigWrapper(config);
    }

    /**
     * 返回当前位置
     */
    public int getCurrentPosition() {
        // Logged before the null check, so the call is recorded even when no plugin view exists.
        AdLog.log("com.meizu.advertise.api.ExoVideoView.getCurrentPosition");
        if (pluginView == null) return 0;
        try {
            // Returns 0 if the plugin is missing, the call fails, or the result is not an Integer.
            return (int)Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("getCurrentPosition").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
            return 0;
        }
    }

    /**
     * 恢复播放状态
     */
    public void resume() {
        AdLog.log("com.meizu.advertise.api.ExoVideoView.resume");
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("resume").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * 暂停播放状态
     */
    public void pause() {
        AdLog.log("com.meizu.advertise.api.ExoVideoView.pause");
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("pause").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * 设置是否全屏
     * @param isShow 是否全屏
     */
    public void setFullScreen(boolean isShow) {
        // Forwards isShow to the plugin as a primitive boolean. Nothing happens when pluginView is
        // null.
        AdLog.log("com.meizu.advertise.api.ExoVideoView.setFullScreen");
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.ExoVideoView").getMethod("setFullScreen", boolean.class).invoke(pluginView, isShow);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
