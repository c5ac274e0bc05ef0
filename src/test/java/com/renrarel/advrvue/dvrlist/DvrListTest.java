/*
 * Robolectric tests of the DVR list screen, driven through AppHost, with rows read back from the
 * ListView as shown. As the tests use them, soft button 0 then a row tap edits, 1 enters delete
 * mode, 2 opens the add screen and 3 confirms a deletion. rows and listWithTwoDvrs are
 * package-private because DvrDetailTest and EditDvrContentsTest build on them too.
 */
package com.renrarel.advrvue.dvrlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.R;
import com.renrarel.common.DBManager;
import com.renrarel.common.DvrInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The DVR list: list, add, edit and delete (issue 3, jobs 2, 3, 5 and 6). */
@RunWith(RobolectricTestRunner.class)
public class DvrListTest {
	/** Name and address of each row, top down. */
	static List<String> rows(DvrList list) {
		// Reads the laid-out child views rather than the adapter, so the result is what the user
		// sees.
		ListView listView = (ListView) list.findViewById(R.id.CommonList);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < listView.getChildCount(); i++) {
			// Each row becomes name, space, address, the form the assertions compare.
			rows.add(((TextView) listView.getChildAt(i).findViewById(R.id.listtext1)).getText() + " "
					+ ((TextView) listView.getChildAt(i).findViewById(R.id.listtext2)).getText());
		}
		return rows;
	}

	/** A list holding Shop (Legacy, 127.0.0.1) and then Home (Woohyun, 127.0.0.2). */
	static DvrList listWithTwoDvrs() {
		DvrList list = AppHost.openDvrList(AppHost.start());
		AppHost.addDvr(list, "Shop", "Legacy", "127.0.0.1", "9000", "admin", "1111", false);
		// Added second, Home shows above Shop because the list puts the newest first.
		AppHost.addDvr(list, "Home", "Woohyun", "127.0.0.2", "9010", "admin", "1111", true);
		return list;
	}

	@Test
	public void emptyAtFirstThenShowsTheAddedDvrsNewestFirst() {
		DvrList list = AppHost.openDvrList(AppHost.start());
		// Nothing is saved yet, so no row is laid out.
		assertEquals(0, rows(list).size());

		AppHost.addDvr(list, "Shop", "Legacy", "127.0.0.1", "9000", "admin", "1111", false);
		AppHost.addDvr(list, "Home", "Woohyun", "127.0.0.2", "9010", "admin", "1111", true);

		assertEquals(List.of("Home 127.0.0.2", "Shop 127.0.0.1"), rows(list));
	}

	@Test
	public void modifyModeEditsTheTappedRow() {
		DvrList list = listWithTwoDvrs();

		// The address of Shop is changed through edit mode. Afterwards the row shows the new
		// value, and the title returning to the list title shows that edit mode ended.
		AppHost.editDvr(list, "Shop", R.id.etdvrip, "127.0.0.3");

		assertEquals(List.of("Home 127.0.0.2", "Shop 127.0.0.3"), rows(list));
		assertEquals(list.getString(R.string.dvrlist_title), ((TextView) list.findViewById(R.id.PageTitle)).getText().toString());
	}

	@Test
	public void aDvrWithNotificationsOnIsNotOpenedForEditing() {
		DvrList list = listWithTwoDvrs();
		DvrDetail detail = AppHost.openDetail(list, "Shop");
		// what the notification setup screen, opened from there, stores once notifications are on
		DvrInfo shop = DBManager.getInstance(list).getAllDvrs().get(1);
		// Every argument is Shop's own value except the one before DvrPortEx, which becomes "1".
		DBManager.getInstance(list).updateDvrInfo(shop.pKey, shop.DvrType, shop.DvrName, shop.DvrIp, shop.DvrPort,
				shop.DvrId, shop.DvrPwd, shop.AutoLogin, shop.SetChannel, shop.isAddModify, shop.p2pContents, "1", shop.DvrPortEx);
		AppHost.tapBack(detail, list);

		AppHost.tapSoftButton(list, 0);
		AppHost.tapRow(list, "Shop");

		assertEquals(list.getString(R.string.doresetpushsetup, "Shop"), AppHost.dialogMessage());
		// The caution takes the place of the edit screen: no activity was started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void deleteModeDeletesTheCheckedRowsOnConfirm() {
		DvrList list = listWithTwoDvrs();

		AppHost.tapSoftButton(list, 1);
		AppHost.tapRow(list, "Home");
		AppHost.tapSoftButton(list, 3);
		assertEquals(list.getString(R.string.deleteinfo), AppHost.dialogMessage());
		// Only Home was checked, so only Shop remains, both in the rows and in the database count.
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		assertEquals(List.of("Shop 127.0.0.1"), rows(list));
		assertEquals(1, DBManager.getInstance(list).getSiteCount());
	}

	/** A Woohyun DVR that takes the connection but never answers: its MAC lookup gives up with none. */
	@Test
	public void macLookupOfADvrThatNeverAnswersGivesUp() throws Exception {
		DvrList list = AppHost.openDvrList(AppHost.start());
		// Port 0 lets the system pick a free port. The socket never accepts or writes, so the
		// lookup's connection gets no answer.
		try (ServerSocket silent = new ServerSocket(0)) {
			// The lookup runs on its own thread so that one which never returns fails at the timed
			// get instead of hanging the test.
			FutureTask<String> lookup = new FutureTask<>(() -> list.Woohyun_GetMacAddress("127.0.0.1", silent.getLocalPort()));
			new Thread(lookup).start();

			// get throws TimeoutException after 10 seconds, failing the test if the lookup has not
			// given up by then.
			assertEquals("", lookup.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void deleteWithNothingCheckedDeletesNothing() {
		DvrList list = listWithTwoDvrs();

		AppHost.tapSoftButton(list, 1);
		// Delete mode, then confirm with nothing checked.
		AppHost.tapSoftButton(list, 3);

		// No confirmation appears, both rows stay, and the title is back to the list title.
		assertNull(AppHost.dialogMessage());
		assertEquals(List.of("Home 127.0.0.2", "Shop 127.0.0.1"), rows(list));
		assertEquals(list.getString(R.string.dvrlist_title), ((TextView) list.findViewById(R.id.PageTitle)).getText().toString());
	}
}
