/*
 * Opens the service menu dialog from a JSON menu. It checks that the title comes from
 * extract_text, that each action_data entry becomes a row in order, and that clicking a row sends
 * that entry's action to the handler set on ParseManager.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.action.RecordingDoAction;
import cn.com.xy.sms.util.ParseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A service menu lists its entries, and the one picked reaches the host's action handler. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenuDialogTest {

	@Test
	public void pickedEntryReachesTheHost() throws Exception {
		RecordingDoAction action = new RecordingDoAction();
		ParseManager.setSdkDoAction(action);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each entry's action_data is itself a JSON string. The second entry's string holds a call
		// action with the number 95588.
		JSONObject menu = new JSONObject().put("extract_text", "客服").put("action_data", new JSONArray()
				.put(new JSONObject().put("name", "官网").put("action_data", "{\"type\":\"open_url\",\"url\":\"https://bank.example\"}"))
				.put(new JSONObject().put("name", "拨打客服").put("action_data", "{\"type\":\"call\",\"phoneNum\":\"95588\"}")));

		ServiceMenuDialog.showMenuDialog(activity, menu, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("客服", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.item_roots);
		assertEquals("拨打客服", ((TextView) rows.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
		rows.getChildAt(1).performClick();

		// Only the clicked row reaches the handler: exactly one call is recorded, using the number
		// from that row's action data, and nothing comes from the first row.
		assertEquals(Arrays.asList("call 95588"), action.calls);
	}
}
