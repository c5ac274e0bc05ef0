/*
 * Stores DVR connection entries in a single SQLite table through a process-wide singleton.
 * DatabaseHelper creates the table or migrates older versions by appending columns. Each public
 * method opens the writable database, runs one parameterised statement or query, and closes it
 * before returning. Rows are read back into DvrInfo by column index, so the column order of
 * CREATE_TABLE_SQL, the upgrade steps and the DvrInfo constructor arguments must stay aligned.
 * Every value is stored as text.
 */
package com.renrarel.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBManager {

    private static final String TAG = "DBManager";

    /**
     * Static so that DatabaseHelper can also set it; it holds the context passed to the first
     * getInstance call.
     */
    private static  Context context;
    /**
     * Shared by every method and reassigned on each call; each method closes it again, so no
     * handle stays open between calls.
     */
    private SQLiteDatabase db;
    private static DBManager instance;

    private DatabaseHelper helper;

    /**
     * Also used by DatabaseHelper as the database file name.
     */
    private static final String TABLE_NAME = "dvrlist_config";

    // Fields of table
    private static final String COL_ID = "_id";
    private static final String COL_TYPE = "dvr_type";
    private static final String COL_NAME = "dvr_name";
    private static final String COL_IP = "dvr_ip";
    private static final String COL_PORT = "dvr_port";
    private static final String COL_DVR_ID = "dvr_id";
    private static final String COL_PASSWORD = "dvr_password";
    private static final String COL_AUTO_LOGIN = "dvr_autologin";
    private static final String COL_SET_CHANNEL = "dvr_setchannel";
    private static final String COL_ADD_MODIFY = "dvr_addmodify";
    private static final String COL_P2P_CONTENTS = "dvr_p2pcontents";
    private static final String COL_SET_NOTI = "dvr_setnoti";
    private static final String COL_PORT_EX ="dvr_port_ex";


    // Create table SQL
    private static String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
            + "(" + COL_ID + " integer primary key autoincrement, "
            + COL_TYPE + " text, "
            + COL_NAME + " text, "
            + COL_IP + " text, "
            + COL_PORT + " text, "
            + COL_DVR_ID + " text, "
            + COL_PASSWORD + " text, "
            + COL_AUTO_LOGIN + " text, "
            + COL_SET_CHANNEL + " text, "
            + COL_ADD_MODIFY + " text, "
            + COL_P2P_CONTENTS + " text, "
            + COL_SET_NOTI + " text, "
            + COL_PORT_EX + " text);";

    // Insert
    private String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" + COL_TYPE
            + ", " + COL_NAME
            + ", " + COL_IP
            + ", " + COL_PORT
            + ", " + COL_DVR_ID
            + ", " + COL_PASSWORD
            + ", " + COL_AUTO_LOGIN
            + ", " + COL_SET_CHANNEL
            + ", " + COL_ADD_MODIFY
            + ", " + COL_P2P_CONTENTS
            + ", " + COL_SET_NOTI
            + ", " + COL_PORT_EX
            + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // Update
    private String SQL_UPDATE = "UPDATE " + TABLE_NAME
            + " SET " + COL_TYPE + " = ?"
            + ", " + COL_NAME + " = ?"
            + ", " + COL_IP + " = ?"
            + ", " + COL_PORT + " = ?"
            + ", " + COL_DVR_ID + " = ?"
            + ", " + COL_PASSWORD + " = ?"
            + ", " + COL_AUTO_LOGIN + " = ?"
            + ", " + COL_SET_CHANNEL + " = ?"
            + ", " + COL_ADD_MODIFY + " = ?"
            + ", " + COL_P2P_CONTENTS + " = ?"
            + ", " + COL_SET_NOTI + " = ?"
            + ", " + COL_PORT_EX + " = ?"
            + " WHERE " + COL_ID + " = ?";

    // Delete
    private String SQL_DELETE = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_ID
            + " = ?";

    // Find by id
    private String SQL_SELECT_BY_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + " = ?";

    // Find all
    private String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COL_ID
            + " DESC";

    // Column name is formatted in, the value is bound
    private String SQL_SELECT_BY_FIELD = "SELECT * FROM " + TABLE_NAME + " WHERE " + " %s = ?";

    /**
     * Database create/upgrade helper
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this above 4 calls onUpgrade with oldVersion 4, which reaches default and
         * changes nothing, so each new column needs its own new case.
         */
        public static int DATABASE_VERSION = 4;
        public DatabaseHelper(Context context) {
            // The table name doubles as the database name, and no cursor factory is supplied.
            super(context, TABLE_NAME, null, DATABASE_VERSION);
            DBManager.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the full current schema in one step, so a fresh install runs no upgrade case.
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each case falls through to the next, so a database of any older version gets every
            // step from its own on.
            switch (oldVersion) {
            case 1 :
                try {
                    // Only IllegalStateException is caught here, so an SQLException still
                    // propagates after endTransaction.
                    db.beginTransaction();
                    // The p2p column has no default and is null for existing rows; case 2 gives
                    // them '0' for the notify flag.
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_P2P_CONTENTS + " text");
                    db.setTransactionSuccessful();

                } catch (IllegalStateException e) {
                    Utils.dLog(TAG, e.toString());

                } finally {
                    db.endTransaction();
                }
            case 2 :
				try {
                 db.beginTransaction();
				 db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_SET_NOTI + " text DEFAULT '0'");
                 db.setTransactionSuccessful();
					
				} catch (IllegalStateException e) {
					Utils.dLog(TAG, e.toString());
					
				} finally {
					db.endTransaction();
				}
            case 3:
                try {
                    db.beginTransaction();
                    // As in case 2, the DEFAULT clause gives existing rows '0' for the extended
                    // port.
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_PORT_EX + " text DEFAULT '0'");
                    db.setTransactionSuccessful();

                } catch (IllegalStateException e) {
                    Utils.dLog(TAG, e.toString());

                } finally {
                    db.endTransaction();
                }
                // This is the only break among the upgrade steps. For example, oldVersion 2 runs
                // case 2 and then case 3, adding the notify column and then port_ex, the same tail
                // order as CREATE_TABLE_SQL.
                break;
            default :
                break;
            }
        }
    }

    private DBManager(Context ctx) {

        // The static field is overwritten by each construction, which with the singleton happens
        // once.
        context = ctx;

        helper = new DatabaseHelper(context);

        System.gc();
    }

    /**
     * Drops every stored DVR entry and rebuilds an empty table with the current schema.
     */
    private void recreateTable() {
        db = helper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(CREATE_TABLE_SQL);
        db.close();
    }

    /**
     * The first getWritableDatabase call may create or upgrade the database, and that is when
     * onCreate or onUpgrade runs.
     */
    private SQLiteDatabase openWritableDatabase () throws SQLException {
        db = helper.getWritableDatabase();
        return db;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * ctx.
     */
    static public DBManager getInstance(Context ctx) {

        if (instance == null) {
            instance = new DBManager(ctx);
        }
        return instance;
    }

    /**
     * The arguments bind to SQL_INSERT's placeholders in order, type first and portEx last; _id is
     * assigned by autoincrement.
     */
    public void addDvrInfo (String dvrType, String dvrName, String dvrIp, String dvrPort, String dvrId, String dvrPassword, String dvrAutoLogin, String dvrSetChannel, String dvrAddModify, String p2pContents,String dvrSetNoti,String dvrPortEx) {
        db = helper.getWritableDatabase();

        Object[] args = new Object[] {dvrType, dvrName, dvrIp, dvrPort, dvrId, dvrPassword, dvrAutoLogin, dvrSetChannel, dvrAddModify, p2pContents,dvrSetNoti,dvrPortEx};

        db.execSQL(SQL_INSERT, args);
        db.close();
    }

    public void deleteDvrInfo(String id) {
        db = helper.getWritableDatabase();

        // The id is bound as text, and the integer affinity of _id converts a numeric string such
        // as "5" for comparison, so a non-numeric id deletes nothing.
        db.execSQL(SQL_DELETE, new Object[] {id});
        db.close();
    }

    public ArrayList<DvrInfo> getAllDvrs() {
        ArrayList<DvrInfo> list = new ArrayList<DvrInfo>();
        Cursor cursor = null;
        db = helper.getWritableDatabase();

        // Newest entries come first because SQL_SELECT_ALL orders by _id descending.
        cursor = db.rawQuery(SQL_SELECT_ALL, null);

        while (cursor.moveToNext()) {
            System.out.println("--> type = " + cursor.getString(1));
            // Index 0 is _id and 1 is type, followed by name, ip, port, dvr id, password, auto
            // login, set channel, add/modify, p2p contents, notify, and extended port at 12,
            // matching the table's column order for SELECT *.
            DvrInfo dvrInfo = new DvrInfo(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12));

            list.add(dvrInfo);
        }
        cursor.close();
        db.close();
        return list;
    }

    public int getCountSelectDVRName(String DvrName) {
        db = helper.getWritableDatabase();

        // Only the column name is formatted into the SQL; the searched name is bound as a
        // parameter.
        String sql = String.format(SQL_SELECT_BY_FIELD, "dvr_name");

        // String.valueOf turns a null name into the text "null", and that text is then searched
        // for literally.
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(DvrName)});
        int nCount = 0;
        // Counts rows by stepping through the cursor; no match gives 0.
        while (cursor.moveToNext()) {
            nCount++;
        }

        cursor.close();
        db.close();
        return nCount;
    }

    public DvrInfo getDvrInfo(String id) {

        db = helper.getWritableDatabase();

        // The id is bound the same way as in delete; an unknown id leaves moveToFirst false, and
        // null is returned.
        Cursor cursor = db.rawQuery(SQL_SELECT_BY_ID, new String[] {String.valueOf(id)});
        DvrInfo dvrInfo = null;
        if (cursor.moveToFirst()) {
            dvrInfo = new DvrInfo(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),cursor.getString(12));
        }

        cursor.close();
        db.close();

        return dvrInfo;
    }

    public ArrayList<DvrInfo> getLegacyDvrs() {
        ArrayList<DvrInfo> list = new ArrayList<DvrInfo>();
        Cursor cursor = null;
        db = helper.getWritableDatabase();

        cursor = db.rawQuery(SQL_SELECT_ALL, null);

        while (cursor.moveToNext()) {
            System.out.println("--> type = " + cursor.getString(1));

            // Keeps only rows whose type is exactly "Legacy" or "P2P", in the same newest-first
            // order.
            if (cursor.getString(1).equals("Legacy") || cursor.getString(1).equals("P2P")) {
                DvrInfo dvrInfo = new DvrInfo(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10),cursor.getString(11),cursor.getString(12));

                list.add(dvrInfo);
            }
        }
        cursor.close();
        db.close();


        return list;
    }

    /**
     * Reads and builds every row only to count them, opening and closing the database once.
     */
    public int getSiteCount() {
        return getAllDvrs().size();
    }

    /**
     * rowId selects the row, and all twelve other columns are overwritten, so callers must pass
     * the current values of fields they are not changing.
     */
    public void updateDvrInfo(String rowId, String type,
                              String name,
                              String ip,
                              String port,
                              String id,
                              String password,
                              String autoLogin,String strSetChannel,String strAddModify,String p2pContents,String strSetNoti,String strPORT_EX) {

        db = helper.getWritableDatabase();

        Object[] args = new Object[] {type, name,
                ip, port, id, password, autoLogin, strSetChannel, strAddModify, p2pContents, strSetNoti,strPORT_EX, rowId};
        db.execSQL(SQL_UPDATE, args);
        db.close();
    }



}
