/*
 * Serves two roles. Instances carry a status, an optional extras map and a params map built from
 * key/value argument pairs. Static methods read and write PuDataItem rows in the tb_scene_pudata
 * table through DBManager. Each query maps the sceneId, folder, name and status columns onto a
 * PuDataItem and closes its cursor in a finally block. Errors are caught, so callers get an empty
 * or partly filled list rather than an exception.
 */
package cn.com.xy.sms.sdk.queue;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.db.entity.PuDataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenePuDataStore {
	int status;
	private Map extras;
	private static int STATUS_ACTIVE = 1;
	private static int STATUS_INACTIVE = 2;
	private static String TABLE_NAME = "tb_scene_pudata";
	private static String COLUMN_SCENE_ID = "sceneId";
	private static String COLUMN_FOLDER = "folder";
	private static String COLUMN_NAME = "name";
	private static String COLUMN_STATUS = "status";
	private static String COLUMN_OTHERS = "others";
	/**
	 * sceneId is the primary key, so two rows cannot share one sceneId; insert fills only the
	 * first four columns and leaves others unset.
	 */
	public static String SQL_CREATE_TABLE = ("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
	        + "(" + COLUMN_SCENE_ID + " TEXT PRIMARY KEY,"
	        + COLUMN_FOLDER + " TEXT,"
	        + COLUMN_NAME + " TEXT,"
	        + COLUMN_STATUS + " INTEGER,"
	        + COLUMN_OTHERS + " TEXT)");
	private static String SQL_DROP_TABLE = ("DROP TABLE IF EXISTS " + TABLE_NAME);
	private static int STATUS_DEFAULT = 0;
	/**
	 * Stays null unless the constructor receives a non-empty, even-length argument list.
	 */
	HashMap<String,String> params = null;
	
	/**
	 * 
	 * @param status
	 * @param args  两个参数 a value b value
	 */
	public ScenePuDataStore(int status,String... args){
	    extras = null;
		this.status = status;
		// An odd or empty argument list leaves params null, e.g. ("a","1","b") has length 3 and
		// returns here.
		if(args.length % 2 !=0 || args.length <= 0){
			return;
		}
		params = new HashMap<String,String>();
		for(int i = 0; i < args.length; i+=2){
			// Pairs whose value is null or empty are skipped, and a repeated key keeps its last
			// value, e.g. ("a","","b","2","b","3") gives {b=3}.
			if(args[i+1] == null || args[i+1].equals("")){
				continue;
			}
			params.put(args[i], args[i+1]);
		}
	}
	
	/**
	 * Leaves status at 0 and both params and extras null.
	 */
	public ScenePuDataStore(){
		super();
	}
	
	public final Map getExtras() {
		return this.extras;
	}

	public final void setExtras(Map map) {
		this.extras = map;
	}
	
	/**
	 * Returns without touching the database when the item is null or its sceneId is empty;
	 * database exceptions are caught inside.
	 */
	public static  void insert(PuDataItem p){
		if(p == null || TextUtils.isEmpty(p.sceneId)){
			return;
		}
		try{
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_SCENE_ID, p.sceneId);
			cv.put(COLUMN_FOLDER, p.folder);
			cv.put(COLUMN_NAME, p.name);
			cv.put(COLUMN_STATUS, p.status);
			DBManager.insert(TABLE_NAME, cv);
		}catch(Exception e){
		    StringBuilder sb = new StringBuilder();
		    sb.append("insertSceneParseFile exp:");
		    sb.append(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Column indexes are resolved once before the loop, and the returned list is never null; if
	 * reading fails midway, it holds the rows read so far.
	 */
	public static  List<PuDataItem> queryAllByStatus(int status){
		List<PuDataItem> puDataList = new ArrayList<PuDataItem>();
		XyCursor xyCursor = null;
		try {
			xyCursor = DBManager.query(TABLE_NAME, null, "status = ? ", new String[] { String.valueOf(status) });
			if (xyCursor != null && xyCursor.getCount() > 0) {
				int sceneIdIdx = xyCursor.getColumnIndex(COLUMN_SCENE_ID);
				int folderIdx = xyCursor.getColumnIndex(COLUMN_FOLDER);
				int nameIdx = xyCursor.getColumnIndex(COLUMN_NAME);
				int statusIdx = xyCursor.getColumnIndex(COLUMN_STATUS);
				while (xyCursor.moveToNext()) {
					PuDataItem p = new PuDataItem();
					p.sceneId = xyCursor.getString(sceneIdIdx);
					p.folder = xyCursor.getString(folderIdx);
					p.name = xyCursor.getString(nameIdx);
					p.status = xyCursor.getInt(statusIdx);
					puDataList.add(p);
				}
			}
		} catch (Throwable e) {
		    StringBuilder sb = new StringBuilder();
		    sb.append("queryAllByStatus:exp:");
		    sb.append(e.getLocalizedMessage());		
		} finally {
			// Closing in finally releases the cursor on both the normal and the exception paths.
			XyCursor.closeCursor(xyCursor,true);
		}
		StringBuilder sb = new StringBuilder();
		  sb.append("queryAllByStatus:");
		  sb.append(puDataList.toString());
		  return puDataList;
	}
	
	/**
	 * Takes a comma-separated id string with optional double quotes, e.g. "\"a\",\"b\"" becomes
	 * "a,b" and then ["a","b"]. Ids are not trimmed, so " b" does not match "b". A null or empty
	 * input returns an empty list without querying.
	 */
	public static  List<PuDataItem> queryAllBySceneIds(String sceneIds){
		List<PuDataItem> puDataList = new ArrayList<PuDataItem>();
		if(TextUtils.isEmpty(sceneIds)){
			return puDataList;
		}
		XyCursor xyCursor = null;
		try {
			sceneIds=sceneIds.replace("\"", "");
			String[] split = sceneIds.split(",");
			 StringBuilder sb = new StringBuilder();
	    sb.append("SELECT * FROM ");
	    sb.append(TABLE_NAME);
	    sb.append(" WHERE ");
	    sb.append(COLUMN_SCENE_ID);
	    sb.append(" IN (");
	    // One placeholder per id, e.g. two ids give "IN (?,?)", so each id is passed as a bound
	    // argument rather than written into the SQL text.
	    sb.append(makePlaceholders(split.length));  
	    sb.append(")");
	    xyCursor = DBManager.rawQuery(sb.toString(), copyArray(split, new String[0]));
	    if (xyCursor != null && xyCursor.getCount() > 0) {
	        int sceneIdIdx = xyCursor.getColumnIndex(COLUMN_SCENE_ID);
	        int folderIdx = xyCursor.getColumnIndex(COLUMN_FOLDER);
	        int nameIdx = xyCursor.getColumnIndex(COLUMN_NAME);
	        int statusIdx = xyCursor.getColumnIndex(COLUMN_STATUS);
	        while (xyCursor.moveToNext()) {
	          PuDataItem p = new PuDataItem();
	          p.sceneId = xyCursor.getString(sceneIdIdx);
	          p.folder = xyCursor.getString(folderIdx);
	          p.name = xyCursor.getString(nameIdx);
	          p.status = xyCursor.getInt(statusIdx);
	          puDataList.add(p);
	        }
	    }
	} catch (Throwable e) {
	   StringBuilder  stringBuilder = new StringBuilder();          
       stringBuilder.append("queryAllByStatus:exp:");
              stringBuilder.append(e.getLocalizedMessage());
		} finally {
			XyCursor.closeCursor(xyCursor,true);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("queryAllBySceneIds:");
		sb.append(puDataList.toString());
		return puDataList;
	}
	
	/**
	 * sceneId is only checked for emptiness; the WHERE clause matches on name alone, so every row
	 * with that name receives the new status.
	 */
	public static void updateStatusByName(String sceneId, String name, int status){
		if(TextUtils.isEmpty(sceneId) || TextUtils.isEmpty(name)){
			return;
		}
		try{
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_STATUS, status);
			DBManager.update(TABLE_NAME, cv,(COLUMN_NAME + " = ?"),new String[]{name});
		}catch(Exception e){
		    StringBuilder sb = new StringBuilder();
		    sb.append("insertSceneParseFile exp:");
		    sb.append(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns a same-length copy of source; the extra arrays passed as rest do not affect the
	 * result.
	 */
	private static <T> T[] copyArray(T[] source, T[]... rest) {
	    return Arrays.copyOf(source, source.length);
	}

	/**
	 * Counts the rows with the given status by fetching only the sceneId column and reading the
	 * cursor's row count; it yields 0 when the cursor is null or the query throws.
	 */
	private static int getCountByStatus(int status){
		XyCursor xyc = null;
		int count = 0;
		try {
			xyc = DBManager.query(TABLE_NAME, new String[] { COLUMN_SCENE_ID }, COLUMN_STATUS
					+ " =?", new String[] { String.valueOf(status) });
			if (xyc != null) {
				count = xyc.getCount();
			}
		} catch (Exception e) {
			
		} finally {
			XyCursor.closeCursor(xyc,true);
		}
		StringBuilder sb = new StringBuilder();
		  sb.append("getCountByStatus status:").append(status);
		  sb.append(",count:");
		  sb.append(count);
		return count;
	}
	
	 /**
	  * Joins length question marks with commas, e.g. 3 gives "?,?,?".
	  */
	 private static String makePlaceholders(int length) {
	        return TextUtils.join(",", Collections.nCopies(length, "?"));
	    }
	
	/**
	 * May return null when the constructor did not build params.
	 */
	public final HashMap<String, String> getParams() {
		return this.params;
	}
}
