/*
 * Manages the movie cache table as a lazily created singleton on top of BaseDBDataManager,
 * overriding the table name, log tag, row-to-item mapping and expiry hooks. Lookups and saves are
 * keyed by movie_name, and queryExpiredMovieName checks whether a stored entry is stale or already
 * holds data.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.dex.DexUtil;

public final class MovieMessageManager extends BaseDBDataManager {
    /**
     * 15 days in milliseconds (15 × 86,400,000); deleteInvalidData uses the same literal directly.
     */
    private static final long validPeriodMillis = 1296000000;
    private static final String logTag = "MovieMessageManager";
    private static String tableName = "tb_url_msg_movie";
    private static String dropTableSql = " DROP TABLE IF EXISTS tb_url_msg_movie";
    public static String createTableSql = "create table  if not exists tb_url_msg_movie (_id INTEGER PRIMARY KEY,movie_name TEXT,hasdata integer default 0,date integer default 0,data TEXT)";
    private static String idColumn = "_id";
    private static String movieNameColumn = "movie_name";
    private static String dataColumn = "data";
    private static String hasDataColumn = "hasdata";
    private static String dateColumn = "date";

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    static final class InstanceHolder {
        private static MovieMessageManager instance = new MovieMessageManager();

        private InstanceHolder() {
        }
    }

    private MovieMessageManager() {
    }

    public static MovieMessageManager getInstance() {
        return InstanceHolder.instance;
    }

    public final MovieMessage queryByMovieName(String movieName) {
        return (MovieMessage) queryValidData("movie_name=?", new String[]{movieName});
    }

    public final void saveMovieData(String movieName, ContentValues item) {
        insertOrUpdate("movie_name=?", new String[]{movieName}, item);
    }

    protected final boolean deleteInvalidData(IDataItem item) {
        // Example: an entry updated at time T counts as invalid once the clock passes T +
        // 1,296,000,000 ms; a null item is never invalid.
        return item != null && System.currentTimeMillis() > ((MovieMessage) item).getUpdateTime() + 1296000000;
    }

    protected final IDataItem getDataItem(XyCursor cursor) {
        return new MovieMessage(cursor);
    }

    protected final String getLogTag() {
        return logTag;
    }

    protected final String getTableName() {
        return tableName;
    }

    public final String queryExpiredMovieName(String movieName) {
        try {
            // Matches the row when its date is older than now minus the update cycle for type 51
            // (passed one day, 86,400,000 ms) or its hasdata is not 0; the result comes from
            // querySingleFieldValue, and any Throwable gives null.
            return querySingleFieldValue("movie_name", "movie_name = ? and ( date < ? or hasdata != ? ) ",
                    new String[]{movieName,
                    String.valueOf(System.currentTimeMillis() - DexUtil.getUpdateCycleByType(51, 86400000L)), "0"});
        } catch (Throwable th) {
            return null;
        }
    }
}
