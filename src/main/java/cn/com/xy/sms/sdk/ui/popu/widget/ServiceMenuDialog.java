/*
 * Shows a centred list dialog built from a rule JSON object, with one row per entry in its
 * action_data array and extract_text as the title. showMenuDialog creates a SelectDialog and calls
 * ShowDialog, which inflates the rows and stores each one in mAllSelects. A shared click handler
 * finds the tapped row's position, dismisses the dialog and passes that entry's own action_data to
 * DuoquUtils.doAction.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.ui.popu.util.ContentUtil;
import cn.com.xy.sms.sdk.util.DuoquUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMenuDialog {

	public static void showMenuDialog(Context context, JSONObject ruleObject, Map param) {


		// ShowDialog returns without showing anything when the rule has no action_data entries.
		new SelectDialog(ruleObject, context).ShowDialog();

	}


	public static class SelectDialog {
		private int mCurrentTrainIndex = 0;
		public DialogParams mParams;
		private Context mContext;
		private Dialog mDialog;
		/**
		 * Rows are added in the same order as mActionData, so a row's list index is also its
		 * action entry's index.
		 */
		private List<View> mAllSelects = null;

		private JSONArray mActionData;

		public SelectDialog(JSONObject ruleObject, Context context) {
			// opt returns null when the key is missing, and ShowDialog treats that as empty. A
			// value that is not a JSONArray throws ClassCastException here.
			mActionData = (JSONArray) ruleObject.opt("action_data");
			mContext = context;
			mAllSelects = new ArrayList<View>();
			mParams = new DialogParams();
			// optString yields an empty string when extract_text is absent.
			mParams.mDefaultTitleName = ruleObject.optString("extract_text");
		}

		public class DialogParams {
			public String mSelectItemKey;
			public String mDefaultTitleName;
		}

		/**
		 * Hides the separator only on the last row. For example, with size 3 the row at position 2
		 * loses its line.
		 */
		private void setItemViewBg(View itemView, int position, int size) {
			if (itemView == null)
				return;

			if (position == size - 1) {
				itemView.findViewById(R.id.sep_line).setVisibility(View.GONE);
			}
		}

		public void ShowDialog() {

			if (mActionData == null || mActionData.length() <= 0)
				return;

			mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window dialogWindow = mDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Window layout widths are in pixels, so this is a fixed pixel width that does not
			// scale with screen density.
			lp.width = 322; // 宽度
			lp.height = LayoutParams.WRAP_CONTENT; // 高度

			dialogWindow.setAttributes(lp);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View dialogCenterView = inflater.inflate(R.layout.duoqu_select_list_sms_dialog, null);
			LinearLayout itemRootView = (LinearLayout) dialogCenterView.findViewById(R.id.item_roots);
			TextView title = (TextView) dialogCenterView.findViewById(R.id.title);
			ContentUtil.setText(title, mParams.mDefaultTitleName, "");
			mDialog.setContentView(dialogCenterView);
			for (int i = 0; i < mActionData.length(); i++) {
				JSONObject dialogLableObject = mActionData.optJSONObject(i);
				View itemView = View.inflate(mContext, R.layout.duoqu_list_items_sms_content_part, null);
				setItemViewBg(itemView, i, mActionData.length());
				TextView itemText = (TextView) itemView.findViewById(R.id.item_text);
				itemText.setText(dialogLableObject.optString("name"));
				// Each row gets its own listener instance, but every instance searches the same
				// mAllSelects list.
				itemView.setOnClickListener(new OnItemSelectDialog());
				mAllSelects.add(itemView);
				itemRootView.addView(itemView);
			}

			mDialog.show();
		}

		private class OnItemSelectDialog implements android.view.View.OnClickListener {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < mAllSelects.size(); i++) {
					View select = mAllSelects.get(i);
					// Views are matched by reference, so i ends up as the clicked row's position
					// in mActionData.
					if (select == v) {
						mDialog.dismiss();
						if (mActionData != null && mCurrentTrainIndex < mActionData.length()) {

							JSONObject cur = (JSONObject) mActionData.opt(i);
							// Each entry's nested action_data value is converted to a string
							// before it is dispatched.
							String actionData = cur.opt("action_data").toString();
							DuoquUtils.doAction(mContext, actionData, null);
						}
					}
				}
			}
		}

	}
}
