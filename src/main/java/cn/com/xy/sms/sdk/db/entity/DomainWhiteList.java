/*
 * Keeps a SQLite table mapping each pub_id to its domain names and a version string.
 * importFromReader replaces the whole table from a text stream. Its first line must be
 * "PVER:<version>", and the replacement happens only when that version is newer than the one
 * stored in system params under versionKey. saveDomains upserts single rows by pub_id.
 * getDomainName and getVersionMap read the table back, catching any error and returning null or
 * the entries collected so far.
 */
package cn.com.xy.sms.sdk.db.entity;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.service.domainservice.DomainInfo;
import cn.com.xy.sms.sdk.util.FileUtils;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainWhiteList {
   /**
    * Key in SysParamEntityManager holding the version of the last successful import;
    * importFromReader reads and writes it.
    */
   private static String versionKey = "local_domain_white_list_version";
    private static final String TABLE_NAME = "tb_domain_white_list";
    private static String dropSql = " DROP TABLE IF EXISTS tb_domain_white_list";
    // 表字段
    private static final String ID_COLUMN = "_id";
    private static final String DOMAIN_NAME_COLUMN = "domain_name";
    private static final String VERSION_COLUMN = "version";
    private static final String PUB_ID_COLUMN = "pub_id";
    public static String createSql = "create table  if not exists tb_domain_white_list (" + ID_COLUMN
            + " INTEGER PRIMARY KEY," + DOMAIN_NAME_COLUMN + " TEXT ," + PUB_ID_COLUMN + " VARCHAR ,"
            + VERSION_COLUMN + " VARCHAR)";
    private String cachedVersion;

    private static DomainWhiteList instance = null;

    private DomainWhiteList() {
        
    }

    /**
     * The lock is taken on every call, so only one instance is ever created; it is needed only for
     * the instance methods loadFromAssets and saveDomains.
     */
    public static DomainWhiteList getInstance() {
        synchronized (DomainWhiteList.class) {
            if (instance == null) {
                instance = new DomainWhiteList();
            }
        }
        return instance;
    }

    /**
     * Returns the domain column of the first row whose pub_id matches, or null when no row
     * matches, the cursor is null or any Throwable occurs. After an import, the value may hold
     * several domains joined by ";".
     */
    public static String getDomainName(String pubId) {
        String domainName = null;
        XyCursor cursor = null;
        try {
            cursor = DBManager.query(TABLE_NAME, new String[]{DOMAIN_NAME_COLUMN}, PUB_ID_COLUMN + " =?",
                    new String[]{pubId});
            if (cursor != null && cursor.moveToFirst()) {
                domainName = cursor.getString(cursor.getColumnIndex(DOMAIN_NAME_COLUMN));
            }
        } catch (Throwable e) {
        } finally {
            XyCursor.closeCursor(cursor, true);
        }
        return domainName;
    }
    /**
     * Reads one header line, then data lines of the form "pubId,domain". Only consecutive lines
     * with the same pubId merge into one row. For example, "PVER:5", "a,x.com", "a,y.com",
     * "b,z.com" yields the rows (a, "x.com;y.com", 5) and (b, "z.com", 5).
     */
    private static void importFromReader(BufferedReader bufferedreader) {
        int i_isfirstline = 1;
        String s_pubId = null;
        String s_domainlist = null;
        String s_version = null;
        String s_Lastver = null;
        SQLiteDatabase db = null;
        SQLiteStatement sql = null;
        try {
            String str;
            while ((str = bufferedreader.readLine()) != null) {
                if (i_isfirstline != 0) {
                    if ((str).startsWith("PVER:")) {
                        s_version = (str).substring(5, (str).length());
                        s_Lastver = SysParamEntityManager.getStringParam(cn.com.xy.sms.sdk.constant.Constant.getContext(),versionKey);
                        // Versions are compared as strings with compareTo, not as numbers. An
                        // equal or older version stops reading before the database is opened, so
                        // the table is left untouched.
                        if (!StringUtils.isNull(s_Lastver) && s_version.compareTo(s_Lastver) <= 0) {
                            break;
                        }
                        db = DBManager.getSQLiteDatabase();
                        if (db == null) {
                            // 数据库不可用时不记录版本号
                            return;
                        }
                        db.beginTransaction();
                        i_isfirstline = 0;
                        sql = db.compileStatement(
                                "INSERT INTO " +TABLE_NAME+ "("+PUB_ID_COLUMN+","+DOMAIN_NAME_COLUMN+","+VERSION_COLUMN+")VALUES(?,?,?)");
                        // The delete runs inside the transaction just begun, so clearing the old
                        // rows and inserting the new ones are committed together.
                        db.compileStatement("DELETE FROM "+TABLE_NAME).executeUpdateDelete();
                    } else {
                        break;
                    }
                    continue;
                }
                String[] tmpResult;
                // Fields after the second comma are ignored; the pubId and domain come from the
                // first two fields only.
                tmpResult = str.split(",");
                String pubId = tmpResult[0];
                String domainlist = tmpResult[1];
                // The pending group is written only when a different pubId appears. If a pubId
                // reappears later, not adjacent to its earlier lines, it gets a second row.
                if (!StringUtils.isNull(s_pubId)) {
                    if (pubId.equals(s_pubId)) {
                        s_domainlist = s_domainlist + ";" + domainlist;
                        continue;
                    }
                    sql.bindString(1, s_pubId);
                    sql.bindString(2, s_domainlist);
                    sql.bindString(3, s_version);
                    sql.executeInsert();
                }
                s_domainlist = domainlist;
                s_pubId = pubId;
            }
            // Flushes the last pending group, which the loop never writes because no following
            // pubId triggers it.
            if (!StringUtils.isNull(s_domainlist) && !StringUtils.isNull(s_pubId)) {
                sql.bindString(1, s_pubId);
                sql.bindString(2, s_domainlist);
                sql.bindString(3, s_version);
                sql.executeInsert();
            }
            if (StringUtils.isNull(s_Lastver) || s_version.compareTo(s_Lastver) > 0) {
                SysParamEntityManager.setParam(versionKey, s_version);
            }
        } catch (Throwable e2) {
           
        } finally {
        	// The transaction is marked successful and ended here, so the rows written before the
        	// loop stopped are kept.
        	if (db != null && db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            DBManager.close(db);
        }
    }
    
    /**
     * Updates every row with this pub_id; only when the update reports no affected rows is a new
     * row inserted. Errors are swallowed.
     */
    private static void updateOrInsert(String conditionValue, ContentValues values) {
        try {
            if (DBManager.update(TABLE_NAME, values, PUB_ID_COLUMN + " =?",
                    new String[]{conditionValue}) <= 0) {
                DBManager.insert(DomainWhiteList.TABLE_NAME, values);
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Builds a pub_id to version map. If several rows share a pub_id, the one read last wins.
     */
    public static Map<String,String> getVersionMap(){
    	Map<String,String> map = new HashMap<String,String>();
    	XyCursor cursor = null;
    	try {
    		cursor = DBManager.query(TABLE_NAME, new String[]{PUB_ID_COLUMN,VERSION_COLUMN}, null,
    				null);
    		if(cursor != null){
    			int pubidColumnIndex = cursor.getColumnIndex(PUB_ID_COLUMN);
				int versionColumnIndex = cursor.getColumnIndex(VERSION_COLUMN);
				
				while(cursor.moveToNext()){
					
					map.put(cursor.getString(pubidColumnIndex), cursor.getString(versionColumnIndex));
				}
    		}
    	}catch (Throwable e) {
			return map;
		} finally {
			XyCursor.closeCursor(cursor, true);
		}
    	return map;
    }
    
    private synchronized void loadFromAssets() {
        InputStream inputStream = null;
        InputStreamReader intputReader = null;
        BufferedReader bufferReader = null;
        try {
            AssetManager am = Constant.getPackageContext().getAssets();
            // The asset is decoded as GBK before being handed to importFromReader.
            inputStream = am.open("duoqu_domain_white_list.txt");
            intputReader = new InputStreamReader(inputStream, "gbk");
            bufferReader = new BufferedReader(intputReader);

            importFromReader(bufferReader);
        } catch (Throwable e) {
        } finally {
            FileUtils.close(bufferReader);
            FileUtils.close(intputReader);
            FileUtils.close(inputStream);
        }

    }
    
    
    
	/**
	 * Each entry is upserted on its own with no shared transaction. A failure on one entry is
	 * swallowed inside updateOrInsert and does not stop the rest; the list itself must not be
	 * null.
	 */
	public final void saveDomains(List<DomainInfo> domains) {
		for(DomainInfo domain :domains){
			ContentValues values = new ContentValues();
			values.put(PUB_ID_COLUMN, domain.getPubId());
			values.put(VERSION_COLUMN, domain.getVersion());
	    	values.put(DOMAIN_NAME_COLUMN, domain.getDomainName());
	    	updateOrInsert(domain.getPubId(), values);
		}
		
    }
}
