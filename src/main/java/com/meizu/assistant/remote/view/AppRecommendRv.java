/*
 * Recycler view usable inside RemoteViews. Its remotable methods take Intents and a Bundle from
 * the remote side and forward them to an AppRecommendAdapter shown in a vertical linear list.
 * setXmlResourceId hands over layout extras. setRemoteAdapter supplies app data and attaches the
 * adapter the first time item layouts are available. updateAdInstallButton refreshes an ad's
 * download state.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.adapter.AppRecommendAdapter;
import com.meizu.assistant.remote.data.AdBean;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

/**
 * App推荐RecyclerView
 */
@RemoteViews.RemoteView public class AppRecommendRv extends MzRecyclerView {
  private Context           context;
  private AppRecommendAdapter adapter;
  private boolean           adapterAttached;

  public AppRecommendRv(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AppRecommendRv(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void initView() {
    setLayoutManager(new LinearLayoutManager(context));
    // No item animator, so data updates rebind without change animations.
    setItemAnimator(null);
    adapter = new AppRecommendAdapter(context);
  }

  @SuppressWarnings("unused") @Keep @RemotableViewMethod
  public void setXmlResourceId(Intent intent) {
    adapter.loadIntentExtras(intent);
  }

  @SuppressWarnings("unused") @Keep @RemotableViewMethod
  public void setRemoteAdapter(Intent intent) {
    adapter.setAppData(intent);
    // The adapter is attached at most once, and only after it reports item layouts. Until then the
    // list has no adapter and shows nothing, even though data has been passed in.
    if (!adapterAttached && adapter.hasItemLayouts()) {
      adapterAttached = true;
      setAdapter(adapter);
    }
  }

  @SuppressWarnings("unused") @Keep @RemotableViewMethod
  public void updateAdInstallButton(Bundle extras) {
    // The ad data arrives as a Bundle nested under extra_install_ad_button_data and is unpacked
    // into an AdBean before being handed to the adapter.
    Bundle adBundle = extras.getParcelable("extra_install_ad_button_data");
    AdBean adBean = new AdBean();
    adBean.fromBundle(adBundle);
    adapter.updateDownloadState(adBean);
  }
}
