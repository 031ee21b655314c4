/*
 * A host action handler for tests. A few methods (read, delete, call, log, event) each add one
 * line to calls; the rest do nothing and give null, 0, false or "". A test can read calls to see
 * which host actions the SDK asked for and in what order.
 */
package cn.com.xy.sms.sdk.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A host action handler for tests: records the calls the SDK makes to the host. */
public class RecordingDoAction extends AbsSdkDoAction {
	/**
	 * Copy-on-write lets the SDK add entries from its own threads while a test iterates. Entries
	 * read "read <id>", "delete <id>", "delete <content> <type>", "call <phone>", "log <tag>
	 * <msg>" and "event <type>".
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();

	public void markAsReadForDatabase(Context c, String msgId) { calls.add("read " + msgId); }
	public void openSms(Context c, String phone, Map<String, String> p) { }
	public void sendSms(Context c, String phone, String s, int sim, Map<String, String> p) { }
	public void deleteMsgForDatabase(Context c, String msgId) { calls.add("delete " + msgId); }
	public void deleteMsgForDatabase(Context c, String content, String type, Map<String, String> p) { calls.add("delete " + content + " " + type); }
	public void repayment(Context c, JSONObject j) { }
	public int recharge(Context c, JSONObject j, Map<String, String> p) { return 0; }
	public int orderTraiffc(Context c, JSONObject j, Map<String, String> p) { return 0; }
	public int otherRecharge(Context c, JSONObject j, Map<String, String> p) { return 0; }
	public int otherOrderTraffic(Context c, JSONObject j, Map<String, String> p) { return 0; }
	public void getLocation(Context c, Handler h) { }
	public Drawable getDrawableByNumber(Context c, String phone, Map<String, Object> p) { return null; }
	public boolean callWebActivity(Context c, JSONObject j, String url, String data, Map<String, String> p) { return false; }
	/**
	 * With no ICCID, SdkCompatUtils.getIccidSign gives "" when this handler is installed.
	 */
	public String getIccidBySimIndex(int sim) { return null; }
	public void callPhone(Context c, String phone, int sim, Map<String, String> p) { calls.add("call " + phone); }
	public void notifyPuDataUpdates(List<String> numbers, Map<String, String> p) { }
	/**
	 * With no messages, SdkCompatUtils.getMsgIdsByNum returns an empty list when this handler is
	 * installed.
	 */
	public List<JSONObject> getReceiveMsgByReceiveTime(String phone, long t, long now, int limit) { return null; }
	public void replySms(Context c, String phone, String reply, String msg, Map<String, String> p) { }
	public void copyCode(Context c, String code, Map<String, String> p) { }
	public void logInfo(String tag, String msg, Map<String, Object> p) { calls.add("log " + tag + " " + msg); }
	public void doExAction(Context c, String action, JSONObject data, Map p) { }
	public Boolean needRecognisedValue() { return true; }
	public void onEventCallback(int type, Map<String, Object> map) { calls.add("event " + type); }
	public String getContactName(Context c, String phone) { return ""; }
	public JSONObject getContactObj(Context c, String phone) { return null; }
	public View getThirdPopupView(Context c, String type, Map<String, Object> map, SdkCallBack cb) { return null; }
	public boolean isContact(Context c, String phone) { return false; }
	public void showXyToast(Context c, String msg, Map p) { }
}
