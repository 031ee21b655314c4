/*
 * Builds a titleless dialog listing flights or trains, one inflated row per JSON item showing the
 * value under mParams.mSelectItemKey, and reports the tapped row's position to the caller. Callers
 * fill mParams before ShowDialog, because the title and row texts are read only when the dialog is
 * built. Each ShowDialog call builds a new dialog from the items fixed at construction.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.ui.popu.util.ContentUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of a bubble's flights or trains to pick the shown one from: one row per item, showing
 * the item's mParams.mSelectItemKey value, the current one selected.
 */
public class AirTrainSelectDialog {

	/** which is 0 when an item was picked; position is the item's. */
	public interface OnBottomClick {
		void Onclick(int which, int position);
	}

	public class DialogParams {
		public String mSelectItemKey;
		public String mDefaultTitleName;
	}

	public DialogParams mParams = new DialogParams();

	private final JSONArray mItems;
	private final Context mContext;
	private final int mCurrentIndex;

	public AirTrainSelectDialog(JSONArray items, Context context, int currentIndex) {
		mItems = items;
		mContext = context;
		mCurrentIndex = currentIndex;
	}

	public void ShowDialog(final OnBottomClick onBottomClick) {
		// An empty or missing list shows nothing and never calls the listener.
		if (mItems == null || mItems.length() == 0) {
			return;
		}
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = LayoutInflater.from(mContext).inflate(R.layout.duoqu_select_list_sms_dialog, null);
		ContentUtil.setText((TextView) content.findViewById(R.id.title), mParams.mDefaultTitleName, "");
		LinearLayout rows = (LinearLayout) content.findViewById(R.id.item_roots);
		for (int i = 0; i < mItems.length(); i++) {
			// Copied into a final local so each row's click listener keeps its own index.
			final int position = i;
			View row = View.inflate(mContext, R.layout.duoqu_list_items_sms_content_part, null);
			JSONObject item = mItems.optJSONObject(i);
			TextView text = (TextView) row.findViewById(R.id.item_text);
			// An entry that is not a JSON object gets an empty row text.
			text.setText(item != null ? item.optString(mParams.mSelectItemKey) : "");
			// Marks only the row at the constructor's currentIndex; an index out of range marks
			// none.
			text.setSelected(i == mCurrentIndex);
			// The last row hides its separator so the list ends without a trailing line.
			if (i == mItems.length() - 1) {
				row.findViewById(R.id.sep_line).setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before calling back, and which is always 0 for a row tap.
					dialog.dismiss();
					onBottomClick.Onclick(0, position);
				}
			});
			rows.addView(row);
		}
		dialog.setContentView(content);
		dialog.show();
	}
}
