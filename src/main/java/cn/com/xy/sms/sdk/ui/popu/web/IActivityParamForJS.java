/*
 * Lets web page code reach its host: the activity, web view, orientation and type, plus string
 * parameters stored and read by key.
 */
package cn.com.xy.sms.sdk.ui.popu.web;

import android.app.Activity;
import android.webkit.WebView;

public interface IActivityParamForJS {
    public int checkOrientation();

    public Activity getActivity();

    public String getType();

    public void setData(int dataType, Object data);

    public void setParamData(final String key, final String value);

    public String getParamData(final String key);

    public WebView getWebView();
}
