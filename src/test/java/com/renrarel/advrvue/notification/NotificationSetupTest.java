package com.renrarel.advrvue.notification;

import static com.renrarel.advrvue.notification.NotificationHost.boxes;
import static com.renrarel.advrvue.notification.NotificationHost.openShopSetup;
import static com.renrarel.advrvue.notification.NotificationHost.storedSetNoti;
import static com.renrarel.advrvue.notification.NotificationHost.tapBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSetupTest {

	private static void close(NotificationSetup setup, DvrDetail detail) {
		setup.onBackPressed();
		AppHost.back(setup, detail);
	}

	/**
	 * First open in a fresh install (the token comes after the screen opened): the boxes show what
	 * the DVR holds for this phone, a tick reaches the DVR and the DVR row, and DvrList then
	 * refuses to edit the DVR.
	 */
	@Test
	public void ticksReachTheDvrAndTheDvrRow() {
		DvrList list = NotificationHost.addShop(NotificationHost.freshStart(), true);
		DvrDetail detail = AppHost.openDetail(list, NotificationHost.SHOP);
		NotificationSetup setup = openShopSetup(detail);
		assertEquals("0000", boxes(setup));

		tapBox(setup, R.id.cboxnotisensor);
		tapBox(setup, R.id.cboxnotimotion);
		assertEquals("1100", boxes(setup));
		assertEquals("3", storedSetNoti());
		close(setup, detail);

		setup = openShopSetup(detail);
		assertEquals("1100", boxes(setup));
		close(setup, detail);

		detail.onBackPressed();
		AppHost.back(detail, list);
		AppHost.tapSoftButton(list, 0);
		AppHost.tapRow(list, NotificationHost.SHOP);
		assertNotNull(AppHost.dialogMessage());
		assertEquals(null, shadowOf(list).peekNextStartedActivity());
	}

	/** The system box sets every bit above video loss and clears them all again; the other bits stay. */
	@Test
	public void systemBoxSetsAndClearsAllUpperBits() {
		DvrList list = NotificationHost.addShop(NotificationHost.freshStart(), true);
		DvrDetail detail = AppHost.openDetail(list, NotificationHost.SHOP);
		NotificationSetup setup = openShopSetup(detail);

		tapBox(setup, R.id.cboxnotisystem);
		assertEquals("0001", boxes(setup));
		assertEquals(String.valueOf(~0x07), storedSetNoti());
		tapBox(setup, R.id.cboxnotimotion);
		assertEquals(String.valueOf(~0x07 | 0x02), storedSetNoti());
		tapBox(setup, R.id.cboxnotisystem);
		assertEquals("0100", boxes(setup));
		assertEquals("2", storedSetNoti());
		close(setup, detail);

		setup = openShopSetup(detail);
		assertEquals("0100", boxes(setup));
		close(setup, detail);
	}
}
