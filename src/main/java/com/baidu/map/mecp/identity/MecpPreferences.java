/*
 * Lazily created singleton over the private SharedPreferences file mecp_prefs. The file is reached
 * through MecpHelper.getContext, so the context must be set before any call. It stores the client
 * id, generated on first read, along with the SMS template set and the time the templates were
 * last marked updated.
 */
package com.baidu.map.mecp.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.map.mecp.util.MecpHelper;

import java.util.Set;
import java.util.UUID;

/**
 * The SDK's stored values: the client id (made once) and the SMS templates with their update time.
 */
public class MecpPreferences {

    /**
     * The holder class is initialized on the first getInstance call, which gives lazy creation
     * without explicit locking.
     */
    private static class Holder {
        private static final MecpPreferences INSTANCE = new MecpPreferences();
    }

    public static MecpPreferences getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The preferences are fetched again on every call; no reference is kept.
     */
    private SharedPreferences prefs() {
        return MecpHelper.getContext().getSharedPreferences("mecp_prefs", Context.MODE_PRIVATE);
    }

    public String getCuid() {
        String cuid = prefs().getString("cuid", null);
        // The first read generates a 32-hex-digit id and saves it, and later reads return the
        // saved one.
        if (cuid == null) {
            cuid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("cuid", cuid).apply();
        }
        return cuid;
    }

    public long getSmsTemplateUpdateTime() {
        // Returns 0 when the templates were never marked updated.
        return prefs().getLong("sms_template_time", 0);
    }

    public void setSmsTemplateUpdateTime() {
        // Stores the current wall-clock milliseconds, not a value passed in.
        prefs().edit().putLong("sms_template_time", System.currentTimeMillis()).apply();
    }

    public void setSmsTemplates(Set<String> templates) {
        prefs().edit().putStringSet("sms_templates", templates).apply();
    }
}
