/*
 * Wraps an Android Cursor together with the SQLiteDatabase it came from and an integer type, so
 * callers can read rows and later release both. Each accessor forwards to the cursor when one is
 * set and otherwise returns a fixed default (0, -1, false or null). closeCursor closes the cursor
 * and, on request, passes the database to the closer that type selects.
 */
package cn.com.xy.sms.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import cn.com.xy.sms.sdk.db.extra.DatabaseManager2;

public class XyCursor {
	private SQLiteDatabase mySQLiteDatabase = null;
	private Cursor cur = null;
	private int type = 0;

	public XyCursor(SQLiteDatabase db, Cursor cur, int type) {
		this.mySQLiteDatabase = db;
		this.cur = cur;
		this.type = type;
	}

	/**
	 * Closes the cursor first, then the database only if closeDb is true; each step swallows its
	 * own errors, so a failing cursor close still lets the database close.
	 */
	private void close(boolean closeDb) {
		try {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		} catch (Throwable e) {
		}
		try {
			if (closeDb && mySQLiteDatabase != null) {
				// type selects the manager that owns the database connection
				if (type == 0) {
					DBManager.close(mySQLiteDatabase);
				} else if (type == 1) {
					DatabaseManager2.close(mySQLiteDatabase);
				} else if (type == 2) {
					SqliteDbCloserC.close(mySQLiteDatabase);
				} else if (type == 3) {
					SqliteDbCloserD.close(mySQLiteDatabase);
				} else {
					throw new Exception("unknown type:" + type);
				}
				// Reached only after a known closer returns, so a repeated close skips the
				// database; an unknown type leaves the reference set.
				mySQLiteDatabase = null;
			}
		} catch (Throwable e) {
		}
	}

	public static void closeCursor(XyCursor xyCursor, boolean closeDb) {
		if (xyCursor != null) {
			xyCursor.close(closeDb);
		}
	}

	/**
	 * Returns -1 without a cursor, the same value Cursor gives for a missing column.
	 */
	public int getColumnIndex(String col) {
		if (cur != null) {
			return cur.getColumnIndex(col);
		}
		return -1;
	}

	public String[] getColumnNames() {
		if (cur != null) {
			return cur.getColumnNames();
		}
		return null;
	}

	public int getCount() {
		if (cur != null) {
			return cur.getCount();
		}
		return 0;
	}

	public Cursor getCur() {
		return cur;
	}

	public int getInt(int col) {
		if (cur != null) {
			return cur.getInt(col);
		}
		return 0;
	}

	public long getLong(int col) {
		if (cur != null) {
			return cur.getLong(col);
		}
		return 0l;
	}

	public String getString(int col) {
		if (cur != null) {
			return cur.getString(col);
		}
		return null;
	}

	public boolean isLast() {
		if (cur != null) {
			return cur.isLast();
		}
		return false;
	}

	public boolean isNull(int col) {
		if (cur != null) {
			return cur.isNull(col);
		}
		return false;
	}

	public boolean moveToFirst() {
		if (cur != null) {
			return cur.moveToFirst();
		}
		return false;
	}

	public boolean moveToNext() {
		if (cur != null) {
			return cur.moveToNext();
		}
		return false;
	}

	/**
	 * The previous cursor is not closed here; later closes act only on the new one.
	 */
	public void setCur(Cursor cur) {
		this.cur = cur;
	}

}
