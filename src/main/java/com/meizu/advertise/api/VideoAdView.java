/*
 * Hosts a plugin-side video ad view inside this FrameLayout. The constructor builds the plugin's
 * VideoAdView by reflection, handing it a plugin context and this layout as its parent, and each
 * later method forwards to it by method name. If construction fails, pluginView stays null and
 * each method falls back: padding is applied to this layout, lifecycle forwards are skipped, and
 * getters return 0 or a wrapper around null. Errors are passed to AdManager.handleException rather
 * than thrown.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.config.IconConfig;
import com.meizu.advertise.config.ImageConfig;
import com.meizu.advertise.config.LabelConfig;
import com.meizu.advertise.config.TitleConfig;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflection.Reflect;

public class VideoAdView extends FrameLayout {
    /**
     * The plugin view object, or null when construction failed; only initPluginView assigns it,
     * and only the constructor calls that.
     */
    private Object pluginView;

    public VideoAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPluginView(context);
    }

    private void initPluginView(Context context) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(context);
            // Needs a (Context, ViewGroup) constructor on the plugin class; a missing constructor
            // or an exception inside it leaves pluginView null.
            this.pluginView = Reflect.getClassHandle(classLoader, "com.meizu.advertise.plugin.views.VideoAdView")
                    .getConstructor(Context.class, ViewGroup.class).newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * With a plugin view, the padding goes to the plugin view instead, and this layout's own
     * padding stays unchanged. Only when there is no plugin view, or forwarding throws, does super
     * apply it here.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (pluginView == null) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView")
                    .getMethod("setPadding", int.class, int.class, int.class, int.class)
                    .invoke(pluginView, left, top, right, bottom);
        } catch (Exception e) {
            AdManager.handleException(e);
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs before the forward here and in onDetachedFromWindow, so the host view's own
        // attach and detach handling never depends on the plugin call succeeding.
        super.onAttachedToWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView").getMethod("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView == null) return;
        try {
            Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView").getMethod("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Returns 0 when the plugin reports 0, and also when there is no plugin view or the call
     * fails, including a null result whose unboxing throws.
     */
    public int getStyleType() {
        if (pluginView == null) return 0;
        try {
            return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView").getMethod("getStyleType").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    public int getInteractionType() {
        if (pluginView == null) return 0;
        try {
            return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView").getMethod("getInteractionType").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Always returns a wrapper, never null; with no plugin view or a failed call it wraps null.
     * The icon, image and label getters below follow the same pattern.
     */
    @Deprecated
    public TitleConfig getTitleConfig() {
        if (pluginView == null) return new TitleConfig.TitleConfigWrapper(null);
        Object rawTitleConfig = null;
        try {
            rawTitleConfig = Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView")
                    .getMethod("getTitleConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new TitleConfig.TitleConfigWrapper(rawTitleConfig);
    }

    @Deprecated
    public IconConfig getIconConfig() {
        if (pluginView == null) return new IconConfig.IconConfigWrapper(null);
        Object rawIconConfig = null;
        try {
            rawIconConfig = Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView")
                    .getMethod("getIconConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new IconConfig.IconConfigWrapper(rawIconConfig);
    }

    @Deprecated
    public ImageConfig getImageConfig() {
        if (pluginView == null) return new ImageConfig.ImageConfigWrapper(null);
        Object rawImageConfig = null;
        try {
            rawImageConfig = Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView")
                    .getMethod("getImageConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ImageConfig.ImageConfigWrapper(rawImageConfig);
    }

    @Deprecated
    public LabelConfig getLabelConfig() {
        if (pluginView == null) return new LabelConfig.LabelConfigWrapper(null);
        Object rawLabelConfig = null;
        try {
            rawLabelConfig = Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView")
                    .getMethod("getLabelConfig").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new LabelConfig.LabelConfigWrapper(rawLabelConfig);
    }

    /**
     * Logs every call, even without a plugin view, and returns 0 on the same fallback paths as the
     * other int getters.
     */
    public int getCurrentPosition() {
        AdLog.log("com.meizu.advertise.api.VideoAdView.getCurrentPosition");
        if (pluginView == null) return 0;
        try {
            return (int) Reflect.getClassHandle(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.VideoAdView").getMethod("getCurrentPosition").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }
}
