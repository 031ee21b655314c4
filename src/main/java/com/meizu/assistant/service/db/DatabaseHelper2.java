package com.meizu.assistant.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.assistant.service.module.ParsedMmsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据表
 */
public class DatabaseHelper2 extends SQLiteOpenHelper {
    /**
     * Tag for most log lines here; the version-16 migration methods log under "assistant" instead,
     * so both tags are needed to follow an upgrade in the log.
     */
    private static final String TAG = "DatabaseHelper";
    /**
     * The framework compares this number with the one stored in the database file. Raising it
     * makes onUpgrade run with the stored number as oldVersion, so each raise needs a matching
     * oldVersion < N block there. The create*Table methods must also produce the same final
     * columns, because a fresh install runs only onCreate.
     */
    private static final int DATABASE_VERSION = 22;

    /**
     * The database file is named "assistant", and null selects the default cursor factory. Nothing
     * is opened here: onCreate, onUpgrade or onDowngrade runs on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public DatabaseHelper2(Context context) {
        super(context, "assistant", null, DATABASE_VERSION);
    }

    /**
     * Runs only for a database with no stored version and builds all fifteen tables in their
     * newest form, so none of the onUpgrade steps are needed afterwards. The call order does not
     * matter because no table declares a foreign key to another.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate db_version:" + DATABASE_VERSION);
        createBookmarkTable(db);
        createShopOrderTable(db);
        createParsedMmsTable(db);
        createMmsPlaneTable(db);
        createMmsTrainTable(db);
        createMmsHotelTable(db);
        createCreditBillTable(db);
        createTrafficViolationTable(db);
        createServerExpressTable(db);
        createExpressPhoneTable(db);
        createTelephonyFareTable(db);
        createFailedParsedMmsTable(db);
        createTodoTable(db);
        createCardSettingTable(db);
        createArticleImageTable(db);
    }

    /**
     * Each block tests oldVersion < N rather than equality, so a database several versions behind
     * runs every later block in order. For example, oldVersion 17 runs the blocks for 18, 19, 20,
     * 21 and 22. A block that drops and recreates a table loses its rows and gets the newest
     * columns. That is why later ALTER steps call columnExists first, since SQLite rejects adding
     * a column that already exists. SQLiteOpenHelper runs this in one transaction, so an uncaught
     * exception rolls every step back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade " + oldVersion + " --> " + newVersion);

        // Drop-and-create is used where the old rows are not kept; the new table comes back empty
        // with the columns createTelephonyFareTable declares today.
        if (oldVersion < 2) {
            // 手机话费表
            db.execSQL("DROP TABLE IF EXISTS telephony_fare");
            createTelephonyFareTable(db);
        }
        // bookmark is rebuilt at 4, 7, 9 and 13, so a database stored below 4 drops and creates it
        // four times in one pass and ends with one empty table in the newest form.
        if (oldVersion < 4) {
            // 浏览器字段bookmark
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            createBookmarkTable(db);
        }
        if (oldVersion < 5) {
            // 交通违章表
            db.execSQL("DROP TABLE IF EXISTS traffic_violation");
            createTrafficViolationTable(db);
        }
        // No DROP here: CREATE TABLE IF NOT EXISTS adds the table when it is missing and leaves an
        // existing one as it is.
        if (oldVersion < 6) {
            // 解析失败的短信记录表
            createFailedParsedMmsTable(db);
        }
        if (oldVersion < 7) {
            // 浏览器字段bookmark
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            createBookmarkTable(db);
        }
        if (oldVersion < 8) {
            // 手机话费表
            db.execSQL("DROP TABLE IF EXISTS telephony_fare");
            createTelephonyFareTable(db);
        }
        if (oldVersion < 9) {
            // 浏览器字段bookmark
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            createBookmarkTable(db);
        }
        if (oldVersion < 10) {
            // 官方快递电话号码表
            db.execSQL("DROP TABLE IF EXISTS express_phone");
            createExpressPhoneTable(db);
        }
        if (oldVersion < 11) {
            //待办表
            db.execSQL("DROP TABLE IF EXISTS todo");
            createTodoTable(db);
        }
        if (oldVersion < 12) {
            // 手机话费表
            db.execSQL("DROP TABLE IF EXISTS telephony_fare");
            createTelephonyFareTable(db);
        }
        if (oldVersion < 13) {
            // 浏览器字段bookmark
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            createBookmarkTable(db);
        }
        if (oldVersion < 14) {
            // 服务器端快递信息card
            db.execSQL("DROP TABLE IF EXISTS server_express");
            createServerExpressTable(db);
        }
        // Only stored versions 13 and 14 take this path. Databases at 11 or below had
        // telephony_fare rebuilt by the oldVersion < 12 block with both columns already declared,
        // and an ALTER for a column that exists would throw.
        if (oldVersion > 12 && oldVersion < 15) {
            // telephony_fare添加phone_number和card_imsi字段
            Log.i(TAG, "add phone_number column");
            db.execSQL("ALTER TABLE telephony_fare add phone_number VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE telephony_fare add card_imsi VARCHAR DEFAULT ''");
        }

        // Below 16 the card tables get their sync columns and the parse_id backfill. oldVersion is
        // passed on so addSyncColumns can tell whether telephony_fare still lacks those columns.
        if (oldVersion < 16) {
            handleTicketAndPaymentTableUpdate(db, oldVersion);
        }
        if (oldVersion < 17) {
            // 卡片设置表
            db.execSQL("DROP TABLE IF EXISTS card_setting");
            createCardSettingTable(db);
        }
        // The check is needed because a table created by the oldVersion < 6 block uses the current
        // schema, which already includes card_imsi.
        if (oldVersion < 18) {
            // 解析失败的短信记录表，增加卡的接收字段
            if (!columnExists(db, "failed_parsed_mms", "card_imsi")) {
                db.execSQL("ALTER TABLE failed_parsed_mms add card_imsi VARCHAR DEFAULT ''");
            }
        }
        // Each column is checked on its own, since an express_phone table rebuilt by the
        // oldVersion < 10 block already has both.
        if (oldVersion < 19) {
            if (!columnExists(db, "express_phone", "sync_status")) {
                db.execSQL("ALTER TABLE express_phone add sync_status VARCHAR DEFAULT ''");
            }
            if (!columnExists(db, "express_phone", "uuid")) {
                db.execSQL("ALTER TABLE express_phone add uuid VARCHAR DEFAULT ''");
            }
            // Gives every existing express_phone row its own random UUID string, with one UPDATE
            // per row keyed by _id. An empty table leaves the loop at once with nothing written.
            Cursor c = null;
            try {
                // Only _id is read, so column index 0 in the loop is the row id passed to the
                // update.
                c = db.query("express_phone", new String[]{"_id"}, null, null, null, null, null);
                while (c != null && c.moveToNext()) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put("uuid", UUID.randomUUID().toString());
                    db.update("express_phone", contentValues, "_id=?",
                            new String[]{String.valueOf(c.getLong(0))});
                }
            } catch (Exception e) {
                // A failure during the backfill is logged and swallowed, so onUpgrade goes on to
                // the later blocks, and rows not yet reached keep the column's default.
                Log.w(TAG, "onUpgrade:" + e.getMessage());
            } finally {
                if (null != c) {
                    c.close();
                }
            }
            Log.i(TAG, "--> upgrade 18 end");
        }
        if (oldVersion < 20) {
            Log.i(TAG, "--> upgrade to 20");
            // Only remark is tested: the five columns are always added together here and declared
            // together in createServerExpressTable, so remark being present stands for all five.
            if (!columnExists(db, "server_express", "remark")) {
                db.execSQL("ALTER TABLE server_express add remark VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE server_express add isDeleted VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE server_express add data1 VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE server_express add data2 VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE server_express add data3 VARCHAR DEFAULT ''");
            }
            Log.i(TAG, "--> upgrade to 20 end success");
        }

        if (oldVersion < 21) {
            Log.i(TAG, "--> upgrade to 21");
            // Checked column by column because a bookmark table rebuilt by an earlier block
            // already declares both html_body_content and custom_name.
            if (!columnExists(db, "bookmark", "html_body_content")) {
                db.execSQL("ALTER TABLE bookmark add html_body_content VARCHAR DEFAULT ''");
            }
            if (!columnExists(db, "bookmark", "custom_name")) {
                db.execSQL("ALTER TABLE bookmark add custom_name VARCHAR DEFAULT ''");
            }


            // IF NOT EXISTS makes this a no-op when article_image is already present.
            createArticleImageTable(db);
            Log.i(TAG, "--> upgrade to 21 end");
        }
        if (oldVersion < 22) {
            // The result is kept so it can be logged. The four columns are added as a group keyed
            // on flight_depart_gmt, because createMmsPlaneTable declares all four.
            boolean isColumnExist = columnExists(db, "mms_plane", "flight_depart_gmt");
            Log.i(TAG, "--> upgrade to 22 isColumnExist:" + isColumnExist);
            if (!isColumnExist) {
                db.execSQL("ALTER TABLE mms_plane add flight_depart_gmt VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE mms_plane add data1 VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE mms_plane add data2 VARCHAR DEFAULT ''");
                db.execSQL("ALTER TABLE mms_plane add data3 VARCHAR DEFAULT ''");
                Log.i(TAG, "--> upgrade to 22 end");
            }
        }
    }

    /**
     * Called when the stored version is newer than DATABASE_VERSION. Instead of migrating
     * backwards, it drops all fifteen tables and rebuilds them through onCreate, so every stored
     * row is lost. If a statement throws, the stack trace is printed and the remaining drops and
     * onCreate are skipped.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "--->onDowngrade oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        try {
            db.execSQL("DROP TABLE IF EXISTS bookmark");
            db.execSQL("DROP TABLE IF EXISTS shop_order");
            db.execSQL("DROP TABLE IF EXISTS parsed_mms");
            db.execSQL("DROP TABLE IF EXISTS mms_plane");
            db.execSQL("DROP TABLE IF EXISTS mms_train");
            db.execSQL("DROP TABLE IF EXISTS mms_hotel");
            db.execSQL("DROP TABLE IF EXISTS credit_bill");
            db.execSQL("DROP TABLE IF EXISTS traffic_violation");
            db.execSQL("DROP TABLE IF EXISTS server_express");
            db.execSQL("DROP TABLE IF EXISTS express_phone");
            db.execSQL("DROP TABLE IF EXISTS telephony_fare");
            db.execSQL("DROP TABLE IF EXISTS failed_parsed_mms");
            db.execSQL("DROP TABLE IF EXISTS todo");
            db.execSQL("DROP TABLE IF EXISTS card_setting");
            db.execSQL("DROP TABLE IF EXISTS article_image");
            // Reusing onCreate gives the rebuilt database the same schema as a fresh install.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests for a column by running a query that returns no rows and reading the cursor's column
     * names, so the cost does not grow with table size. getColumnIndex returns -1 for an absent
     * name. A missing table makes rawQuery throw, which is logged and returns false. The table
     * name is concatenated into the SQL, and every caller here passes a fixed literal.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String columnName) {
        Cursor c = null;
        boolean exists = false;
        try {
            c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (c != null && c.getColumnIndex(columnName) != -1) {
                exists = true;
            }
        } catch (Exception ignore) {
            Log.e(TAG, "checkColumnExist..." + ignore.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exists;
    }

    // 在数据升级时重构数据库的话，在 onCreate 方法中只会创建最新表结构，之前版本中的表及数据都会丢失
    // 对于表不存在的情况，数据库会调用 onCreate，该方法只是针对 onUpgrade 的过程
    // 而且当重构了一个表时，对其他表是没有影响的，所以需要增加字段时只管按 alter 的方式进行即可
    private void handleTicketAndPaymentTableUpdate(SQLiteDatabase db, int oldVersion) {
        // Adds the sync columns first, then loads every parsed_mms row into memory. The cursor is
        // closed before any card table is updated, so the reads and writes never overlap on one
        // open cursor.
        Log.i("assistant", "--> handleTicketAndPaymentTableUpdate begin");
        // uptimeMillis is monotonic, so the duration logged at the end is not skewed by wall-clock
        // changes during the upgrade.
        long startTime = SystemClock.uptimeMillis();
        // An exception from addSyncColumns or the update loop ends this method early and is only
        // logged; onUpgrade then continues with the blocks for 17 and later.
        try {
            // 为所有的表增加7个同步相关的字段
            addSyncColumns(db, oldVersion);

            // The order of this array fixes the cursor indices used below: 0 is _id, 1 phone_num,
            // 2 content, 3 action_json and 4 all_json.
            String[] projection = new String[]{
                    "_id",
                    "phone_num",
                    "content",
                    "action_json",
                    "all_json"
            };
            List<ParsedMmsBean> parsedMmsBeanList = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Grouped and ordered by _id; because _id is the primary key, this yields one row
                // per message in ascending id order.
                cursor = db.query("parsed_mms", projection, null, null, "_id", null, "_id");
                while (cursor != null && cursor.moveToNext()) {
                    // The row's _id is the first constructor argument;
                    // updateTablesFromParsedMessage later matches parse_id against the bean's
                    // getTimestamp().
                    ParsedMmsBean parsedMmsBean = new ParsedMmsBean(cursor.getLong(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4));
                    parsedMmsBeanList.add(parsedMmsBean);
                }
            } catch (Exception ex) {
                // A read failure leaves the list with the rows gathered so far, and the loop below
                // still updates the card tables for those.
                Log.w("assistant", "read parsedmms table exception", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Each message costs six UPDATE statements, so the running time grows linearly with
            // the number of parsed_mms rows.
            for (int j = 0; j < parsedMmsBeanList.size(); j++) {
                updateTablesFromParsedMessage(db, parsedMmsBeanList.get(j));
            }
        } catch (Exception e) {
            Log.w("assistant", "add handleTicketAndPaymentTableUpdate exception", e);
        }
        Log.i("assistant", "--> handleTicketAndPaymentTableUpdate end :" +
                (SystemClock.uptimeMillis() - startTime));
    }

    /**
     * Adds seven columns to each card table: sync_status, uuid and modify_time, plus phone_num,
     * content, action_json and all_json, which updateTablesFromParsedMessage fills from the parsed
     * message. oldVersion decides whether telephony_fare gets them, and traffic_violation is
     * guarded by columnExists.
     */
    private void addSyncColumns(SQLiteDatabase db, int oldVersion) {
        // mms train
        db.execSQL("ALTER TABLE mms_train add sync_status VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_train add uuid VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_train add modify_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE mms_train add phone_num VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_train add content VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_train add action_json VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_train add all_json VARCHAR DEFAULT ''");

        // mms plane
        db.execSQL("ALTER TABLE mms_plane add sync_status VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_plane add uuid VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_plane add modify_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE mms_plane add phone_num VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_plane add content VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_plane add action_json VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_plane add all_json VARCHAR DEFAULT ''");

        // mms hotel
        db.execSQL("ALTER TABLE mms_hotel add sync_status VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_hotel add uuid VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_hotel add modify_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE mms_hotel add phone_num VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_hotel add content VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_hotel add action_json VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE mms_hotel add all_json VARCHAR DEFAULT ''");

        // Only stored versions 13 to 15 take this path. Versions 11 and below had telephony_fare
        // rebuilt by the oldVersion < 12 block, and createTelephonyFareTable already declares all
        // seven columns.
        if (oldVersion > 12 && oldVersion < 16) {
            // 缺失手机话费同步字段
            Log.i("assistant", "--> add sync_status column");
            // telephony fare
            db.execSQL("ALTER TABLE telephony_fare add sync_status VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE telephony_fare add uuid VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE telephony_fare add modify_time INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE telephony_fare add phone_num VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE telephony_fare add content VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE telephony_fare add action_json VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE telephony_fare add all_json VARCHAR DEFAULT ''");
        }

        // traffic violation
        if (!columnExists(db, "traffic_violation", "sync_status")) {
            db.execSQL("ALTER TABLE traffic_violation add sync_status VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE traffic_violation add uuid VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE traffic_violation add modify_time INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE traffic_violation add phone_num VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE traffic_violation add content VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE traffic_violation add action_json VARCHAR DEFAULT ''");
            db.execSQL("ALTER TABLE traffic_violation add all_json VARCHAR DEFAULT ''");
        }

        // credit bill
        db.execSQL("ALTER TABLE credit_bill add sync_status VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE credit_bill add uuid VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE credit_bill add modify_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE credit_bill add phone_num VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE credit_bill add content VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE credit_bill add action_json VARCHAR DEFAULT ''");
        db.execSQL("ALTER TABLE credit_bill add all_json VARCHAR DEFAULT ''");
    }

    /**
     * Builds one set of values per message and writes it to every row in the six card tables whose
     * parse_id matches. All rows derived from one message share a uuid and modify_time, and
     * different messages get different uuids. For example, a train row and a hotel row both with
     * parse_id 42 receive the same uuid and the same copied content. When nothing matches, an
     * update changes zero rows and those cards keep their column defaults.
     */
    private void updateTablesFromParsedMessage(SQLiteDatabase db, ParsedMmsBean parsedMmsBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", UUID.randomUUID().toString());
        // modify_time is wall-clock milliseconds since the epoch, unlike the uptime clock used for
        // the duration log.
        contentValues.put("modify_time", System.currentTimeMillis());
        contentValues.put("phone_num", parsedMmsBean.getPhoneNumber());
        contentValues.put("content", parsedMmsBean.getContent());
        contentValues.put("action_json", parsedMmsBean.getActionJson());
        contentValues.put("all_json", parsedMmsBean.getAllJson());
        // parse_id is an INTEGER column and the bound argument is text; SQLite applies the
        // column's numeric affinity to the argument, so "42" matches a stored 42.
        db.update("mms_train", contentValues, "parse_id=?",
                new String[]{String.valueOf(parsedMmsBean.getTimestamp())});
        db.update("mms_plane", contentValues, "parse_id=?",
                new String[]{String.valueOf(parsedMmsBean.getTimestamp())});
        db.update("mms_hotel", contentValues, "parse_id=?",
                new String[]{String.valueOf(parsedMmsBean.getTimestamp())});
        db.update("telephony_fare", contentValues, "parse_id=?",
                new String[]{String.valueOf(parsedMmsBean.getTimestamp())});
        db.update("traffic_violation", contentValues, "parse_id=?",
                new String[]{String.valueOf(parsedMmsBean.getTimestamp())});
        db.update("credit_bill", contentValues, "parse_id=?",
                new String[]{String.valueOf(parsedMmsBean.getTimestamp())});
    }

    /**
     * 浏览器收藏
     */
    private void createBookmarkTable(SQLiteDatabase db) {
        // UNIQUE (uri) ON CONFLICT REPLACE makes an insert with a uri already present delete the
        // old row and insert the new one under a fresh _id, so each uri appears at most once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "bookmark" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name VARCHAR DEFAULT ''," +
                "uri VARCHAR DEFAULT ''," +
                "icon1 TEXT DEFAULT ''," +
                "package_name VARCHAR DEFAULT ''," +
                "time INTEGER DEFAULT 0," +
                "type VARCHAR DEFAULT ''," +
                "url_name VARCHAR DEFAULT ''," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "html_body_content VARCHAR DEFAULT ''," +
                "custom_name VARCHAR DEFAULT ''," +
                " UNIQUE (uri) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * 商城订单
     */
    private void createShopOrderTable(SQLiteDatabase db) {
        // UNIQUE (order_no) has no conflict clause, so SQLite's default ABORT applies and a second
        // insert with the same order_no fails instead of replacing the row. state has no default
        // and is NULL unless it is supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "shop_order" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "from_cp VARCHAR DEFAULT ''," +
                "order_no VARCHAR DEFAULT ''," +
                "package VARCHAR DEFAULT ''," +
                "class VARCHAR DEFAULT ''," +
                "state INTEGER," +
                " UNIQUE (order_no)" +
                ")");
    }

    /**
     * 解析信息表
     */
    private void createParsedMmsTable(SQLiteDatabase db) {
        // The card tables refer to rows here through their parse_id column, and the version-16
        // migration copies these four text columns into each card row that refers to them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "parsed_mms" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 机票订单
     */
    private void createMmsPlaneTable(SQLiteDatabase db) {
        // flight_depart_gmt and data1 to data3 are the columns the version-22 step appends, and
        // the last seven are the ones addSyncColumns appends. In an upgraded table they come at
        // the end of the column list instead of in this order, so readers have to look columns up
        // by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "mms_plane" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "relative_parent_id INTEGER DEFAULT 0," +
                "view_flight_number VARCHAR DEFAULT ''," +
                "flight_depart_gmt VARCHAR DEFAULT ''," +
                "data1 VARCHAR DEFAULT ''," +
                "data2 VARCHAR DEFAULT ''," +
                "data3 VARCHAR DEFAULT ''," +
                "view_depart_date VARCHAR DEFAULT ''," +
                "view_depart_time VARCHAR DEFAULT ''," +
                "view_depart_date_time INTEGER DEFAULT 0," +
                "view_depart_city VARCHAR DEFAULT ''," +
                "view_depart_airport VARCHAR DEFAULT ''," +
                "view_depart_terminal VARCHAR DEFAULT ''," +
                "view_arrive_date VARCHAR DEFAULT ''," +
                "view_arrive_time VARCHAR DEFAULT ''," +
                "view_arrive_date_time INTEGER DEFAULT 0," +
                "view_arrive_city VARCHAR DEFAULT ''," +
                "view_arrive_airport VARCHAR DEFAULT ''," +
                "view_arrive_terminal VARCHAR DEFAULT ''," +
                "flight_depcode VARCHAR DEFAULT ''," +
                "flight_arrcode VARCHAR DEFAULT ''," +
                "baggage_id VARCHAR DEFAULT ''," +
                "board_gate VARCHAR DEFAULT ''," +
                "flight_state VARCHAR DEFAULT ''," +
                "checkin_table VARCHAR DEFAULT ''," +
                "flight_company VARCHAR DEFAULT ''," +
                "flight_arrtime_plan_date VARCHAR DEFAULT ''," +
                "flight_deptime_plan_date VARCHAR DEFAULT ''," +
                "flight_arrtime_ready_date VARCHAR DEFAULT ''," +
                "flight_deptime_ready_date VARCHAR DEFAULT ''," +
                "flight_arrtime_date VARCHAR DEFAULT ''," +
                "flight_deptime_date VARCHAR DEFAULT ''," +
                "upload_time INTEGER DEFAULT 0," +
                "parse_id INTEGER DEFAULT 0," +
                "ignore_time INTEGER DEFAULT 0," +
                "query_online_time INTEGER DEFAULT 0," +
                "depart_location VARCHAR DEFAULT ''," +
                "formatted_dep_date VARCHAR DEFAULT ''," +
                "general_depart_date_time INTEGER DEFAULT 0," +
                "general_arrive_date_time INTEGER DEFAULT 0," +
                "begin_show_date_time INTEGER DEFAULT 0," +
                "end_show_date_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 火车票订单
     */
    private void createMmsTrainTable(SQLiteDatabase db) {
        // Departure and arrival are held both as display strings and as INTEGER date_time columns.
        // parse_id links a row to its parsed_mms message and is the key the version-16 backfill
        // matches on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "mms_train" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "view_train_number VARCHAR DEFAULT ''," +
                "view_seat_info_list VARCHAR DEFAULT ''," +
                "view_depart_city VARCHAR DEFAULT ''," +
                "view_arrive_city VARCHAR DEFAULT ''," +
                "view_depart_date VARCHAR DEFAULT ''," +
                "view_depart_time VARCHAR DEFAULT ''," +
                "view_depart_date_time INTEGER DEFAULT 0," +
                "view_arrive_date_time INTEGER DEFAULT 0," +
                "online_info VARCHAR DEFAULT ''," +
                "select_station VARCHAR DEFAULT ''," +
                "select_station_time INTEGER DEFAULT 0," +
                "depart_location VARCHAR DEFAULT ''," +
                "parse_id INTEGER DEFAULT 0," +
                "ignore_time INTEGER DEFAULT 0," +
                "begin_show_date_time INTEGER DEFAULT 0," +
                "end_show_date_time INTEGER DEFAULT 0," +
                "last_station VARCHAR DEFAULT ''," +
                "last_station_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 宾馆订单
     */
    private void createMmsHotelTable(SQLiteDatabase db) {
        // money, money_type and the date strings are VARCHAR, so any arithmetic needs a conversion
        // by the reader. night_number and the *_date_time columns are the numeric fields, all
        // defaulting to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "mms_hotel" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "channel_name VARCHAR DEFAULT ''," +
                "checkin_date VARCHAR DEFAULT ''," +
                "money VARCHAR DEFAULT ''," +
                "checkout_date VARCHAR DEFAULT ''," +
                "subscriber VARCHAR DEFAULT ''," +
                "hotel_add VARCHAR DEFAULT ''," +
                "money_type VARCHAR DEFAULT ''," +
                "hotel_phonenum VARCHAR DEFAULT ''," +
                "hotel_name VARCHAR DEFAULT ''," +
                "room_type VARCHAR DEFAULT ''," +
                "room_num VARCHAR DEFAULT ''," +
                "time_reserved VARCHAR DEFAULT ''," +
                "night_number INTEGER DEFAULT 0," +
                "parse_id INTEGER DEFAULT 0," +
                "ignore_time INTEGER DEFAULT 0," +
                "geo_location VARCHAR DEFAULT ''," +
                "begin_show_date_time INTEGER DEFAULT 0," +
                "end_show_date_time INTEGER DEFAULT 0," +
                "checkin_date_time INTEGER DEFAULT 0," +
                "checkout_date_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 信用卡账单
     */
    private void createCreditBillTable(SQLiteDatabase db) {
        // cur_date keeps the text form and cur_date_time the numeric form. has_repayed is an
        // INTEGER defaulting to 0, and the last seven columns are the set that addSyncColumns adds
        // to older tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "credit_bill" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cur_money VARCHAR DEFAULT ''," +
                "money_type VARCHAR DEFAULT ''," +
                "bank_name VARCHAR DEFAULT ''," +
                "card_name VARCHAR DEFAULT ''," +
                "card_num VARCHAR DEFAULT ''," +
                "cur_date VARCHAR DEFAULT ''," +
                "month VARCHAR DEFAULT ''," +
                "parse_id INTEGER DEFAULT 0," +
                "ignore_time INTEGER DEFAULT 0," +
                "has_repayed INTEGER DEFAULT 0," +
                "begin_show_date_time INTEGER DEFAULT 0," +
                "end_show_date_time INTEGER DEFAULT 0," +
                "cur_date_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 交通违章表
     */
    private void createTrafficViolationTable(SQLiteDatabase db) {
        // The oldVersion < 5 block rebuilds this table from this definition, which already
        // includes the seven sync columns; that is why addSyncColumns checks for sync_status
        // before altering it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "traffic_violation" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "detail VARCHAR DEFAULT ''," +
                "car_type VARCHAR DEFAULT ''," +
                "warning_info VARCHAR DEFAULT ''," +
                "happened_date VARCHAR DEFAULT ''," +
                "happend_time VARCHAR DEFAULT ''," +
                "channel_name VARCHAR DEFAULT ''," +
                "car_num VARCHAR DEFAULT ''," +
                "my_fine VARCHAR DEFAULT ''," +
                "parse_id INTEGER DEFAULT 0," +
                "ignore_time INTEGER DEFAULT 0," +
                "has_repayed INTEGER DEFAULT 0," +
                "happened_date_time INTEGER DEFAULT 0," +
                "begin_show_date_time INTEGER DEFAULT 0," +
                "end_show_date_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 服务端快递卡片表
     */
    private void createServerExpressTable(SQLiteDatabase db) {
        // Declares remark, isDeleted and data1 to data3, the columns the version-20 step appends
        // to older tables. canShow defaults to 1, while the other INTEGER columns default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "server_express" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "subPhone VARCHAR DEFAULT ''," +
                "senderPhone VARCHAR DEFAULT ''," +
                "officialPhone VARCHAR DEFAULT ''," +
                "mailNo VARCHAR DEFAULT ''," +
                "cpCode VARCHAR DEFAULT ''," +
                "cpName VARCHAR DEFAULT ''," +
                "logsiticsStatus VARCHAR DEFAULT ''," +
                "logisticsStatusDesc VARCHAR DEFAULT ''," +
                "lastLogisticDetail VARCHAR DEFAULT ''," +
                "logisticsGmtModified VARCHAR DEFAULT ''," +
                "packageDyn VARCHAR DEFAULT ''," +
                "canShow INTEGER DEFAULT 1," +
                "meizuOrderNo VARCHAR DEFAULT ''," +
                "flymeId INTEGER DEFAULT 0," +
                "moreInfoUrl VARCHAR DEFAULT ''," +
                "fromCp VARCHAR DEFAULT ''," +
                "remark VARCHAR DEFAULT ''," +
                "isDeleted INTEGER DEFAULT 0," +
                "data1 VARCHAR DEFAULT ''," +
                "data2 VARCHAR DEFAULT ''," +
                "data3 VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 官方快递电话号码表
     */
    private void createExpressPhoneTable(SQLiteDatabase db) {
        // sync_status and uuid are part of the fresh schema. Tables older than version 19 get them
        // through ALTER, along with a random uuid for each existing row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "express_phone" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "phone VARCHAR DEFAULT ''," +
                "bind_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 手机话费表
     */
    private void createTelephonyFareTable(SQLiteDatabase db) {
        // phone_number and card_imsi are separate from the phone_num column copied from the parsed
        // message. The first pair belongs to the 13–14 upgrade step, and the last seven columns to
        // addSyncColumns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "telephony_fare" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "slotId INTEGER DEFAULT 0," +
                "available_money VARCHAR DEFAULT ''," +
                "arrears_money VARCHAR DEFAULT ''," +
                "unit VARCHAR DEFAULT ''," +
                "operator VARCHAR DEFAULT ''," +
                "has_repayed INTEGER DEFAULT 0," +
                "stop_phone_time INTEGER DEFAULT 0," +
                "parse_id INTEGER DEFAULT 0," +
                "ignore_time INTEGER DEFAULT 0," +
                "begin_show_date_time INTEGER DEFAULT 0," +
                "end_show_date_time INTEGER DEFAULT 0," +
                "phone_number VARCHAR DEFAULT ''," +
                "card_imsi VARCHAR DEFAULT ''," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "phone_num VARCHAR DEFAULT ''," +
                "content VARCHAR DEFAULT ''," +
                "action_json VARCHAR DEFAULT ''," +
                "all_json VARCHAR DEFAULT ''" +
                ")");
    }

    /**
     * 解析失败的短信记录表
     */
    private void createFailedParsedMmsTable(SQLiteDatabase db) {
        // UNIQUE (sender,body) ON CONFLICT IGNORE turns an insert of an already stored sender and
        // body pair into a silent no-op, so the first copy and its time and card_imsi are kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "failed_parsed_mms" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sender VARCHAR DEFAULT 0," +
                "body VARCHAR DEFAULT ''," +
                "time INTEGER DEFAULT ''," +
                "card_imsi VARCHAR DEFAULT ''," +
                " UNIQUE (sender,body) ON CONFLICT IGNORE" +
                ")");
    }

    /**
     * 待办表
     */
    private void createTodoTable(SQLiteDatabase db) {
        // Uses createTime and modifyTime, unlike the modify_time column of the card tables. status
        // and the four time columns default to 0, and the oldVersion < 11 block rebuilds the table
        // empty from this definition.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "todo" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uuid VARCHAR DEFAULT ''," +
                "sync_status VARCHAR DEFAULT ''," +
                "text VARCHAR DEFAULT ''," +
                "record VARCHAR DEFAULT ''," +
                "createTime INTEGER DEFAULT 0," +
                "modifyTime INTEGER DEFAULT 0," +
                "topTime INTEGER DEFAULT 0," +
                "remindTime INTEGER DEFAULT 0," +
                "status INTEGER DEFAULT 0" +
                ")");
    }

    /**
     * 卡片设置表
     */
    private void createCardSettingTable(SQLiteDatabase db) {
        // UNIQUE (key) ON CONFLICT REPLACE turns inserts into upserts: writing a key that already
        // exists removes the old row and stores the new value under a new _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "card_setting" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key VARCHAR DEFAULT ''," +
                "value VARCHAR DEFAULT ''," +
                "modify_time INTEGER DEFAULT 0," +
                "sync_status VARCHAR DEFAULT ''," +
                "uuid VARCHAR DEFAULT ''," +
                " UNIQUE (key) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * Called from onCreate and from the version-21 step. Each row pairs an article_uri with an
     * image_uri and a storage_path, and there is no uniqueness constraint, so the same pair can be
     * stored more than once.
     */
    private void createArticleImageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "article_image"
                + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "article_uri VARCHAR DEFAULT ''" + ","
                + "image_uri VARCHAR DEFAULT ''" + ","
                + "storage_path VARCHAR DEFAULT ''"
                + ")");
    }
}
