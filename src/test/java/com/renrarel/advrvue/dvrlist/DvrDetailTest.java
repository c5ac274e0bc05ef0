/*
 * Robolectric tests of the DVR detail screen, each reached from a DvrList built with AppHost
 * helpers, mostly DvrListTest.listWithTwoDvrs. They check which controls each model shows, the
 * no-network message, that recreation keeps one copy of the details, the password prompt against
 * auto-login, and the intents the setup button starts. The screens are driven only through AppHost
 * taps, typed text and dialog clicks. idleFor and waitFor let queued work and started activities
 * settle before each assertion.
 */
package com.renrarel.advrvue.dvrlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.alarm.AlarmList;
import com.renrarel.advrvue.live.LivePlayerFour;
import com.renrarel.common.DvrInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A DVR's details: its model's buttons, the password prompt and the web setup (issue 3, jobs 7 and 8). */
@RunWith(RobolectricTestRunner.class)
public class DvrDetailTest {
	/**
	 * The cast fails at once if id names a view that is not a TextView.
	 */
	private static String text(DvrDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static boolean shown(DvrDetail detail, int id) {
		View view = detail.findViewById(id);
		// A control the model's layout leaves out counts as not shown, as does one hidden by its
		// own or any parent's visibility.
		return view != null && view.isShown();
	}

	@Test
	public void aRowOpensItsDvrWithTheButtonsOfItsModel() {
		// Shop is added first as a Legacy DVR without auto-login.
		DvrList list = DvrListTest.listWithTwoDvrs();

		DvrDetail detail = AppHost.openDetail(list, "Shop");

		// Joining the three fields with spaces lets one assertion cover name, address and type.
		assertEquals("Shop 127.0.0.1 Legacy", text(detail, R.id.txdvrname) + " " + text(detail, R.id.txdvrip) + " "
				+ text(detail, R.id.txdvrtype));
		for (int id : new int[] {R.id.btnalarmcontrol, R.id.btnnotisetup, R.id.rg_selectstream, 16384, 16385, 16386}) {
			assertTrue(shown(detail, id));
		}
		// llselectp2p must stay hidden for this model.
		assertFalse(shown(detail, R.id.llselectp2p));
	}

	@Test
	public void anAdndxDvrHasTheStreamChoiceButNoAlarmNotificationOrSetup() {
		DvrList list = AppHost.openDvrList(AppHost.start());
		AppHost.addDvr(list, "Gate", "ADNDX", "127.0.0.1", "9010", "admin", null, false);

		DvrDetail detail = AppHost.openDetail(list, "Gate");

		assertTrue(shown(detail, R.id.rg_selectstream));
		// Each of these, the numeric id included, must be hidden or missing; shown returns false
		// either way.
		for (int id : new int[] {R.id.btnalarmcontrol, R.id.btnnotisetup, R.id.llselectp2p, 16386}) {
			assertFalse(shown(detail, id));
		}
	}

	/** A phone with no Wi-Fi, its mobile data off: the details say there is no network. */
	@Test
	public void withoutWifiOrMobileDataTheDetailsSayThereIsNoNetwork() {
		DvrList list = DvrListTest.listWithTwoDvrs();
		ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null Wi-Fi entry plus a DISCONNECTED mobile entry leave no connected network for the
		// screen to find.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

		AppHost.openDetail(list, "Shop");

		assertEquals(list.getString(R.string.network_connectopenfail), AppHost.dialogMessage());
	}

	/** Turned (the screen made again from its saved state), the details show once. */
	@Test
	public void turnedTheDetailsShowOnce() {
		DvrList list = DvrListTest.listWithTwoDvrs();
		AppHost.tapRow(list, "Shop");
		// The detail is built by hand from the intent DvrList started, so the test owns the
		// ActivityController and can call recreate on it.
		ActivityController<DvrDetail> controller = Robolectric.buildActivity(DvrDetail.class, AppHost.waitForStart(list)).setup();

		controller.recreate();

		// Exactly one child means recreation did not add the detail content again beside the
		// restored copy.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.llFragment)).getChildCount());
		assertTrue(shown(controller.get(), R.id.txdvrname));
	}

	@Test
	public void withoutAutoLoginEachButtonAsksThePasswordAndCancelStays() {
		DvrDetail detail = AppHost.openDetail(DvrListTest.listWithTwoDvrs(), "Shop");
		View[] buttons = {detail.findViewById(16384), detail.findViewById(16385), detail.findViewById(16386),
				detail.findViewById(R.id.btnalarmcontrol), detail.findViewById(R.id.btnnotisetup)};

		for (View button : buttons) {
			button.performClick();
			// idleFor(0) runs queued main-looper work so the prompt the click opens exists before
			// it is fetched.
			AppHost.idleFor(0);
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			prompt.findViewById(R.id.btnCancel).performClick();
			assertFalse(prompt.isShowing());
		}
		// None of the five cancelled prompts may have queued an activity start.
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Only with the password typed does the first soft button start live, and the intent's
		// DvrInfo carries that password.
		AppHost.tapFeature(detail, AppHost.softButton(0), "1111");
		Intent live = AppHost.waitForStart(detail);
		assertEquals(LivePlayerFour.class.getName(), live.getComponent().getClassName());
		assertEquals("1111", ((DvrInfo) live.getSerializableExtra("DvrInfo")).DvrPwd);
	}

	@Test
	public void withAutoLoginTheButtonsOpenAtOnce() {
		// The true argument turns auto-login on, so no prompt is answered and the stored password
		// still reaches AlarmList.
		DvrDetail detail = AppHost.openDetail(AppHost.LEGACY, true);

		AppHost.tapFeature(detail, R.id.btnalarmcontrol, null);

		Intent alarm = AppHost.waitForStart(detail);
		assertEquals(AlarmList.class.getName(), alarm.getComponent().getClassName());
		assertEquals("1111", ((DvrInfo) alarm.getSerializableExtra("DvrInfo")).DvrPwd);
	}

	@Test
	public void setupOfAWoohyunOrP2pDvrOpensItsWebPage() {
		DvrList list = DvrListTest.listWithTwoDvrs();
		// Home gets an extra port of 8080, which its setup URL checked below includes.
		AppHost.editDvr(list, "Home", R.id.etdvrportEx, "8080");
		AppHost.tapSoftButton(list, 2);
		EditDvrContents edit = AppHost.open(list, EditDvrContents.class);
		AppHost.pickType(edit, "P2P");
		// The scanned three-field code gives the name Gate and a P2P id. Soft button 3 saves it,
		// and back returns to the list.
		AppHost.scan(edit, "woody,ABCDEF123456,Gate");
		AppHost.tapSoftButton(edit, 3);
		AppHost.back(edit, list);

		DvrDetail home = AppHost.openDetail(list, "Home");
		AppHost.tapSoftButton(home, 2);
		Intent homePage = AppHost.waitForStart(home);
		// Home's details are left first, so only one detail screen is open when Gate's opens.
		AppHost.tapBack(home, list);
		DvrDetail gate = AppHost.openDetail(list, "Gate");
		AppHost.tapSoftButton(gate, 2);
		Intent gatePage = AppHost.waitForStart(gate);

		// Both setups start a VIEW intent: Home's URL is built from its address and extra port,
		// Gate's from its P2P id.
		assertEquals(Intent.ACTION_VIEW, homePage.getAction());
		assertEquals("http://127.0.0.2:8080/cgi-bin/php/login.php", homePage.getDataString());
		assertEquals(Intent.ACTION_VIEW, gatePage.getAction());
		assertEquals("http://0123456.ns.dvr-relay.example", gatePage.getDataString());
	}
}
