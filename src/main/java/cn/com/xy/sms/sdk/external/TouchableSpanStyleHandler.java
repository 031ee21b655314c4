/*
 * Callbacks that let a JSON-described touchable span restyle its TextPaint and handle clicks, both
 * returning a boolean.
 */
package cn.com.xy.sms.sdk.external;

import android.text.TextPaint;
import android.view.View;

import org.json.JSONObject;

public interface TouchableSpanStyleHandler {
    public boolean updateDrawState(JSONObject clickHandlerJson, TextPaint style);
    public boolean onClick(JSONObject clickHandlerJson, View paramView);
}
