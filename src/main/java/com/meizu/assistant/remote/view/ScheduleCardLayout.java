/*
 * Hosts an embedded app widget inside a view that a RemoteViews layout can inflate.
 * setAppRemoteWidget unpacks a Bundle into the height settings and error text, binds the widget
 * id, provider info and remote views into one nested AppWidgetHostView, and adds that host view
 * the first time only. onMeasure reads the stored height settings to cap the card's height. Touch
 * dispatch swallows move and hover-move events, and on each up event it fires the pending intent
 * carried by the Intent given to setWidgetUsageIntent; until that Intent is set, taps send
 * nothing.
 */
package com.meizu.assistant.remote.view;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meizu.assistant.remote.ClickParam;

@RemoteViews.RemoteView
public class ScheduleCardLayout extends FrameLayout {
	private Context context;
	private Intent usageIntent;
	/**
	 * Set once the host view has been added, so later binds reuse the attached view instead of
	 * calling addView again on a view that already has a parent.
	 */
	private boolean widgetAdded;
	private boolean isHeightWrapContent;
	private int widgetHeight;

	private RemoteWidgetHostView widgetView;

	public ScheduleCardLayout(@NonNull Context context) {
		this(context, null);
	}

	public ScheduleCardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleCardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;
		// One host view is built per card and kept for every later bind; each bind replaces its
		// widget and content.
		widgetView = new RemoteWidgetHostView(this.context);
	}

	@RemotableViewMethod
	@Keep
	public void setWidgetUsageIntent(Intent intent) {
		usageIntent = intent;
	}

	@RemotableViewMethod
	@Keep
	public void setAppRemoteWidget(Bundle data) {
		Log.d("ScheduleCardLayout", "setAppRemoteWidget：" + this);

		// Missing keys give null, 0 or false, so without widget_height the height cap is 0.
		RemoteViews remoteViews = data.getParcelable("remote_view");
		int widgetId = data.getInt("widget_id");
		AppWidgetProviderInfo providerInfo = data.getParcelable("provider_info");
		widgetHeight = data.getInt("widget_height");
		isHeightWrapContent = data.getBoolean("is_height_wrap_content");
		String errorTips = data.getString("widget_error_tips");
		// The error text is stored before binding, so an error view built during the bind already
		// shows the new text.
		widgetView.setErrorTips(errorTips);

		widgetView.bindWidget(widgetId, providerInfo, remoteViews);

		// Fresh params on every bind: full width, wrapped height, centred in the card.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		widgetView.setLayoutParams(lp);

		Log.d("ScheduleCardLayout", "setAppRemoteWidget end:" + widgetAdded);
		if (!widgetAdded) {
			widgetAdded = true;
			addView(widgetView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With is_height_wrap_content the widget wraps at the card's own width, and its height is
		// capped by widget_height. For example, with widget_height 300, content wanting 400 px
		// measures at most 300.
		if (isHeightWrapContent) {
			// Padding is added so the cap applies to the content area: with widget_height 300 and
			// 10 px padding at top and bottom, the spec becomes AT_MOST 320.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					widgetHeight + getPaddingTop() + getPaddingBottom(), View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits, so multi-touch variants still match the plain
		// action constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_HOVER_MOVE:
				return false;

			// The click is fired and the event is still passed to the children, because this case
			// breaks rather than returns.
			case MotionEvent.ACTION_UP:
				handleScheduleClick();
				break;

			// Move and hover-move events return false here and never reach the hosted widget.
			case MotionEvent.ACTION_MOVE:
				return false;

			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Rebuilds the click parameters from the usage Intent on every tap and sends the additional
	 * pending intent with its extra. Any exception, such as a canceled PendingIntent, is only
	 * logged, so the touch dispatch continues.
	 */
	private void handleScheduleClick() {
		try {
			if (usageIntent != null) {
				ClickParam param = ClickParam.fromIntent(usageIntent);
				Log.d("ScheduleCardLayout", "handleScheduleWidgetClickMsg");
				param.getAdditionPendingIntent().send(this.context, 0, param.getAdditionPendingIntentExtra());
			}
		} catch (Exception e) {
			Log.w("ScheduleCardLayout", "handleScheduleWidgetClickMsg:" + e.getMessage());
		}
	}

	/**
	 * Host view that exposes binding in one call and swaps the platform error view for a text view
	 * with configurable tips.
	 */
	static class RemoteWidgetHostView extends AppWidgetHostView {
		public String errorTips;

		public RemoteWidgetHostView(Context context) {
			super(context);
		}

		public void setErrorTips(String tips) {
			errorTips = tips;
		}

		// Binds the provider info to this host and applies the remote views
		public void bindWidget(int appWidgetId, AppWidgetProviderInfo appWidgetInfo, RemoteViews views) {
			// setAppWidget has to come first so the host knows its id and provider. It also
			// applies the provider's default padding, which is reset to zero before the content is
			// applied.
			this.setAppWidget(appWidgetId, appWidgetInfo);
			setPadding(0,0,0,0);
			updateAppWidget(views);
		}

		@Override
		protected View getDefaultView() {
			return super.getDefaultView();
		}

		@Override
		protected View getErrorView() {
			// Shows errorTips centred at a fixed 52 dp height; with density 3 that is 156 px. A
			// null tip shows an empty box.
			TextView tv = new TextView(getContext());
			tv.setText(errorTips);
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			tv.setGravity(Gravity.CENTER);
			tv.setHeight((int) (52 * getContext().getResources().getDisplayMetrics().density));
			return tv;
		}
	}

}
