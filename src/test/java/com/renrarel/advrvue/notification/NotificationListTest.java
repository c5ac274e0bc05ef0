package com.renrarel.advrvue.notification;

import static com.renrarel.advrvue.notification.NotificationHost.SHOP_ADDRESS;
import static com.renrarel.advrvue.notification.NotificationHost.SHOP_PORT;
import static com.renrarel.advrvue.notification.NotificationHost.rows;
import static com.renrarel.advrvue.notification.NotificationHost.text;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.NotiDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

	private static final int SENSOR_ICON = R.drawable.event_sensor_icon;
	private static final int MOTION_ICON = R.drawable.event_motion_icon;
	private static final int VIDEO_LOSS_ICON = R.drawable.event_videoloss_icon;
	private static final int SYSTEM_ICON = R.drawable.event_emergency_icon;

	private static List<String> texts(List<ContentListInfo> rows) {
		List<String> texts = new ArrayList<>();
		for (ContentListInfo row : rows) {
			texts.add(text(row));
		}
		return texts;
	}

	private static NotiDBManager notiDb() {
		return NotiDBManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Leaves delete mode with yes and answers the delete question with yes. */
	private static void deleteChecked(NotificationDvrList notis) {
		AppHost.tapSoftButton(notis, 3);
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * In a fresh install the phone takes sensor and system events from the Shop DVR; the
	 * notification list then shows the DVR's events for it newest first, and refresh, with nothing
	 * new on the DVR, stores nothing twice.
	 */
	@Test
	public void pickedDvrShowsItsEventsNewestFirst() {
		DVRVueMain main = NotificationHost.freshStart();
		DvrList list = NotificationHost.addShop(main, true);
		DvrDetail detail = AppHost.openDetail(list, AppHost.LEGACY);
		NotificationSetup setup = NotificationHost.openShopSetup(detail);
		NotificationHost.tapBox(setup, R.id.cboxnotisensor);
		NotificationHost.tapBox(setup, R.id.cboxnotisystem);
		AppHost.pressBack(setup, detail);
		AppHost.pressBack(detail, list);
		AppHost.pressBack(list, main);

		NotificationDvrList notis = NotificationHost.openNotiList(main);
		assertEquals(1, rows(notis).size());
		NotificationHost.pickDvr(notis, 0);
		List<String> expected = Arrays.asList(
				SENSOR_ICON + "|CH\n2|Parking Lot|2026-12-16\n0:40:2",
				SYSTEM_ICON + "||System|2026-12-15\n8:55:0",
				SENSOR_ICON + "|CH\n1|Front Door|2026-12-15\n8:11:3");
		assertEquals(expected, texts(rows(notis)));

		AppHost.tapSoftButton(notis, 2);
		AppHost.waitForProgress(20000);
		assertEquals(expected, texts(rows(notis)));
		assertEquals(3, notiDb().getNotiCount());

		AppHost.pressBack(notis, main);
	}

	/**
	 * The list shows only the picked DVR's stored events, newest first; delete mode removes the
	 * checked rows, and select-all then all of them, from the screen and the store, and leaves
	 * other DVRs' events alone.
	 */
	@Test
	public void storedEventsArePerDvrNewestFirstAndCheckedRowsAreDeleted() {
		DVRVueMain main = NotificationHost.freshStart();
		DvrList list = NotificationHost.addShop(main, true);
		AppHost.pressBack(list, main);
		notiDb().addNotiInfo(SHOP_ADDRESS, SHOP_PORT, 1, 0, "2026-12-1\n1:0:0");
		notiDb().addNotiInfo("127.0.0.1", "9100", 2, 0, "2026-12-1\n1:30:0");
		notiDb().addNotiInfo(SHOP_ADDRESS, SHOP_PORT, 2, 1, "2026-12-1\n2:0:0");
		notiDb().addNotiInfo(SHOP_ADDRESS, SHOP_PORT, 4, 2, "2026-12-1\n3:0:0");

		NotificationDvrList notis = NotificationHost.openNotiList(main);
		NotificationHost.pickDvr(notis, 0);
		assertEquals(Arrays.asList(
				VIDEO_LOSS_ICON + "|CH\n3|Warehouse|2026-12-1\n3:0:0",
				MOTION_ICON + "|CH\n2|Parking Lot|2026-12-1\n2:0:0",
				SENSOR_ICON + "|CH\n1|Front Door|2026-12-1\n1:0:0"), texts(rows(notis)));

		AppHost.tapSoftButton(notis, 0);
		AppHost.tapRow(notis, 0);
		AppHost.tapRow(notis, 2);
		deleteChecked(notis);
		assertEquals(Arrays.asList(MOTION_ICON + "|CH\n2|Parking Lot|2026-12-1\n2:0:0"), texts(rows(notis)));
		assertEquals(1, notiDb().getSelectDeviceNotis(SHOP_ADDRESS, SHOP_PORT).size());

		AppHost.tapSoftButton(notis, 0);
		notis.findViewById(R.id.llselectall).performClick();
		deleteChecked(notis);
		assertEquals(0, rows(notis).size());
		assertEquals(0, notiDb().getSelectDeviceNotis(SHOP_ADDRESS, SHOP_PORT).size());
		assertEquals(1, notiDb().getNotiCount());

		AppHost.pressBack(notis, main);
	}

	/**
	 * A stored event of type 0 gets no row; a checked row then deletes its own event, not the one
	 * without a row beside it.
	 */
	@Test
	public void aCheckedRowDeletesItsOwnEventBesideOneWithoutARow() {
		DVRVueMain main = NotificationHost.freshStart();
		DvrList list = NotificationHost.addShop(main, true);
		AppHost.pressBack(list, main);
		notiDb().addNotiInfo(SHOP_ADDRESS, SHOP_PORT, 1, 0, "2026-12-1\n1:0:0");
		notiDb().addNotiInfo(SHOP_ADDRESS, SHOP_PORT, 2, 1, "2026-12-1\n2:0:0");
		notiDb().addNotiInfo(SHOP_ADDRESS, SHOP_PORT, 0, 0, "2026-12-1\n3:0:0");

		NotificationDvrList notis = NotificationHost.openNotiList(main);
		NotificationHost.pickDvr(notis, 0);
		assertEquals(Arrays.asList(
				MOTION_ICON + "|CH\n2|Parking Lot|2026-12-1\n2:0:0",
				SENSOR_ICON + "|CH\n1|Front Door|2026-12-1\n1:0:0"), texts(rows(notis)));

		AppHost.tapSoftButton(notis, 0);
		AppHost.tapRow(notis, 0);
		deleteChecked(notis);
		assertEquals(Arrays.asList(SENSOR_ICON + "|CH\n1|Front Door|2026-12-1\n1:0:0"), texts(rows(notis)));
		assertEquals(2, notiDb().getSelectDeviceNotis(SHOP_ADDRESS, SHOP_PORT).size());

		AppHost.pressBack(notis, main);
	}
}
