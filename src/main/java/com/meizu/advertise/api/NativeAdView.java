/*
 * Provides a feed ad container that passes its clickable-area setup, listener and window callbacks
 * to a plugin view. Unlike the sibling views, the plugin object is held through the NativeAdView2
 * interface, built by NativeAdView2.ReflectNativeAdView.create, so forwarding uses plain interface
 * calls rather than reflective lookups. If creation throws, the stack trace is printed, pluginView
 * stays null, and every forwarded call becomes a no-op.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 *
 * 信息流广告载体
 */
public class NativeAdView extends FrameLayout implements NativeAdView2 {

    /**
     * Null when creation failed. Each override checks it before forwarding.
     */
    private NativeAdView2 pluginView;

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createPluginView();
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPluginView();
    }

    private void createPluginView() {
        try {
            // getContext() is valid here because super has already run in both constructors.
            pluginView = NativeAdView2.ReflectNativeAdView.create(AdManager.newPluginContext(getContext()), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置除了创意的其他可点击区域
     */
    @Override
    public void setOtherClickableViews(@NonNull View ...otherClickableViews) {
        if (pluginView != null) {
            // The varargs arrive as a View[] and are passed on as that same array.
            pluginView.setOtherClickableViews(otherClickableViews);
            return;
        }
    }

    /**
     * 设置功能按钮
     */
    @Override
    public void setFunctionViews(@NonNull View ...functionViews) {
        if (pluginView != null) {
            pluginView.setFunctionViews(functionViews);
            return;
        }
    }

    @Override
    public void setCloseView(@NonNull View closeView) {
        if (pluginView != null) {
            pluginView.setCloseView(closeView);
            return;
        }
    }

    public void setLabelView(@NonNull View labelView) {

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pluginView != null) {
            pluginView.onAttachedToWindow();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginView != null) {
            pluginView.onDetachedFromWindow();
        }
    }

    @Override
    public void setAdListener(AdListener2 adListener2) {
        if(pluginView != null){
            // A null listener is forwarded unchanged. What it means is up to the plugin
            // implementation.
            pluginView.setAdListener(adListener2);
        }
    }
}
