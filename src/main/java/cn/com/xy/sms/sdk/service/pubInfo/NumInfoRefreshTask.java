/*
 * Rebuilds the cached info for one number when run on an executor. It drops the cached entry
 * first, rebuilds it through PublicInfoCache.queryNumInfo, and stores the result only if it is
 * non-empty, so readers briefly miss the entry and fall back to a direct query.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import android.text.TextUtils;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;

import org.json.JSONObject;

final class NumInfoRefreshTask extends SilenceRunnable {

    NumInfoRefreshTask(String num) {
        super();
        this.num = num;
    }

    private String num;

    @Override
    public final void execute() {
        if (!TextUtils.isEmpty(num)) {
            PublicInfoCache.numInfoCache.remove(num);
            JSONObject cfg = PublicInfoCache.queryNumInfo(num);
            if (cfg.length() > 0) {
                PublicInfoCache.numInfoCache.put(num, cfg);
            }

        }
    }
}
