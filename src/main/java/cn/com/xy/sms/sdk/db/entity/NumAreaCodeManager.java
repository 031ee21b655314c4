/*
 * Stores and looks up area-code records keyed by phone number in the tb_num_areacode table, each
 * with an i_id text, an extend field, a timestamp and a status. A singleton gives
 * BaseDBDataManager the table name, log tag and cursor-to-NumAreaCodeItem conversion; the
 * inherited update and query methods run the SQL. The public methods here only build where clauses
 * on num or i_id and keep results that are NumAreaCodeItem.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NumAreaCodeManager extends BaseDBDataManager{
   
    private static String idColumn = "id"; // ID
    private static String numColumn = "num"; // 号码
    private static String extendColumn = "extend";
    private static String areaCodeColumn = "area_code";
    private static String lastAreacodeTimeColumn = "last_areacode_time";
    private static String iIdColumn = "i_id";
    private static String statusColumn = "status";// 状态
    
    private static String tableName = "tb_num_areacode";
    private static final String logTag = "w";
    
    private static String dropTableSql = " DROP TABLE IF EXISTS " + tableName;
    
    /**
     * last_areacode_time and status default to 0 when an insert leaves them out.
     */
    public static String createTableSql = "create table " + " if not exists " + tableName + " (" + 
    idColumn + " INTEGER PRIMARY KEY," + numColumn + " TEXT," + iIdColumn + " TEXT," + extendColumn + " TEXT," +
    areaCodeColumn + " TEXT," + lastAreacodeTimeColumn + " INTEGER DEFAULT '0'," + statusColumn + " INTEGER DEFAULT '0'" + ")";

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * built then.
     */
    final static class NumAreaCodeManagerHolder {
        private static NumAreaCodeManager INSTANCE = new NumAreaCodeManager();

        private NumAreaCodeManagerHolder() {}
    }
    
    private NumAreaCodeManager() {
        super();
    }

    public static NumAreaCodeManager getInstance() {
        return NumAreaCodeManagerHolder.INSTANCE;
    }
    
    /**
     * Matches num exactly, so every row with that number is changed; the returned count comes from
     * update.
     */
    public final int updateByNum(String num, ContentValues contentValues) {
        return update(contentValues, numColumn + "=?", new String[] { num });
    }
    
    public final NumAreaCodeItem queryByNum(String num) {
        // Yields null when nothing is found or the item is not a NumAreaCodeItem.
        IDataItem dataItem = queryData(null, numColumn + "=?", new String[] { num }, null);
        if (dataItem != null && (dataItem instanceof NumAreaCodeItem)) {
            return (NumAreaCodeItem) dataItem;
        }
        return null;
    }
    
    public final List<NumAreaCodeItem> queryByIId(String iId) {
        // A substring match: iId "34" matches i_id values "12,34" and "134" alike. Returns null
        // only when the base query does.
        List<IDataItem> listDataItem = queryDataList(null, iIdColumn + " like ?", new String[] { "%" + StringUtils.in(iId) + "%" }, null, null);
        if(listDataItem != null) {
            List<NumAreaCodeItem> lisNum = new ArrayList<NumAreaCodeItem>();
            for (IDataItem dataItem : listDataItem) {
                if (dataItem != null && (dataItem instanceof NumAreaCodeItem)) {
                    lisNum.add((NumAreaCodeItem)dataItem);
                }
            }
            return lisNum;
        }
        return null;
    }
    
    @Override
    protected String getLogTag() {
        return logTag;
    }
    
    @Override
    protected IDataItem getDataItem(XyCursor cursor) {
        return new NumAreaCodeItem(cursor);
    }
    
    @Override
    protected String getTableName() {
        return tableName;
    }

    /**
     * Reports no item as invalid.
     */
    @Override
    protected boolean deleteInvalidData(IDataItem dataItem) {
        return false;
    }
}
