/*
 * Caches URL preview data in the SQLite table tb_url_preview as a singleton built on
 * BaseDBDataManager, with rows matched by a "url=?" selection. The base class turns cursor rows
 * into items through getDataItem and asks deleteInvalidData whether a row has expired.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.dex.DexUtil;

import java.util.List;

public final class UrlPreviewManager extends BaseDBDataManager {

    public static UrlPreviewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final DataRecord findValidByUrl(String url) {
        // The cast holds because getDataItem below builds every item as a DataRecord.
        return (DataRecord) queryValidData("url=?", new String[]{url});
    }

    public final List<IDataItem> findRecent(int number) {
        // Newest rows come first by date, and the count is passed on as a string.
        return queryDataList(null, null, null, "date desc", String.valueOf(number));
    }

    public final void insertOrUpdateByUrl(String url, ContentValues contentValues) {
        insertOrUpdate("url=?", new String[]{url}, contentValues);
    }

    public final DataRecord findByUrl(String url) {
        return (DataRecord) queryData(null, "url=?", new String[]{url}, null);
    }

    public final void updateOrInsertByUrl(String url, ContentValues contentValues) {
        updateOrInsert("url=?", new String[]{url}, contentValues);
    }

    public final String findExpiredUrl(String url) {
        try {
            // The cycle comes from DexUtil for type 45, with a default of 86400000 ms, which is
            // one day. A row counts as expired when its date is before now minus the cycle: with
            // the default, a row saved two days ago matches and its url is returned. Any
            // Throwable, including one from DexUtil, gives null.
            long update_cycle = DexUtil.getUpdateCycleByType(45, 86400000L);
            return querySingleFieldValue(COLUMN_URL, "url = ? and date < ? ",
                    new String[]{url, String.valueOf(System.currentTimeMillis() - update_cycle)});
        } catch (Throwable e) {
        }
        return null;
    }

    private static final long EXPIRE_MILLIS = 15L * 24L * 3600L * 1000L;
    private static final String LOG_TAG = "UrlPreviewManager";

    @Override
    protected final boolean deleteInvalidData(IDataItem item) {
        // Items older than EXPIRE_MILLIS (15 days, 1,296,000,000 ms) are reported invalid, and a
        // null item is not. The cast needs items made by getDataItem.
        if (null != item && System.currentTimeMillis() > ((DataRecord) item).getDate() + EXPIRE_MILLIS) {
            return true;
        }
        return false;
    }

    @Override
    protected final IDataItem getDataItem(XyCursor cursor) {
        return new DataRecord(cursor);
    }

    @Override
    protected final String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected final String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the singleton is created
     * lazily and only once.
     */
    static final class InstanceHolder {
        private static UrlPreviewManager INSTANCE = new UrlPreviewManager();

        private InstanceHolder() {
        }
    }

    private static String COLUMN_ID = "_id";
    private static String COLUMN_URL = "url";
    private static String COLUMN_DATA = "data";
    private static String COLUMN_DATE = "date";
    private static String COLUMN_CODE = "code";
    private static String TABLE_NAME = "tb_url_preview";
    private static String DROP_TABLE_SQL = " DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Built from the column fields above, which must stay declared before this line because static
     * fields are initialised in text order.
     */
    public static String CREATE_TABLE_SQL = "create table  if not exists " + TABLE_NAME + " (" + COLUMN_ID
            + " INTEGER PRIMARY KEY," + COLUMN_CODE + " INTEGER," + COLUMN_URL + " TEXT," + COLUMN_DATE
            + " integer default 0," + COLUMN_DATA + " TEXT)";
}
