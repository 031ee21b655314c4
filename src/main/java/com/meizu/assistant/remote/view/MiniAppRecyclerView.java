/*
 * Shows a five-column grid of icons inside a RemoteViews-hosted layout, where the host drives it
 * only through three remotable methods that forward an Intent or an app name to one adapter
 * created at construction. The adapter is attached to the list only once, after it first reports
 * item layouts.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.adapter.MiniAppAdapter;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

/**
 * MiniAppRecyclerView
 * <p/>
 * 负责图标条展示的RecyclerView
 *
 */
@RemoteViews.RemoteView
public class MiniAppRecyclerView extends MzRecyclerView {
    private MiniAppAdapter adapter;
    /**
     * Set once the adapter is attached, so later data updates reuse it instead of calling
     * setAdapter again.
     */
    private boolean adapterAttached;

    public MiniAppRecyclerView(Context context) {
        super(context, null);
        initLayout(context);
    }

    public MiniAppRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniAppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setLayoutManager(new GridLayoutManager(context, 5));
        adapter = new MiniAppAdapter(context);
    }

    @RemotableViewMethod
    @Keep
    public void setXmlResourceId(Intent intent) {
        adapter.loadIntentExtras(intent);
    }

    @RemotableViewMethod
    @Keep
    public void setRemoteAdapterData(Intent intent) {
        adapter.setRemoteItems(intent);
        // Before attaching, data without item layouts is stored in the adapter but not shown.
        if (!adapterAttached) {
            if (adapter.hasItemLayouts()) {
                adapterAttached = true;
                setAdapter(adapter);
            }
        }
    }

    @RemotableViewMethod
    @Keep
    public void deleteApp(String appName) {
        adapter.removeRecentItem(appName);
    }

}
