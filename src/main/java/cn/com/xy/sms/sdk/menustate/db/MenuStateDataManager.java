/*
 * Maps menu-state records to the tb_menu_state table for the BaseManagerV2 base class. It supplies
 * the log tag, the table name, the primary key skey and the columns skey, ph and
 * menu_item_action_data. These are the same keys MenuStateManager and MenuStateTask put into each
 * record.
 */
package cn.com.xy.sms.sdk.menustate.db;

import cn.com.xy.sms.sdk.db.base.BaseManagerV2;

/**
 * 菜单状态数据持久化管理器，继承自 {@link BaseManagerV2}。
 * <p>
 * 对应数据库表 {@code tb_menu_state}。
 * </p>
 */
public final class MenuStateDataManager extends BaseManagerV2 {

    private static final String TAG = "MenuStateDataManager";

    /** 表名 */
    private static final String TABLE_NAME = "tb_menu_state";

    /** skey 列名（主键，由 phoneNum + actionData 生成的 MD5） */
    private static String SKEY_COLUMN = "skey";

    /** ph 列名（手机号） */
    private static String PH_COLUMN = "ph";

    /** menu_item_action_data 列名（菜单动作数据 JSON） */
    private static String ACTION_DATA_COLUMN = "menu_item_action_data";

    private static MenuStateDataManager instance;

    /**
     * 获取 MenuStateDataManager 单例。
     */
    public synchronized static MenuStateDataManager getInstance() {
        // Built lazily under the class lock so every caller shares one manager.
        if (instance == null) {
            instance = new MenuStateDataManager();
        }
        return instance;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    @Override
    protected final String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected final String getPrimaryKey() {
        return "skey";
    }

    @Override
    protected final String[] getColumns() {
        // These names must match the keys MenuStateTask puts into each record.
        return new String[]{"skey", "ph", "menu_item_action_data"};
    }
}
