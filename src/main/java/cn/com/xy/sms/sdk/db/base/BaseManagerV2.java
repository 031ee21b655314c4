/*
 * Maps JSON objects onto the rows of one SQLite table, which a subclass names through its table
 * name, primary key and column list. Writes pass through upsert: keys that are not declared
 * columns are dropped, created_at and updated_at millisecond stamps are added, and the row is
 * updated by primary key or inserted when no row changed. Reads turn cursor rows into JSONObjects
 * whose values are all strings. The same column list that filters writes also builds the CREATE
 * TABLE statement, and every column except the primary key is TEXT.
 */
package cn.com.xy.sms.sdk.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseManagerV2 {
	
	public static final String COLUMN_CREATED_AT = "created_at" ;
	
	public static final String COLUMN_UPDATED_AT = "updated_at" ;
	
	/**
	 * Declared columns, fixed at construction; filterColumns and getCreateTableSql both read it.
	 */
	private List<String> columns;
	
	/**
	 * Subclasses override this to make the primary key an INTEGER AUTOINCREMENT column instead of
	 * TEXT.
	 */
	protected boolean primaryKeyAutoIncrement(){
		return false;
	}
	
	public BaseManagerV2() {
		// getColumns runs from the superclass constructor, before subclass field initialisers, so
		// it must not depend on instance fields. A null or empty array leaves no declared columns.
		String[] array =  getColumns();
		this.columns = array != null && array.length > 0 ? Arrays.asList(array):new ArrayList<String>();
	}
	
	/**
	 * Returns the count DBManager.delete reports, or -1 if it throws.
	 */
	public long delete(String whereClause, String... whereArgs){
		long result = -1;
		try {
			result = DBManager.delete(this.getTableName(), whereClause, whereArgs) ;
		} catch (Throwable e) {
			this.getTag() ;
			e.toString() ;
		}
		return result;
	}
	
	public long deleteById(String id){
		long result = -1;
		try {
			// Deletes by equality on the subclass's primary-key column, with the id bound as an
			// argument.
			result = DBManager.delete(this.getTableName(), this.getPrimaryKey() + "=?", new String[]{id}) ;
		} catch (Throwable e) {
			this.getTag() ;
			e.toString() ;
		}
		return result;
	}
	
	/**
	 * 插入或修改单条数据
	 * @param jsonObject
	 */
	public long insertOrUpdate(JSONObject jsonObject){
		return upsert(jsonObject, null);
	}
	
	/**
	 * 批量插入或修改数据
	 * @param jsonArray
	 * @param isStopFailure true为失败则停止剩余的执行，false则继续剩余执行的。
	 */
	public void insertOrUpdate(JSONArray jsonArray , boolean isStopFailure){
		
		if(jsonArray == null){
			SQLiteDatabase database = null;
			try {
				if (database != null && database.inTransaction()) {
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			} catch (Throwable e) {
				getTag();
			}
			return;
		}
		// All rows share one transaction on a database from DBManager. The finally block marks it
		// successful, ends it and hands the database back to DBManager.close.
		SQLiteDatabase database = null;
		try {
            database = DBManager.getSQLiteDatabase();
            if(database == null)
            	return;
            database.beginTransaction();
            
            for(int i = 0 ; i < jsonArray.length(); i ++){
                // A non-object entry gives null here, so upsert returns -1 for it.
                JSONObject value = jsonArray.optJSONObject(i);

                long resultId = upsert(value , database);
                
                //如果需要失败中止
                if(isStopFailure && resultId <= 0){
                	database.endTransaction();
                	break;
                }
            }
        }catch (Throwable e) {
        	this.getTag() ;
        }finally{
        	try {
				if(database != null && database.inTransaction()){
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			} catch (Throwable e) {
				getTag() ;
			}
        	if(database != null){
        		DBManager.close(database);
        	}
        }
    }

	/**
     * 根据主键修改或增加数据
     * @param jsonObject
     * @param database
     * @return
     */
    private long upsert(JSONObject jsonObject, SQLiteDatabase database) {
    	long result = -1;
    	try {
    		if(jsonObject == null)
    			return result;
    		
    		//过滤列
    		jsonObject = filterColumns(jsonObject) ;
    		
    		//增加时间戳字段
    		jsonObject = addTimestamps(jsonObject);
    		
    		ContentValues value = toContentValues(jsonObject);
    		
    		// created_at is kept out of the update so an existing row keeps its creation time.
    		boolean isHasCreated = value.containsKey(COLUMN_CREATED_AT) ;
    		if(isHasCreated){
    			value.remove(COLUMN_CREATED_AT) ;
    		}
    		
    		if(database != null){
    			// Matches on the primary-key value from the JSON. A missing key gives optString's
    			// empty string, which matches no row with a real key, so an insert follows.
    			result = database.update(this.getTableName(), value, this.getPrimaryKey()+"=?", new String[]{jsonObject.optString(this.getPrimaryKey())});
    		}else{
    			result = DBManager.update(this.getTableName(), value, this.getPrimaryKey()+"=?", new String[]{jsonObject.optString(this.getPrimaryKey())});
    		}
			
        	//更新没有修改到记录
			if(result <= 0){
				if(isHasCreated){
					// addTimestamps always sets updated_at, so a new row gets the same value for
					// both stamps.
					long createTime = value.containsKey(COLUMN_UPDATED_AT)?value.getAsLong(COLUMN_UPDATED_AT): System.currentTimeMillis() ;  
					value.put(COLUMN_CREATED_AT, createTime) ;
				}
				if(database != null){
        			// Returns the new rowid, or -1 when the insert fails.
        			return database.insert(this.getTableName(), null, value);
    			}else{
    				return DBManager.insert(this.getTableName(), value);
    			}
	        }
    	} catch (Throwable e) {
        	
        }
    	
    	return result;
    }
	
	/**
	 * 该列是否存在
	 * @param key
	 * @return
	 */
	private boolean isColumn(String key){
		// Empty or null keys are rejected, as is every key when no columns were declared.
		if(TextUtils.isEmpty(key))
			return false;
		return this.columns != null && this.columns.size() > 0 ?this.columns.contains(key) : false;
	}
	
	/**
	 *根据表的字段过滤Json
	 * @param jsonObject
	 * @return
	 */
	private JSONObject filterColumns(JSONObject jsonObject){
		JSONObject result = new JSONObject() ;
		if(jsonObject == null)
			return result;
		
		Iterator<String> iterator = jsonObject.keys() ;
		while(iterator.hasNext()){
			try {
				String key = iterator.next() ;
				if(!isColumn(key))
					continue;
				// optString stores every kept value as its string form, so numbers are written as
				// text.
				result.put(key, jsonObject.optString(key)) ;
			} catch (Throwable e) {}
		}
		return result;
	}
	
	
	private static JSONObject addTimestamps(JSONObject jsonObject) { 
		
		try {
			// created_at is always set to now. upsert drops it again unless it inserts.
			jsonObject.put(BaseManagerV2.COLUMN_CREATED_AT, System.currentTimeMillis()) ;
			// The caller's updated_at is kept only when "special_updated_at" is also present, for
			// example {special_updated_at:1, updated_at:500} keeps 500. Both keys must be declared
			// columns to get past filterColumns.
			boolean flag = jsonObject.has("special_updated_at") && jsonObject.has(BaseManagerV2.COLUMN_UPDATED_AT) ;
			jsonObject.put(BaseManagerV2.COLUMN_UPDATED_AT, flag ?jsonObject.optLong(BaseManagerV2.COLUMN_UPDATED_AT):System.currentTimeMillis()) ;
			return jsonObject ;
		} catch (JSONException e) {

		}
		
		return null ;
	}

	private static ContentValues toContentValues(JSONObject jsonObject){
		// Every value goes in as a String, which matches the TEXT columns from getCreateTableSql.
		ContentValues result = new ContentValues() ;
		Iterator<String> iterator = jsonObject.keys() ;
		while(iterator.hasNext()){
			String key = iterator.next() ;
			result.put(key, jsonObject.optString(key)) ;
		}
		return result ;
	}
	
	protected abstract String getTableName();
	
	protected abstract String getPrimaryKey();
	
	protected abstract String[] getColumns();
	
	/**
	 * The catch blocks call this but ignore the result.
	 */
	protected String getTag(){
		return this.getClass().getSimpleName() ;
	}
	
	/**
	 * 根据条件查询JSON数组。
	 * @param where
	 * @return
	 */
	public List<JSONObject> query(String where , String... whereValue){
		ArrayList<JSONObject> result = null;
		XyCursor c = null;
		try {
			result = new ArrayList<JSONObject>();
			
			// Any exception, including one raised during iteration, yields an empty list instead
			// of a partial one.
			c = DBManager.query(this.getTableName(), null, where, whereValue) ;
			while(c.moveToNext()){
				JSONObject row = cursorToJson(c.getCur());
				if(row != null){
					result.add(row);
				}
			}
		} catch (Throwable e) {
			getTag() ;
			e.toString() ;
			return new ArrayList<JSONObject>();
		}finally{
			// The cursor is closed whether the query succeeds or fails.
			XyCursor.closeCursor(c, true) ;
		}
		
		return result;
	}
	
	/**
	 * 根据条件查询JSON对象
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public List<JSONObject> query(String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit){
		
		ArrayList<JSONObject> result = null;
		XyCursor c = null;
		try {
			result = new ArrayList<JSONObject>();
			c = DBManager.query(this.getTableName(), null, selection, selectionArgs, groupBy, having, orderBy, limit) ;
			// Rows that cursorToJson cannot convert are skipped, not reported.
			while(c != null && c.moveToNext()){
				JSONObject row = cursorToJson(c.getCur());
				if(row != null){
					result.add(row);
				}
			}
		} catch (Throwable e) {
			getTag() ;
			e.toString() ;
			return new ArrayList<JSONObject>();
		}finally{
			XyCursor.closeCursor(c, true) ;
		}
		
		return result;
	}
	
	public JSONObject queryByKeyName(String value){
		XyCursor cursor = null;
		try {
			// Only the first matching row is returned. With no match or an error the result is
			// null.
			cursor = DBManager.query(getTableName(), null, getPrimaryKey()+"=?", new String[]{value});
			
			if(cursor != null && cursor.moveToFirst()){
				
				String[] columnNames = cursor.getColumnNames();
				JSONObject json = new JSONObject();
				
				for(String columnName:columnNames){
					// Each column is read through getString, so values come back as strings or
					// JSON nulls.
					json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
				}
				
				return json;
			}
			
		} catch (Throwable e) {
			getTag();
		}finally{
			if(cursor != null){
				XyCursor.closeCursor(cursor, true);
			}
		}
		
		return null;
	}

	
	/**
	 * 将游标的数据转为JSON
	 * @param cursor
	 * @return
	 */
	private static JSONObject cursorToJson(Cursor cursor) {
		JSONObject result = null;
		try {
			result = new JSONObject() ;
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Any failure on one column discards the whole row by returning null.
				result.put(cursor.getColumnName(i), cursor.getString(i)) ;
			}
		} catch (Throwable e) {
			return null;
		}
		return result;
	}
	
	/**
	 * 获取指定列最大值
	 * @param columnName
	 * @return
	 */
	public long queryMaxInteger(String columnName){
		XyCursor c = null;
		try {
			// columnName and the table name are put into the SQL text directly, not bound as
			// arguments.
			c = DBManager.rawQuery("SELECT MAX("+columnName+") AS result FROM "+this.getTableName(), null);
			if(c != null && c.moveToFirst()){
				int columnIndex = c.getColumnIndex("result");
				return c.getLong(columnIndex);
			}
            // An empty result set gives 0, the same as the error path.
            return 0l;
        }catch (Throwable e) { 
        	
        }finally{
        	if(c != null){
        		XyCursor.closeCursor(c, true) ;
        	}
        }
    	return 0l ;
	}
	
	
	
	/**
	 * 获取创建表的语句
	 * @return
	 */
	public String getCreateTableSql() {
		StringBuilder result = new StringBuilder("");
		if(TextUtils.isEmpty(this.getTableName())) 
			return result.toString();
		
		// For example, columns {id, name} with primary key id and no autoincrement give "create
		// table if not exists T (id TEXT PRIMARY KEY,name TEXT,created_at TEXT DEFAULT
		// '0',updated_at TEXT DEFAULT '0')".
		result.append(" create table if not exists " +this.getTableName() +" (") ;
		if(this.columns != null && this.columns.size() > 0 ){
			for(String value : this.columns){
				// Empty names are skipped so that no bare comma is emitted.
				if(TextUtils.isEmpty(value))
					continue ;
				result.append(value) ;
				if(value.equals(this.getPrimaryKey())){
					if(primaryKeyAutoIncrement()){
						result.append(" INTEGER PRIMARY KEY AUTOINCREMENT") ;
					}else{
						result.append(" TEXT PRIMARY KEY") ;
					}
				}else{
					result.append(" TEXT") ;
				}
				result.append(",") ;
			}
		}
		// The two timestamp columns are always appended last, so the statement stays valid even
		// with no declared columns.
		result.append(COLUMN_CREATED_AT + " TEXT DEFAULT '0'" + ",") ;
		result.append(COLUMN_UPDATED_AT + " TEXT DEFAULT '0'" + ")") ;
		return result.toString();
	}
	
	
	/**
	 * 删除表的语句
	 * @return
	 */
	public String getDropTableSql() {
		return " DROP TABLE IF EXISTS " + this.getTableName();
	}
}
