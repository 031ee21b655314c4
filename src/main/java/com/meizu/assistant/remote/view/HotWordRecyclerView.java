/*
 * RemoteViews-capable recycler view that shows hot search words in a two-column grid through a
 * HotSearchAdapter. It is configured by Intents delivered to its remotable methods. The adapter is
 * attached once, on the first setRemoteAdapter call made after item layouts are known.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.adapter.HotSearchAdapter;

import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

@RemoteViews.RemoteView public class HotWordRecyclerView extends MzRecyclerView {
  private Context           context;
  private HotSearchAdapter adapter;
  private GridLayoutManager layoutManager;
  private boolean           adapterAttached;

  public HotWordRecyclerView(Context context) {
    super(context, null);
  }

  public HotWordRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HotWordRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void initView() {
    layoutManager = new GridLayoutManager(context, 2);
    setLayoutManager(layoutManager);
    setItemAnimator(null);
    adapter = new HotSearchAdapter(context);
  }

  @SuppressWarnings("unused") @Keep @RemotableViewMethod
  public void setXmlResourceId(Intent intent) {
    // Hands layout extras to the adapter; hasItemLayouts is checked against these in
    // setRemoteAdapter.
    adapter.loadIntentExtras(intent);
  }

  @SuppressWarnings("unused") @Keep @RemotableViewMethod
  public void setRemoteAdapter(Intent intent) {
    adapter.setHotWords(intent);
    // adapterAttached keeps later data updates from calling setAdapter again, so repeated updates
    // reuse the same attached adapter.
    if (!adapterAttached && adapter.hasItemLayouts()) {
      adapterAttached = true;
      setAdapter(adapter);
    }
  }

}
