/*
 * Binds the shared base manager to the tb_active_record table by supplying its column names, an
 * auto-incremented id primary key and a log tag, and exposes a single instance through a holder
 * class.
 */
package cn.com.xy.sms.sdk.active.db;

import cn.com.xy.sms.sdk.db.base.BaseManagerV2;

public class ActiveRecordManager extends BaseManagerV2 {
    private static   String idColumn = "id";
    private static   String clsNameColumn = "cls_name";
    private static   String methodNameColumn = "method_name";
    private static   String readTypeColumn = "read_type";
    private static   String dtColumn = "dt";
    private static final String tableName = "tb_active_record";

    public static ActiveRecordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected String[] getColumns() {
        // The id column is listed alongside the data columns, so rows read back carry their id,
        // which the upload response handler uses to delete sent rows.
        return new String[] { idColumn, clsNameColumn, methodNameColumn, readTypeColumn, dtColumn };
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String getTag() {
        return ActiveRecordManager.class.getSimpleName();
    }

    @Override
    protected String getPrimaryKey() {
        return idColumn;
    }

    @Override
    protected boolean primaryKeyAutoIncrement() {
        return true;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call and only once, so exactly
     * one manager exists without explicit locking.
     */
    static final class InstanceHolder {
        private static final ActiveRecordManager INSTANCE = new ActiveRecordManager();

        private InstanceHolder() {

        }
    }
}
