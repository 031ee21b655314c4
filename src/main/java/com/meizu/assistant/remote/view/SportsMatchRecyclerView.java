/*
 * Lists sports matches in a vertical list that never scrolls itself, filled through RemoteViews
 * calls. Configuration arrives through setXmlResourceId and matches through setRemoteAdapter. The
 * adapter is attached once, the first time it has layout ids, so the configuration has to come
 * first. Tapping an item looks up that match and passes it as a Bundle to
 * NativeBridgeConnection.onSportsMatchItemClick.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.adapter.SportsMatchAdapter;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

@RemoteViews.RemoteView
public class SportsMatchRecyclerView extends MzRecyclerView {
	private LinearLayoutManager layoutManager;
	private SportsMatchAdapter adapter;
	private Context context;

	private boolean adapterSet;

	public SportsMatchRecyclerView(Context context) {
		super(context);
		init(context);
	}

	public SportsMatchRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SportsMatchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		this.context = ctx;
		// Vertical scrolling is refused, so the list stays fixed while its parent handles drags.
		layoutManager = new NoVerticalScrollLayoutManager(this.context);
		setLayoutManager(layoutManager);
		setItemAnimator(null);
		adapter = new SportsMatchAdapter(this.context);
		// Item taps go through the recycler view's click listener, not through per-item pending
		// intents.
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, View view, int position, long id) {
				onMatchItemClick(position);
			}
		});
	}

	private void onMatchItemClick(int position) {
		SportsEventsTeamMatchBean data = adapter.getMatch(position);
		// When no match exists at the tapped position, nothing is sent.
		if (data == null) {
			return;
		}
		NativeBridgeConnection.onSportsMatchItemClick(data.toBundle());
	}

	@RemotableViewMethod
	@Keep
	public void setXmlResourceId(Intent intent) {
		adapter.readConfig(intent);
	}

	@RemotableViewMethod
	@Keep
	public void setRemoteAdapter(Intent intent) {
		adapter.setMatches(intent);
		// Attach happens once; later calls only replace the matches inside the adapter.
		if (!adapterSet && adapter.hasLayoutIds()) {
			adapterSet = true;
			setAdapter(adapter);
		}
	}

	/**
	 * canScrollVertically returning false stops RecyclerView from scrolling along this axis.
	 */
	class NoVerticalScrollLayoutManager extends LinearLayoutManager {

		public NoVerticalScrollLayoutManager(Context context) {
			super(context);
		}

		@Override
		public boolean canScrollVertically() {
			return false;
		}
	}
}
