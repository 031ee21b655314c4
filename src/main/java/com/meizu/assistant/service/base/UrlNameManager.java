/*
 * Keeps an in-memory list of URL rules and a UrlMatcher built from it, so matchType can map a URL
 * to the type of the rule it matches. The constructor loads rules on the io scheduler from the
 * cached zip of the last pulled address, falling back to a bundled raw resource. It also listens
 * for a local broadcast that starts a network pull on the single scheduler. pullRulesIfNeed takes
 * the rules address from the reminder manager's "pickerUrlMatcher" entry and skips the pull when
 * the same address was pulled within 26 hours and network rules are already applied. applyRules
 * builds a new matcher and swaps it in, where network rules win over local ones, and a pending
 * whenReady callback fires on a swap.
 */
package com.meizu.assistant.service.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.service.R;
import com.meizu.assistant.service.location.CdnZipRequest;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MzUrlNameRuleBean;
import com.meizu.assistant.service.module.Packs;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.FileUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.UrlMatcher;
import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 管理URL匹配规则
 */
public final class UrlNameManager {
    private static final String TAG = "UrlNameManager";

    /**
     * onReady runs either right away on the whenReady caller's thread or later from applyRules on
     * the single scheduler.
     */
    interface ReadyCallback {
        void onReady();
    }

    @SuppressLint("StaticFieldLeak")
    private static UrlNameManager instance;
    private Context context;
    private SharedPreferences prefs;

    /**
     * The list and the matcher belong together: the matcher returns the list position i it was
     * given for a rule, and matchType reads the list at that index. applyRules swaps both as a
     * pair, and release clears both.
     */
    private List<MzUrlNameRuleBean> rules = new ArrayList<>();
    private UrlMatcher matcher = new UrlMatcher();
    /**
     * True only after a network list has been applied. It stops cached or raw lists from replacing
     * network rules and is part of the 26-hour skip test; it is not persisted, so every new
     * instance pulls at least once.
     */
    private boolean rulesPulled;
    /**
     * Set once any non-empty list reaches applyRules, even if that list is then dropped.
     */
    private boolean rulesReady;

    /**
     * Only one callback waits at a time; a second whenReady call before the rules are ready
     * replaces the first.
     */
    private ReadyCallback pendingCallback;

    private final BroadcastReceiver hourReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Moves the pull off the broadcast thread onto WorkerScheduler.single, the scheduler
            // on which applyRules also runs.
            Observable.just(0).observeOn(WorkerScheduler.single).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    pullRulesIfNeed();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.w(TAG, "throwable:" + throwable.getLocalizedMessage());
                }
            });
        }
    };

    /**
     * The context from the first call is kept; later calls ignore their argument.
     */
    public static synchronized UrlNameManager getInstance(Context context) {
        if (instance == null) {
            instance = new UrlNameManager(context);
        }
        return instance;
    }

    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(hourReceiver);
        rules.clear();
        matcher.clear();
        // The next getInstance call builds a fresh instance, which registers the receiver again
        // and reloads rules from the cache.
        instance = null;
    }

    private UrlNameManager(Context context) {
        this.context = context;
        LocalBroadcastManager.getInstance(this.context).registerReceiver(hourReceiver,
                new IntentFilter("com.meizu.assistant.action.HOUR26_ELAPSED"));
        // Loading is asynchronous, so matchType returns 0 until a list has been applied.
        readRulesFromCache();
    }

    /**
     * 通过一个URL查询出匹配规则的类型
     */
    public int matchType(String urlStr) {
        // 0 is returned for an unparsable URL, for no match, or for an index outside the current
        // list.
        int type = 0;
        Uri uri = null;
        try {
            uri = Uri.parse(urlStr);
        } catch (Exception e) {
            Log.w(TAG,"",e);
        }
        if (uri != null) {
            int index = matcher.match(uri);
            if (index >= 0 && index < rules.size()) {
                type = rules.get(index).type;
            }
        }
        return type;
    }

    /**
     * 当内存中的匹配规则准备好之后回调一次
     */
    public void whenReady(String urlStr, ReadyCallback callback) {
        if (callback == null) {
            return;
        }
        // When the rules are ready, the callback runs synchronously on the caller's thread.
        if (rulesReady) {
            matchType(urlStr);
            callback.onReady();
        } else {
            pendingCallback = callback;
        }
    }

    @SuppressLint({"CommitPrefEdits"})
    private SharedPreferences getPrefs() {
        // Lazy double-checked creation: the fast path reads the field without locking, and the
        // lock guards the first creation and the migration.
        if (prefs != null) {
            return prefs;
        }
        synchronized (this) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("UrlNameManager", Context.MODE_PRIVATE);
                SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(context);
                // 将旧版本存放在默认偏好中的记录迁移过来
                if (!prefs.contains("pull_url_name_rules_url")) {
                    SharedPreferencesUtil.applyOrCommit(prefs.edit()
                            .putString("pull_url_name_rules_url",
                                    defaultSp.getString("pull_url_name_rules_url", ""))
                            .putLong("pull_url_name_rules_time",
                                    defaultSp.getLong("pull_url_name_rules_time", 0)));
                    SharedPreferencesUtil.applyOrCommit(defaultSp.edit()
                            .remove("pull_url_name_rules_url")
                            .remove("pull_url_name_rules_time"));
                }
            }
        }
        return prefs;
    }

    private String getCachedRulesUrl() {
        return getPrefs().getString("pull_url_name_rules_url", null);
    }

    private void pullRulesIfNeed() {
        // No pull happens while CtaUtil reports that its dialog still has to be shown.
        if (CtaUtil.needShowCtaDialog(context)) {
            return;
        }
        String json = ServiceLocator.getReminderManager().formatKey("pickerUrlMatcher");
        AssistantLog.debug(TAG,"urlJson:"+json);
        String url ="";
        // The config is parsed as Packs and only the first pack's url is used. Any missing level
        // leaves url empty, and the method returns.
        if (!TextUtils.isEmpty(json)) {
            Packs urlBean = JSON.parseObject(json, Packs.class);
            if (urlBean != null && urlBean.packs != null && urlBean.packs.size() > 0
                    && urlBean.packs.get(0) != null) {
                url = urlBean.packs.get(0).url;
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final SharedPreferences sp = getPrefs();
        long timeLastPull = sp.getLong("pull_url_name_rules_time", 0);
        String urlLastPull = sp.getString("pull_url_name_rules_url", null);
        // abs treats a clock moved backward as recent too. Example: a pull 10 h ago gives
        // 36,000,000 ms, below the 93,600,000 ms window; a clock set back 2 h gives 7,200,000 ms,
        // also inside it.
        long sinceLastPull = Math.abs(System.currentTimeMillis() - timeLastPull);
        // 26小时内同一地址已拉取过则跳过
        if (sinceLastPull < 26 * 60 * 60 * 1000L) {
            // A different address, or no network rules applied yet in this instance, forces a pull
            // even inside the window.
            if (url.equals(urlLastPull) && rulesPulled) {
                return;
            }
        }
        Log.d(TAG, "pullUrlNameRulesIfNeed");
        final String pullUrl = url;
        RequestManager2.getInstance(context).requestCdnZip(TAG, pullUrl, new TypeReference<List<MzUrlNameRuleBean>>() {
                }, new ResponseCallback<List<MzUrlNameRuleBean>>() {
                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onSuccess(int statusCode, final List<MzUrlNameRuleBean> list) {
                        Log.d(TAG, "pullUrlNameRulesIfNeed succeed, size = " + (list != null ? list.size() : 0));
                        // The time and url are written on io before applyRules runs on single. A
                        // null or empty list still records them, but applyRules ignores it and
                        // rulesPulled stays false, so the next broadcast pulls again.
                        Observable.just(0).map(new Func1<Integer, Integer>() {
                            @Override
                            public Integer call(Integer integer) {
                                SharedPreferencesUtil.applyOrCommit(sp.edit()
                                        .putLong("pull_url_name_rules_time", System.currentTimeMillis())
                                        .putString("pull_url_name_rules_url", pullUrl));
                                return 0;
                            }
                        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.single)
                                .subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        applyRules(list, true);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Log.w(TAG, "requestCndZipFile:" + throwable.getLocalizedMessage());
                                    }
                                });
                    }

                    @Override
                    public void onError(int code, Exception e) {
                        // Nothing is recorded on failure, so the next broadcast retries.
                        Log.w(TAG, "pullUrlNameRulesIfNeed failed", e);
                    }
                });
        }

    private void readRulesFromCache() {
        Observable.just(0).map(new Func1<Integer, List<MzUrlNameRuleBean>>() {
            @Override
            public List<MzUrlNameRuleBean> call(Integer integer) {
                List<MzUrlNameRuleBean> list = null;
                try {
                    // The cached bytes are looked up by the last pulled url. Any exception, such
                    // as a missing cache entry, leaves list null and falls through to the raw
                    // resource.
                    String url = getCachedRulesUrl();
                    if (url != null) {
                        list = CdnZipRequest.parseZipBody(RequestManager2.getInstance(context).getCachedBytes(url),
                                new TypeReference<List<MzUrlNameRuleBean>>() {});
                    }
                } catch (Exception e) {
                    Log.w(TAG, "parseObject exception:" + e.getMessage());
                }
                if (list != null && list.size() > 0) {
                    Log.d(TAG, "readUrlNameRulesFromCache from cache, size = " + list.size());
                } else {
                    // Reached whenever the cache yields null or an empty list.
                    String json = FileUtil.readRawResource(context, R.raw.url_name_rules);
                    try {
                        list = JSON.parseArray(json, MzUrlNameRuleBean.class);
                        Log.d(TAG, "readUrlNameRulesFromCache from raw, size = " + (list != null ? list.size() : 0));
                    } catch (Exception e) {
                        Log.w(TAG,"",e);
                    }
                }
                return list;
            }
        }).subscribeOn(WorkerScheduler.io).observeOn(WorkerScheduler.single)
                .subscribe(new Action1<List<MzUrlNameRuleBean>>() {
                    @Override
                    public void call(List<MzUrlNameRuleBean> list) {
                        if (list != null && list.size() > 0) {
                            // Applied as local rules, so it is dropped if network rules were
                            // applied first.
                            applyRules(list, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG, "readUrlNameRulesFromCache:" + throwable.getLocalizedMessage());
                    }
                });
    }

    private void applyRules(List<MzUrlNameRuleBean> list, boolean fromNetwork) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // The matcher is built in full before the swap, so matchType never sees it half-filled.
        // The position i is what links a match back to the list.
        UrlMatcher newMatcher = new UrlMatcher();
        for (int i = 0; i < list.size(); i++) {
            MzUrlNameRuleBean bean = list.get(i);
            newMatcher.addRule(bean.schemeHost, bean.path, i);
        }
        rulesReady = true;
        // 已有网络规则时不再用本地规则覆盖
        if (fromNetwork || !rulesPulled) {
            if (fromNetwork) {
                rulesPulled = true;
            }
            this.rules = list;
            this.matcher = newMatcher;
            // Fires only when a list is actually swapped in, then is cleared so it runs once.
            if (pendingCallback != null) {
                pendingCallback.onReady();
                pendingCallback = null;
            }
        }
    }
}
