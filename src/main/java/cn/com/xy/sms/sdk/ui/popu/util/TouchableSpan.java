/*
 * A clickable text span that colors and underlines its text according to its pressed state and,
 * when tapped, runs an action described by a JSON object. An optional style handler gets first say
 * in both drawing and clicking. onClick uses the JSON's actionData when present. Otherwise it asks
 * ParseManager for an action on a named background executor and waits up to a timeout. It then
 * hands the action and params to DuoquUtils.doAction and logs the click. Callers set the pressed
 * flag and colors through the setters, and updateDrawState reads them.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.external.TouchableSpanStyleHandler;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.UUIDUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class TouchableSpan extends ClickableSpan {

    private int normalColor = 0X00;

    private int pressedColor = 0X00;

    private boolean pressed;

    /**
     * Options that onClick reads (isClickAble, playSound and PARSE_TIME_OUT), also passed on with
     * the action.
     */
    private Map<String, String> params = null;

    private boolean forceUnderline;

    private JSONObject actionJson;

    private TouchableSpanStyleHandler styleHandler;

    /**
     * One callable, reused for every click that needs its action resolved.
     */
    private ActionCallable task = new ActionCallable();

    private Future<String> future = null;

    /**
     * Set while a click is being handled and cleared in the finally block of onClick.
     */
    private boolean clicking = false;

    final class ActionCallable implements Callable<String> {

        private String loadConfig() {
            ThreadPools.nameCurrentThread("xy-reconized-action", 0);
            return ParseManager.getRecogniseActionConfig(actionJson, params);
        }

        /**
         * Names the worker thread, then returns the action resolved from actionJson and params;
         * onClick blocks on this result.
         */
        @Override
        public final String call() {
            ThreadPools.nameCurrentThread("xy-reconized-action", 0);
            return ParseManager.getRecogniseActionConfig(actionJson, params);
        }
    }

    /**
     * Without a style handler, handleDrawState and handleClick always return false, so the span's
     * own logic runs.
     */
    private TouchableSpan(JSONObject actionJson, Map<String, String> params) {
        this.actionJson = actionJson;
        this.params = params;
    }

    public TouchableSpan(JSONObject actionJson, Map<String, String> params,
            TouchableSpanStyleHandler styleHandler) {
        this.actionJson = actionJson;
        this.params = params;
        this.styleHandler = styleHandler;
    }

    private void saveClickLog() {
        if (actionJson == null) {
            return;
        }
        String actionData = StringUtils.decode(actionJson.optString("actionData"));
        if (StringUtils.isNull(actionData)) {
            return;
        }
        ConversationManager.saveLogInfo(UUIDUtils.uniqId(), StringUtils
                .getPhoneNumberFromMap(params), SysParamEntityManager.getShortChannel(), "04",
                "FEATURE_CLICK", actionData);
    }

    /**
     * Returns true when the handler has fully drawn the span, in which case the default styling is
     * skipped.
     */
    private boolean handleDrawState(TextPaint ds) {
        if (styleHandler != null) {
            return styleHandler.updateDrawState(actionJson, ds);
        }
        return false;
    }

    private boolean handleClick(View widget) {
        if (styleHandler != null) {
            return styleHandler.onClick(actionJson, widget);
        }
        return false;
    }

    /**
     * A zero argument leaves the previous color unchanged. Because updateDrawState applies colors
     * only when both are nonzero, setting just one has no visible effect.
     */
    public final void setColors(int normalColor, int pressedColor) {
        if (normalColor != 0X00) {
            this.normalColor = normalColor;
        }
        if (pressedColor != 0X00) {
            this.pressedColor = pressedColor;
        }
    }

    public final void setForceUnderline(boolean forceUnderline) {
        this.forceUnderline = forceUnderline;
    }

    public final void setPressedState(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onClick(View widget) {

        // A handler that returns true replaces all of the click handling below.
        if (handleClick(widget)) {
            return;
        }

        try {

            if (params != null) {
                // Appending "" turns a null value into "null", so only the text "false", in any
                // letter case, makes the span inert.
                if (params.containsKey("isClickAble")
                        && "false".equalsIgnoreCase(params.get("isClickAble") + "")) {
                    return;
                }
                if (params.containsKey("playSound")) {
                    if (Boolean.parseBoolean(params.get("playSound"))) {
                        widget.playSoundEffect(0);
                    }
                }
            }
        } catch (Exception e) {

        }

        try {
            ViewUtil.clearSpan();

            /**
             * do not repeat the click action.
             */
            if (clicking) {
                return;
            }
            clicking = true;

            Context context = widget.getContext();

            String action = actionJson.optString("actionData");
            if (StringUtils.isNull(action)) {
                // There is no actionData, so the action is resolved in the background. The get
                // call below blocks the clicking thread until the task finishes or the timeout
                // passes.
                future = ThreadPools.getExecutorByName("xy-reconized-action").submit(task);
                long parseTimeout = 0;
                try {
                    if (params != null && params.containsKey("PARSE_TIME_OUT")) {
                        parseTimeout = Long.parseLong(params.get("PARSE_TIME_OUT"));
                    }
                } catch (Exception e) {
                }

                // A missing, unparsable or 0 timeout falls back to 1000 ms; for example, "2500"
                // waits up to 2.5 seconds.
                if (parseTimeout == 0) {
                    parseTimeout = 1000;
                }

                // maybe timeout
                String callbackAction = null;
                if (future != null) {
                    callbackAction = future.get(parseTimeout, TimeUnit.MILLISECONDS);
                }
                // If the lookup returns nothing, the original empty action is passed on unchanged.
                if (!StringUtils.isNull(callbackAction)) {
                    action = callbackAction;
                }
            }

            // Activity contexts use the Activity overload of doAction; other contexts use the
            // plain Context one.
            if (context instanceof Activity) {
                DuoquUtils.doAction((Activity) context, action, params);
            } else {
                DuoquUtils.doAction(context, action, params);
            }

            /**
             * write log info.
             */
            if (actionJson != null) {
                String actionData = StringUtils.decode(actionJson.optString("actionData"));
                if (!StringUtils.isNull(actionData)) {
                    ConversationManager.saveLogInfo(UUIDUtils.uniqId(), StringUtils
                            .getPhoneNumberFromMap(params), SysParamEntityManager
                            .getShortChannel(), "04", "FEATURE_CLICK", actionData);
                }
            }

        } catch (Throwable e) {
            // A timeout or interrupt cancels the pending lookup and shuts the named executor down.
            // Any other error ends the click silently, after whatever steps had already run.
            if (e instanceof TimeoutException || e instanceof InterruptedException) {
                if (future != null) {
                    future.cancel(true);
                }
                ExecutorService executor = ThreadPools
                        .getExecutorByName("xy-reconized-action");
                if (executor != null) {
                    executor.shutdownNow();
                }
            }
        } finally {
            clicking = false;
        }
    }

    /**
     * Redraws the text with the associated {@link TextPaint}.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        if (handleDrawState(ds)) {
            return;
        }

        // Colors apply only when both were set through setColors; otherwise the link color set by
        // super stays.
        if (pressedColor != 0X00 && normalColor != 0X00) {
            ds.setColor(pressed ? pressedColor : normalColor);
        }

        // Replaces ClickableSpan's default underline: the text is underlined only when forced or
        // pressed.
        ds.setUnderlineText(forceUnderline ? true : pressed);
    }
}
