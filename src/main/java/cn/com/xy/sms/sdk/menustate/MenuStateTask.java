/*
 * Runs on the manager's mcsm executor and writes one menu JSON as a record to the database and to
 * the manager's cache, unless a real record for its key is already cached.
 */
package cn.com.xy.sms.sdk.menustate;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.menustate.db.MenuStateDataManager;

import org.json.JSONObject;

/**
 * 菜单状态收集异步任务，在 MCSM 线程池中执行数据库持久化操作。
 */
final class MenuStateTask extends SilenceRunnable {

    /**
     * MenuStateManager 引用，用于访问缓存和数据库。
     */
    private MenuStateManager manager;

    /**
     * 待处理的菜单 JSON 数据。
     */
    private JSONObject data;

    MenuStateTask(MenuStateManager manager, JSONObject data) {
        this.manager = manager;
        this.data = data;
    }

    /**
     * 将菜单数据保存到数据库和内存缓存（如不存在）。
     */
    @Override
    public final void execute() {
        JSONObject menuJson = this.data;
        if (menuJson != null) {
            try {
                String phoneNum = menuJson.optString(MenuStateManager.PHONE_NUM_KEY);
                String actionData = menuJson.optString(MenuStateManager.ACTION_DATA_KEY);
                String cacheKey = MenuStateManager.buildCacheKey(phoneNum, actionData);
                JSONObject cachedEntry = manager.menuCache.get(cacheKey);
                // The EMPTY_JSON marker left by hasMenuState counts as absent, so a pair that was
                // checked before it was saved still gets written.
                if (cachedEntry == null || cachedEntry.equals(MenuStateManager.EMPTY_JSON)) {
                    JSONObject record = new JSONObject();
                    record.put("skey", cacheKey);
                    record.put("ph", phoneNum);
                    record.put("menu_item_action_data", actionData);
                    MenuStateDataManager.getInstance().insertOrUpdate(record);
                    // Caching happens only after insertOrUpdate returns, so if the write throws,
                    // the next message for the same pair tries again.
                    manager.menuCache.put(cacheKey, record);
                }
            } catch (Throwable e) {
            }
        }
    }
}
