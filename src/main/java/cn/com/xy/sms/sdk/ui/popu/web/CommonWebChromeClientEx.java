/*
 * Routes WebView callbacks to CommonWebView. Progress and title changes re-run its JavaScript
 * interface injection, and prompts go to its interface handler first. Errors from these hooks are
 * logged rather than passed on to the WebView. Other WebViews get the default progress and prompt
 * handling.
 */
package cn.com.xy.sms.sdk.ui.popu.web;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.xy.sms.sdk.ui.popu.util.SmartSmsSdkUtil;

public class CommonWebChromeClientEx extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            if (view instanceof CommonWebView) {
                ((CommonWebView) view).injectJavascriptInterfaces(view);
            }
        } catch (Throwable e) {
            SmartSmsSdkUtil.smartSdkExceptionLog("CommonWebChromeClientEx error:", e);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(final WebView view, final String url, final String message,
            final String defaultValue, final JsPromptResult result) {
        try {
            if (view instanceof CommonWebView
                    && ((CommonWebView) view).handleJsInterface(view, url, message, defaultValue,
                            result)) {
                // A true result means CommonWebView answered the prompt, so the default prompt
                // handling is skipped.
                return true;
            }
        } catch (Throwable e) {
            SmartSmsSdkUtil.smartSdkExceptionLog("CommonWebChromeClientEx error:", e);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        try {

            // Unlike the progress callback, this one does not call the superclass.
            if (view instanceof CommonWebView) {
                ((CommonWebView) view).injectJavascriptInterfaces(view);
            }
        } catch (Throwable t) {
            SmartSmsSdkUtil.smartSdkExceptionLog("CommonWebChromeClientEx error:", t);
        }

    }

}
