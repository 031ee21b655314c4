/*
 * Shows sports leagues in a horizontal list that snaps gallery-style, driven through RemoteViews
 * calls. setXmlResourceId hands configuration to the adapter, and setRemoteAdapter hands league
 * data. The adapter is attached only once, on the first data call where it reports layout ids, so
 * configuration has to arrive before or with the data. scrollToFocusPosition moves only to a
 * position the adapter holds a league for.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.adapter.SportsLeaguesAdapter;

import flyme.support.v7.widget.GallerySnapHelper;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

@RemoteViews.RemoteView
public class SportsLeaguesRecyclerView extends MzRecyclerView {
	private LinearLayoutManager layoutManager;
	private SportsLeaguesAdapter adapter;
	private Context context;

	private boolean adapterSet;

	public SportsLeaguesRecyclerView(Context context) {
		super(context);
		init(context);
	}

	public SportsLeaguesRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SportsLeaguesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);
		// With no item animator, data updates appear at once without change animations.
		setItemAnimator(null);
		adapter = new SportsLeaguesAdapter(this.context);
		GallerySnapHelper gallerySnapHelper = new GallerySnapHelper();
		// The snap helper settles each fling on a single item.
		gallerySnapHelper.attachToRecyclerView(this);
	}

	@RemotableViewMethod
	@Keep
	public void setXmlResourceId(Intent intent) {
		adapter.readConfig(intent);
	}

	@RemotableViewMethod
	@Keep
	public void setRemoteAdapter(Intent intent) {
		adapter.setLeagues(intent);
		// One-shot attach: later calls only update the data the adapter already holds.
		if (!adapterSet && adapter.hasLayoutIds()) {
			adapterSet = true;
			setAdapter(adapter);
		}
	}

	@RemotableViewMethod
	@Keep
	public void scrollToFocusPosition(int position){
		// A position with no league, such as one past the end, is ignored rather than scrolled to.
		if(adapter.getLeague(position) == null){
			return;
		}
		scrollToPosition(position);
	}
}
