/*
 * Stores the assistant's data in SQLite and serves it by URI under one authority, using a static
 * UriMatcher that maps each path to a code and then to a table name. Insert, update and delete
 * write through the base class's database and record the URI with addPendingUri only when a row
 * changed. Queries use the readable database and register the URI for change notification.
 * Bookmark icon URIs are served as a blob file descriptor instead of a cursor.
 */
package com.meizu.assistant.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.meizu.assistant.api.DbOperations;
import com.meizu.assistant.tools.SQLiteContentProvider;

import java.io.FileNotFoundException;
import java.util.List;

public class AssistantProviderImpl extends SQLiteContentProvider {

    /**
     * Match codes only need to be distinct; getTableNameForCode maps each back to its table,
     * except BOOKMARK_ICON, which only openAssetFile uses.
     */
    private static final int BOOKMARK_TABLE = 1;
    private static final int BOOKMARK_ICON = 2;
    private static final int PARSED_MMS_TABLE = 21;
    private static final int PLANE_TABLE = 31;
    private static final int TRAIN_TABLE = 41;
    private static final int HOTEL_TABLE = 51;
    private static final int CREDIT_TABLE = 61;
    private static final int TRAFFIC_TABLE = 71;
    private static final int SERVER_EXPRESS_TABLE = 81;
    private static final int EXPRESS_PHONE_TABLE = 91;
    private static final int TELEPHONY_FARE_TABLE = 101;
    private static final int FAILED_PARSED_MMS_TABLE = 111;
    private static final int TODO_TABLE = 121;
    private static final int CARD_SETTING_TABLE = 122;

    private static final int ARTICLE_IMAGE_TABLE = 3;
    private static final int SHOP_ORDER_TABLE = 11;

    /**
     * Static, so the proxy can resolve table names through getTableName without an instance.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "bookmark", BOOKMARK_TABLE);
        // Each "#" matches one numeric segment, e.g. bookmark/icon/7/2.
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "bookmark/icon/#/#", BOOKMARK_ICON);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "shop_order", SHOP_ORDER_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "parsed_mms", PARSED_MMS_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "mms_plane", PLANE_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "mms_train", TRAIN_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "mms_hotel", HOTEL_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "credit_bill", CREDIT_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "traffic_violation", TRAFFIC_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "server_express", SERVER_EXPRESS_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "express_phone", EXPRESS_PHONE_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "telephony_fare", TELEPHONY_FARE_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "failed_parsed_mms", FAILED_PARSED_MMS_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "todo", TODO_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "card_setting", CARD_SETTING_TABLE);
        uriMatcher.addURI("com.meizu.assistant.service.db.assistant", "article_image", ARTICLE_IMAGE_TABLE);
    }

    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        return new DatabaseHelper2(context);
    }
    
    @Override
    public String getType(Uri uri) {
        return null;
    }
    
    @Override
    public Uri insertInternal(Uri uri, ContentValues values,
            boolean callerIsSyncAdapter) {
        
        String tableName = getTableNameForCode(uriMatcher.match(uri));
        long id = database.insert(tableName, null, values);
        
        // insert returns -1 on failure, so only a real row id extends the URI. For example, id 12
        // on mms_plane gives mms_plane/12 with a db_operation query parameter carrying the INSERT
        // operation's string.
        if(id > 0) {
            uri = uri.buildUpon().appendPath(String.valueOf(id))
                    .appendQueryParameter("db_operation", DbOperations.Operation.INSERT.toString())
                    .build();
            addPendingUri(uri);
            
            return uri;
        }
        
        // Null tells the caller that no row was added.
        return null;
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values,
            String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter) {
        
        String tableName = getTableNameForCode(uriMatcher.match(uri));
        int rows = database.update(tableName, values, selection, selectionArgs);
        
        // Updates that change nothing are not recorded as pending.
        if(rows > 0)
            addPendingUri(uri);
        
        return rows;
    }

    @Override
    public int deleteInternal(Uri uri, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter) {
        
        String tableName = getTableNameForCode(uriMatcher.match(uri));
        int rows = database.delete(tableName, selection, selectionArgs);
        
        // As with update, only deletes that removed rows are recorded.
        if(rows > 0)
            addPendingUri(uri);
        
        return rows;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        
        String tableName = getTableNameForCode(uriMatcher.match(uri));
        
        Cursor res = null;
        // A URI with no table, such as an unmatched one or the icon URI, yields a null cursor
        // rather than an exception.
        if(tableName != null) {
            SQLiteDatabase db = getOpenHelper().getReadableDatabase();
            res = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
        }
        
        // The cursor is tied to the request URI so its observers hear about later changes to it.
        if(res != null)
            res.setNotificationUri(getContext().getContentResolver(), uri);
        
        return res;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
   
        int code = uriMatcher.match(uri);
        // Only the icon URI is handled here; every other URI goes to the base implementation.
        if(code != BOOKMARK_ICON)
            return super.openAssetFile(uri, mode);
        
        // both segments are digits-only, enforced by the "#" wildcards of the matcher
        List<String> pathSegments = uri.getPathSegments();
        // The last segment selects the ICON column suffix and the one before it the row id. For
        // bookmark/icon/7/2 this builds SELECT ICON2 FROM bookmark WHERE _id=7.
        String sql = "SELECT ICON" + pathSegments.get(pathSegments.size() - 1) + " FROM bookmark WHERE _id="
                + pathSegments.get(pathSegments.size() - 2);
        SQLiteDatabase db = getOpenHelper().getReadableDatabase();
        return queryBlobFileDescriptor(db, sql);
    }
    
    /**
     * Returns null for unmatched URIs and for the icon URI, since neither maps to a table code.
     */
    public static String getTableName(Uri uri) {
        return getTableNameForCode(uriMatcher.match(uri));
    }

    /**
     * Reads the blob from the statement's first result row as a file descriptor, closing the
     * statement in finally even when the query throws. A length of -1 marks the descriptor as
     * covering the whole blob from offset 0; a null descriptor yields null.
     */
    private AssetFileDescriptor queryBlobFileDescriptor(SQLiteDatabase db, String sql) {
        SQLiteStatement prog = db.compileStatement(sql);
        ParcelFileDescriptor fd = null;
        try {
            fd = prog.simpleQueryForBlobFileDescriptor();
        } finally {
            prog.close();
        }
        if (fd != null) {
            return new AssetFileDescriptor(fd, 0, -1);
        } else {
            return null;
        }
    }

    /**
     * Reverses the matcher registration; BOOKMARK_ICON and unknown codes, including NO_MATCH, give
     * null.
     */
    private static String getTableNameForCode(int code) {
        switch(code) {
        case BOOKMARK_TABLE:
            return "bookmark";
        case PARSED_MMS_TABLE:
            return "parsed_mms";
        case PLANE_TABLE:
            return "mms_plane";
        case TRAIN_TABLE:
            return "mms_train";
        case HOTEL_TABLE:
            return "mms_hotel";
        case CREDIT_TABLE:
            return "credit_bill";
        case TRAFFIC_TABLE:
            return "traffic_violation";
        case SERVER_EXPRESS_TABLE:
            return "server_express";
        case EXPRESS_PHONE_TABLE:
            return "express_phone";
        case TELEPHONY_FARE_TABLE:
            return "telephony_fare";
        case FAILED_PARSED_MMS_TABLE:
            return "failed_parsed_mms";
        case TODO_TABLE:
            return "todo";
        case CARD_SETTING_TABLE:
            return "card_setting";
        case SHOP_ORDER_TABLE:
            return "shop_order";
        case ARTICLE_IMAGE_TABLE:
            return "article_image";
        }
        
        return null;
    }
}
