/*
 * Shows a vertical list of stocks driven through RemoteViews calls. Configuration and stock data
 * reach the adapter through setXmlResourceId and setRemoteAdapter. The adapter is attached once,
 * on the first data call where it has item layout ids. changeColorPlan and refreshPrice act only
 * after that attach; calls made earlier are dropped, not queued.
 */
package com.meizu.assistant.remote.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.adapter.StockAdapter;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

@RemoteViews.RemoteView
public class StockRecyclerView extends MzRecyclerView {
	private Context context;
	private LinearLayoutManager layoutManager;
	private StockAdapter adapter;

	private boolean adapterSet;

	public StockRecyclerView(Context context) {
		this(context, null);
	}

	public StockRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The field is set before init because init reads it to build the layout manager and the
		// adapter.
		this.context = context;
		init();
	}

	private void init() {
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		setLayoutManager(layoutManager);
		setItemAnimator(null);
		adapter = new StockAdapter(context);
	}

	@RemotableViewMethod
	@Keep
	public void setXmlResourceId(Intent data) {
		adapter.readConfig(data);
	}

	@RemotableViewMethod
	@Keep
	public void setRemoteAdapter(Intent intent) {
		adapter.setStocks(intent);
		// Later calls keep the attached adapter and only pass it the new stock list.
		if (!adapterSet && adapter.hasItemLayoutIds()) {
			adapterSet = true;
			setAdapter(adapter);
		}
	}

	@RemotableViewMethod
	@Keep
	public void changeColorPlan(int colorPlan) {
		// Before attach the colour plan index is discarded.
		if (adapterSet) {
			adapter.setColorPlanIndex(colorPlan);
		}
	}

	@RemotableViewMethod
	@Keep
	public void refreshPrice(Intent data) {
		// Price updates go to the existing adapter; before attach they are ignored.
		if (adapterSet) {
			adapter.updateStocks(data);
		}
	}
}
