/*
 * Extends short sender numbers with a three-character scene code taken from a comma-separated
 * "sceneId" list, used only when exactly one list entry shares the sender's first two characters.
 * Any other sender is returned unchanged.
 */
package cn.com.xy.sms.sdk.scenereg.manager;

import android.text.TextUtils;

import com.xy.bizport.util.CommonUtils;

import org.json.JSONObject;

public class SceneIdResolver {

    private static final String TAG = SceneIdResolver.class.getSimpleName();

    private static class InstanceHolder {
        private static final SceneIdResolver instance = new SceneIdResolver();
    }

    public static SceneIdResolver getInstance() {
        return SceneIdResolver.InstanceHolder.instance;
    }

    private SceneIdResolver() {
    }

    /**
     * Example: sender "95555000" with entries "95123,10456" matches only "95", giving "95555" +
     * "123" = "95555123". If two entries share the sender's first two characters, sid is reset to
     * null and the sender is returned as given.
     */
    private String matchSceneId(String sender, String[] sceneId) {
        if (sceneId == null || sceneId.length == 0) {
            return sender;
        }

        String sid = null;
        for (int i = 0; i < sceneId.length; i++) {
            String common = CommonUtils.safeSubstring(sceneId[i], 0, 2);
            if (sender.startsWith(common)) {
                if (TextUtils.isEmpty(sid)) {
                    sid = CommonUtils.safeSubstring(sceneId[i], 2, 5);
                } else {
                    sid = null;
                    break;
                }
            }
        }
        StringBuilder mids = new StringBuilder();
        if (!TextUtils.isEmpty(sid)) {
            mids.append(CommonUtils.safeSubstring(sender, 0, 5));
            mids.append(sid);
        } else {
            mids.append(sender);
        }
        sender = mids.toString();
        return sender;
    }

    /**
     * Candidates are non-empty, do not start with "00", and are either 5 characters long or 8
     * characters ending in "000", such as "95555" or "95555000".
     */
    private boolean isCandidateNumber(String sender) {
        if (!TextUtils.isEmpty(sender) && !sender.startsWith("00")) {
            if (sender.length() == 5 || (sender.length() == 8 && sender.endsWith("000"))) {
                return true;
            }
        }
        return false;
    }

    public String resolve(String sender, JSONObject resition) {
        if (isCandidateNumber(sender) && resition != null) {
            String sidArr = resition.optString("sceneId");
            if (!TextUtils.isEmpty(sidArr)) {
                String[] sids = sidArr.split(",");
                String message = matchSceneId(sender, sids);
                return message;
            }
        }
        return sender;
    }

}
