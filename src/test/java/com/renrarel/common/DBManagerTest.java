/*
 * Checks that DBManager upgrades a database left at schema version 1, 2 or 3, keeping old rows and
 * filling the later columns. Each pass builds the old table with one seeded row, clears the cached
 * DBManager, adds a row through it and compares both rows.
 */
package com.renrarel.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrarel.advrvue.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** DBManager's upgrade of a database an older version of the app left (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	@Test
	public void aDatabaseOfEachOlderVersionIsUpgradedToAllColumns() {
		Context context = RuntimeEnvironment.getApplication();
		// the columns each older version had; each later one adds one
		String columns = "_id integer primary key autoincrement, dvr_type text, dvr_name text, dvr_ip text, dvr_port text,"
				+ " dvr_id text, dvr_password text, dvr_autologin text, dvr_setchannel text, dvr_addmodify text";
		String[] added = {", dvr_p2pcontents text", ", dvr_setnoti text DEFAULT '0'"};

		// Version 1 has the base columns, 2 adds dvr_p2pcontents and 3 adds dvr_setnoti.
		for (int version = 1; version <= 3; version++) {
			// Deleting first makes each pass start from its own old table, not the previous pass's
			// upgraded one.
			context.deleteDatabase("dvrlist_config");
			SQLiteDatabase old = context.openOrCreateDatabase("dvrlist_config", Context.MODE_PRIVATE, null);
			old.execSQL("CREATE TABLE dvrlist_config(" + columns + ")");
			old.execSQL("INSERT INTO dvrlist_config (dvr_type, dvr_name, dvr_ip, dvr_port, dvr_id, dvr_password,"
					+ " dvr_autologin, dvr_setchannel, dvr_addmodify) VALUES ('Legacy', 'Shop', '127.0.0.1', '9000', 'admin', '', '0', '', '1')");
			old.setVersion(version);
			old.close();
			if (version < 3) {
				// The columns grow only after this pass's table is written, so the next pass
				// builds the next version.
				columns += added[version - 1];
			}
			AppHost.forgetInstance(DBManager.class);

			DBManager dbManager = DBManager.getInstance(context);
			dbManager.addDvrInfo("Woohyun", "Home", "127.0.0.2", "9010", "admin", "", "0", "", "1", "", "0", "80");

			ArrayList<DvrInfo> dvrs = dbManager.getAllDvrs();
			// The added row is expected first. The seeded row, which never had those columns, must
			// read 0 for both.
			assertEquals("version " + version, "Home 80 0, Shop 0 0",
					dvrs.get(0).DvrName + " " + dvrs.get(0).DvrPortEx + " " + dvrs.get(0).setNoti + ", "
					+ dvrs.get(1).DvrName + " " + dvrs.get(1).DvrPortEx + " " + dvrs.get(1).setNoti);
		}
	}
}
