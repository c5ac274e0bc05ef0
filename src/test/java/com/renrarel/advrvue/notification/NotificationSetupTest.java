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

	/**
	 * First open in a fresh install (the token comes after the screen opened): the boxes show what
	 * the DVR holds for this phone, ticks reach the DVR and the DVR row (the system box sets every
	 * bit above video loss and clears them all again, the other bits stay), and DvrList then
	 * refuses to edit the DVR.
	 */
	@Test
	public void ticksReachTheDvrAndTheDvrRow() {
		DvrList list = NotificationHost.addShop(NotificationHost.freshStart(), true);
		DvrDetail detail = AppHost.openDetail(list, AppHost.LEGACY);
		NotificationSetup setup = openShopSetup(detail);
		assertEquals("0000", boxes(setup));

		tapBox(setup, R.id.cboxnotisensor);
		tapBox(setup, R.id.cboxnotisystem);
		assertEquals("1001", boxes(setup));
		assertEquals(String.valueOf(~0x07 | 0x01), storedSetNoti());
		tapBox(setup, R.id.cboxnotimotion);
		assertEquals(String.valueOf(~0x07 | 0x03), storedSetNoti());
		tapBox(setup, R.id.cboxnotisystem);
		assertEquals("1100", boxes(setup));
		assertEquals("3", storedSetNoti());
		AppHost.pressBack(setup, detail);

		setup = openShopSetup(detail);
		assertEquals("1100", boxes(setup));
		AppHost.pressBack(setup, detail);

		AppHost.pressBack(detail, list);
		AppHost.tapSoftButton(list, 0);
		AppHost.tapRow(list, AppHost.LEGACY);
		assertNotNull(AppHost.dialogMessage());
		assertEquals(null, shadowOf(list).peekNextStartedActivity());
	}
}
