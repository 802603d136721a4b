// Replacement of the SDK's camera database: SQLite table TabCameras through SQLiteOpenHelper; DID and passwords stored Base64-encoded.
package com.jsw.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "TabCameras";
	// Column order is what the callers read by position: 0 _id, 1 cam_name, 2 dev_id1, 5 view_pwd, 7 model of the device info (reserv1).
	private static final String COLUMNS = "_id, cam_name, dev_id1, dev_id2, view_acc, view_pwd, model, reserv1, reserv2, system_type_num, wakeup_pattern, intercom_amp, talking_volume_switch";

	public DatabaseHelper(Context context) {
		super(context.getApplicationContext(), "jsw_cameras.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cam_name TEXT, dev_id1 TEXT, dev_id2 TEXT, view_acc TEXT, view_pwd TEXT,"
				+ " model TEXT, reserv1 TEXT DEFAULT '', reserv2 TEXT, system_type_num INTEGER DEFAULT 0, wakeup_pattern TEXT, intercom_amp REAL DEFAULT 1, talking_volume_switch INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static String encodeString(String s) {
		return s == null ? null : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decodeString(String s) {
		if (s == null) return null;
		try {
			return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public static long insert(Context context, String table, ContentValues values) {
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			return helper.getWritableDatabase().insert(table, null, values);
		} finally {
			helper.close();
		}
	}

	public static int update(Context context, String table, ContentValues values, int id) {
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			return helper.getWritableDatabase().update(table, values, "_id=?", new String[] { String.valueOf(id) });
		} finally {
			helper.close();
		}
	}

	public static int delete(Context context, int id) {
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			return helper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
		} finally {
			helper.close();
		}
	}

	public static boolean isDID_ExistInDatabase(Context context, String did) {
		DatabaseHelper helper = new DatabaseHelper(context);
		try {
			return helper.querySystemName(did) != null;
		} finally {
			helper.close();
		}
	}

	public Cursor loadAll() {
		return getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY _id", null);
	}

	public Cursor loadSpecificDivice(String did) {
		return getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE dev_id1=? ORDER BY _id", new String[] { encodeString(did) });
	}

	public int getCount() {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The camera's name, or null when the DID is not in the database. */
	public String querySystemName(String did) {
		Cursor c = loadSpecificDivice(did);
		try {
			return c.moveToFirst() ? (c.isNull(1) ? "" : c.getString(1)) : null;
		} finally {
			c.close();
		}
	}

	public String queryWakeupPattern(String did) {
		Cursor c = loadSpecificDivice(did);
		try {
			return c.moveToFirst() ? c.getString(10) : null;
		} finally {
			c.close();
		}
	}

	public float queryIntercomAmp(String did) {
		Cursor c = loadSpecificDivice(did);
		try {
			return c.moveToFirst() && !c.isNull(11) ? c.getFloat(11) : 1f;
		} finally {
			c.close();
		}
	}

	public boolean queryTalkingVolumeSwitch(String did) {
		Cursor c = loadSpecificDivice(did);
		try {
			return c.moveToFirst() && c.getInt(12) == 1;
		} finally {
			c.close();
		}
	}
}
