/*
 * A titleless dialog listing only the stations after departPosition, under the train-select title
 * from ChannelContentUtil. Tapping a row dismisses the dialog and passes that station's JSON
 * object to the listener, while cancelling passes null. The cancel listener is cleared before a
 * tap dismisses the dialog, so a tap is not also reported as null.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stations after the departure one, to pick the arrival station from: each row shows the
 * station's name and arrival time ("spt"), the current one selected. The listener gets the
 * picked station, or null when the list is closed without a pick.
 */
public class DuoquListDialog extends Dialog {

	public DuoquListDialog(final OnComfirmlistener listener, JSONArray stations, Context context, int themeResId,
			String currentName, int departPosition) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = LayoutInflater.from(context).inflate(R.layout.duoqu_select_list_sms_dialog, null);
		((TextView) content.findViewById(R.id.title)).setText(ChannelContentUtil.TRAIN_SELECT_SITES);
		LinearLayout rows = (LinearLayout) content.findViewById(R.id.item_roots);
		// Starts one past the departure: with departPosition 2 and 6 stations, the rows show
		// stations 3 to 5.
		for (int i = departPosition + 1; i < stations.length(); i++) {
			final JSONObject station = stations.optJSONObject(i);
			// Entries that are not JSON objects get no row.
			if (station == null) {
				continue;
			}
			View row = View.inflate(context, R.layout.duoqu_list_items_sms_content_part, null);
			TextView text = (TextView) row.findViewById(R.id.item_text);
			text.setText(station.optString("name") + "  " + station.optString("spt"));
			// Selection compares names, so every station whose name equals currentName is marked.
			text.setSelected(station.optString("name").equals(currentName));
			if (i == stations.length() - 1) {
				row.findViewById(R.id.sep_line).setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the cancel listener first keeps the tap's station the only result
					// reported.
					setOnCancelListener(null);
					dismiss();
					listener.onClick(station);
				}
			});
			rows.addView(row);
		}
		setContentView(content);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onClick(null);
			}
		});
	}
}
