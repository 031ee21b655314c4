/*
 * Callback interface that hands a JSONObject to its implementer on click.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import org.json.JSONObject;

public interface OnComfirmlistener {
	public void onClick(JSONObject json);
}
