/*
 * Stores notification records in one SQLite table through a single shared instance obtained from
 * getInstance. The constructor builds the parameterized SQL strings once and creates the helper,
 * which creates the table the first time the database is opened. Each public method opens the
 * writable database, runs its statement or query, copies cursor rows into NotificationInfo objects
 * and closes the database before returning. No connection stays open between calls, and the shared
 * database field only holds the handle of the current call.
 */
package com.renrarel.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NotiDBManager {

	private static final String TAG = NotiDBManager.class.getSimpleName();

	/**
	 * Holds the Context first given to getInstance; the helper's constructor sets it again.
	 */
	private static Context appContext = null;
	private static NotiDBManager instance = null;

	// Constant for database name
	private static final String TABLE_NAME;
	private static final String ID_COLUMN;

	private static final String IP_COLUMN;
	private static final String PORT_COLUMN;
	private static final String EVENT_COLUMN;
	private static final String CHANNEL_COLUMN;
	private static final String DATETIME_COLUMN;

	/**
	 * Used by both the helper's onCreate and resetDataBase, so both create the same schema. Its
	 * column order fixes the cursor indexes 0 to 5 that every getter reads.
	 */
	private static String CREATE_TABLE_SQL;

	private SQLiteDatabase database;
	private NotiDBHelper dbHelper;

	private String insertSql;
	private String updateSql;
	private String deleteSql;
	private String selectByIdSql;
	private String selectAllSql;
	private String selectByDeviceSql;

	static {
		TABLE_NAME = "notilist_config";
		ID_COLUMN = "_id";
		IP_COLUMN = "noti_ip";
		PORT_COLUMN = "noti_port";
		EVENT_COLUMN = "noti_event";
		CHANNEL_COLUMN = "noti_channelnum";
		DATETIME_COLUMN = "noti_datetime";

		CREATE_TABLE_SQL = "CREATE TABLE notilist_config(_id integer primary key autoincrement, noti_ip text, noti_port text, noti_event text, noti_channelnum text, noti_datetime text);";
	}

	/**
	 * Default Constructor
	 * 
	 * @param ctx
	 *            : Application Context
	 */
	private NotiDBManager(Context ctx) {
		// Private, so instances come only from getInstance.
		appContext = ctx;

		insertSql = "INSERT INTO " + TABLE_NAME + " (" + IP_COLUMN + ", "
				+ PORT_COLUMN + ", " + EVENT_COLUMN + ", " + CHANNEL_COLUMN
				+ ", " + DATETIME_COLUMN + ")" + " VALUES(?, ?, ?, ?, ?)";

		updateSql = "UPDATE " + TABLE_NAME + " SET " + IP_COLUMN + " = ?, "
				+ PORT_COLUMN + " = ?, " + EVENT_COLUMN + " = ?, "
				+ CHANNEL_COLUMN + " = ?, " + DATETIME_COLUMN + " = ?"
				+ " WHERE " + ID_COLUMN + " = ?";

		deleteSql = "DELETE FROM " + TABLE_NAME + " WHERE " + ID_COLUMN
				+ " = ?";

		selectByIdSql = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID_COLUMN
				+ " = ?";

		// Newest rows come first, since the autoincrement _id grows with each insert.
		selectAllSql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + ID_COLUMN
				+ " DESC";

		selectByDeviceSql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ IP_COLUMN + " = ? AND " + PORT_COLUMN + " = ?";

		// SQLiteOpenHelper opens the database lazily, so nothing is created until the first
		// getWritableDatabase call.
		dbHelper = new NotiDBHelper(appContext);

		System.gc();
	}

	/**
	 * 書き込み可能な DB を Open するメソッド
	 * 
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase openWritableDatabase() throws SQLException {
		database = dbHelper.getWritableDatabase();
		return database;
	}

	/**
	 * Return an object of the NotiDBManager
	 * 
	 * @param ctx
	 *            : App Context
	 * @return : NotiDBManager instance
	 */
	public static NotiDBManager getInstance(Context ctx) {
		// The first call's Context is kept; later calls ignore their argument and return the same
		// instance.
		if (null == instance)
			instance = new NotiDBManager(ctx);

		return instance;
	}

	/**
	 * Converts event and channel to decimal text, e.g. 12 and 4 become "12" and "4", and stores
	 * them through the String overload.
	 */
	public void addNotiInfo(String notiIp, String notiPort, int notiEvent,
			int notiChannel, String dateTime) {
		addNotiInfo(notiIp, notiPort, String.valueOf(notiEvent),
				String.valueOf(notiChannel), dateTime);
	}

	public void addNotiInfo(String notiIp, String notiPort, String notiEvent,
			String notiChannel, String dateTime) {
		database = dbHelper.getWritableDatabase();
		// Values are bound as parameters, not pasted into the SQL, so quotes in an IP or date
		// string are stored as plain text. _id is left out and filled by autoincrement.
		database.execSQL(insertSql, new Object[] { notiIp, notiPort, notiEvent,
				notiChannel, dateTime });
		database.close();
	}

	public void deleteNotiInfo(String pKey) {
		database = dbHelper.getWritableDatabase();
		// String.valueOf turns a null key into the text "null", which matches no integer _id.
		database.execSQL(deleteSql, new Object[] { String.valueOf(pKey) });
		database.close();
	}

	/**
	 * An empty table gives an empty list, never null.
	 */
	public ArrayList<NotificationInfo> getAllNotis() {
		NotificationInfo ni;
		Cursor cursor;
		ArrayList<NotificationInfo> list;

		list = new ArrayList<NotificationInfo>();

		database = dbHelper.getWritableDatabase();

		cursor = database.rawQuery(selectAllSql, null);

		while (cursor.moveToNext()) {
			ni = new NotificationInfo(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
			list.add(ni);
		}

		cursor.close();
		database.close();

		return list;
	}

	public int getNotiCount() {
		// Counts by loading every row into objects, so the cost grows with the table.
		return getAllNotis().size();
	}

	/**
	 * Returns null when no row has that key; only the first matching row is read.
	 */
	public NotificationInfo getNotiInfo(String pKey) {
		NotificationInfo ni = null;
		Cursor cursor;

		database = dbHelper.getWritableDatabase();

		cursor = database.rawQuery(selectByIdSql, new String[] { String.valueOf(pKey) });
		if (cursor.moveToFirst()) {
			ni = new NotificationInfo(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
		}

		cursor.close();
		database.close();

		return ni;
	}

	public ArrayList<NotificationInfo> getSelectDeviceNotis(String notiIp,
			String notiPort) {
		NotificationInfo ni;
		Cursor cursor;
		ArrayList<NotificationInfo> list;

		list = new ArrayList<NotificationInfo>();

		database = dbHelper.getWritableDatabase();

		// A null IP or port becomes the text "null" through String.valueOf and matches only rows
		// that stored that text.
		cursor = database.rawQuery(selectByDeviceSql, new String[] {
				String.valueOf(notiIp), String.valueOf(notiPort) });

		while (cursor.moveToNext()) {
			ni = new NotificationInfo(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
			list.add(ni);
		}

		cursor.close();
		database.close();

		return list;
	}

	/**
	 * Removes every record by dropping the table and recreating it with CREATE_TABLE_SQL.
	 */
	public void resetDataBase() {
		database = dbHelper.getWritableDatabase();
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		database.execSQL(CREATE_TABLE_SQL);
		database.close();
	}

	public void updateNotiInfo(String pKey, String notiIp, String notiPort,
			String notiEvent, String notiChannel, String dateTime) {
		database = dbHelper.getWritableDatabase();
		// Each value passes through String.valueOf, so a null is stored as the text "null". pKey
		// is bound last to fill the WHERE _id placeholder.
		database.execSQL(updateSql, new Object[] { String.valueOf(notiIp),
				String.valueOf(notiPort), String.valueOf(notiEvent),
				String.valueOf(notiChannel), String.valueOf(dateTime),
				String.valueOf(pKey) });
		database.close();
	}

	/**
	 * SQLiteOpenHelper 継承のHelperクラス
	 */
	private static class NotiDBHelper extends SQLiteOpenHelper {

		/**
		 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an existing
		 * database.
		 */
		public static int version = 1;

		public NotiDBHelper(Context context) {
			// TABLE_NAME also serves as the database file name.
			super(context, TABLE_NAME, null, version);
			appContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL(CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
