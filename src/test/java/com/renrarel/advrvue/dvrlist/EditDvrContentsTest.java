/*
 * Robolectric tests of the add-DVR form. Each one opens it fresh from the list's add soft button
 * through openAdd, which keeps the list so the test can return to it. They cover the default port
 * and user id each type fills in, the caution for each missing or repeated field, the save
 * question on the back key, and filling the form from scanned P2P codes. Soft button 3 is Yes.
 * AppHost.back returns to the kept list, so saved rows can be read with DvrListTest.rows.
 */
package com.renrarel.advrvue.dvrlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.R;
import com.renrarel.common.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Adding a DVR in EditDvrContents: types, validation and the P2P QR code (issue 3, jobs 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class EditDvrContentsTest {
	/**
	 * Set by openAdd and used to return to and read the list; null until the first openAdd.
	 */
	private DvrList list;

	/** The add screen, opened from the list's add button. */
	private EditDvrContents openAdd() {
		// Every call starts the app again and opens a new list.
		list = AppHost.openDvrList(AppHost.start());
		AppHost.tapSoftButton(list, 2);
		return AppHost.open(list, EditDvrContents.class);
	}

	private static String text(EditDvrContents edit, int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	/** Yes on the form; returns the caution it shows (the dialog is closed again). */
	private static String yesCaution(EditDvrContents edit) {
		// The caution dialog is closed with its positive button so the form can be tried again in
		// the same test.
		AppHost.tapSoftButton(edit, 3);
		String message = AppHost.dialogMessage();
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		return message;
	}

	@Test
	public void eachTypeOfTheSiteFillsItsDefaultPortAndUserId() {
		EditDvrContents edit = openAdd();
		SpinnerAdapter types = ((Spinner) edit.findViewById(R.id.dvrtypespin)).getAdapter();
		List<String> seen = new ArrayList<>();

		// Walks every entry the spinner offers, so adding or removing a type changes the expected
		// list.
		for (int i = 0; i < types.getCount(); i++) {
			String type = types.getItem(i).toString();
			// Typing 1 and x first shows whether picking the type overwrites them with its
			// defaults.
			AppHost.type(edit, R.id.etdvrport, "1");
			AppHost.type(edit, R.id.etuserid, "x");
			AppHost.pickType(edit, type);
			// The extra port enters the record only when its row is visible, as it is for the last
			// two types.
			boolean webPort = edit.findViewById(R.id.rldvrportEx).getVisibility() == View.VISIBLE;
			seen.add(type + " " + text(edit, R.id.etdvrport) + " " + (webPort ? text(edit, R.id.etdvrportEx) + " " : "")
					+ text(edit, R.id.etuserid));
			if (type.equals("P2P")) {
				// The P2P pick opens a scan that is answered here with no code before the next
				// type is picked.
				AppHost.scan(edit, null);
			}
		}

		// INCON's list; P2P keeps the port typed before and hides its row
		assertEquals(List.of("ADNDX 9010 admin", "Legacy 9010 admin", "Nclebo 9010 admin", "NetSafe 9010 admin",
				"Woohyun 9010 80 admin", "P2P 1 80 admin"), seen);
	}

	@Test
	public void eachMissingFieldShowsItsCautionAndSavesNothing() {
		EditDvrContents edit = openAdd();
		AppHost.pickType(edit, "Woohyun");
		// The name is left empty and every other field filled, so the first caution must be the
		// name's.
		AppHost.fillDvr(edit, "", "127.0.0.1", "9010", "admin", null, false);

		assertEquals(edit.getString(R.string.write_dvrname), yesCaution(edit));
		AppHost.type(edit, R.id.etdvrname, "Shop");
		// A single space still gets the address caution.
		AppHost.type(edit, R.id.etdvrip, " ");
		assertEquals(edit.getString(R.string.write_serverip), yesCaution(edit));
		AppHost.type(edit, R.id.etdvrip, "127.0.0.1");
		// Each field is refilled before the next is cleared, so only one caution fits each
		// attempt.
		AppHost.type(edit, R.id.etdvrport, "");
		assertEquals(edit.getString(R.string.write_serverport), yesCaution(edit));
		AppHost.type(edit, R.id.etdvrport, "9010");
		AppHost.type(edit, R.id.etdvrportEx, "");
		assertEquals(edit.getString(R.string.write_serverport_ex), yesCaution(edit));
		AppHost.type(edit, R.id.etdvrportEx, "80");
		AppHost.type(edit, R.id.etuserid, "");
		assertEquals(edit.getString(R.string.write_userid), yesCaution(edit));

		assertFalse(edit.isFinishing());
		// No caution path saved a site or closed the form.
		assertEquals(0, DBManager.getInstance(edit).getSiteCount());
	}

	@Test
	public void backKeyWithChangesAsksToSaveOverTheFormAndYesSaves() {
		EditDvrContents edit = openAdd();
		AppHost.fillDvr(edit, "Shop", "127.0.0.1", "9000", "admin", null, false);

		// Both DOWN and UP are sent, as in a real key press, and idleFor then runs the work they
		// queued.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idleFor(0);

		assertEquals(edit.getString(R.string.saveinfo), AppHost.dialogMessage());
		assertFalse(edit.isFinishing());
		// The form stays visible under the save question.
		assertTrue(edit.findViewById(R.id.etdvrname).isShown());
		AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		AppHost.back(edit, list);
		assertEquals(List.of("Shop 127.0.0.1"), DvrListTest.rows(list));
	}

	@Test
	public void aNameAlreadyUsedIsNotSavedAgain() {
		EditDvrContents edit = openAdd();
		// Soft button 4 leaves this first form, so the add below starts from the list.
		AppHost.tapSoftButton(edit, 4);
		AppHost.back(edit, list);
		AppHost.addDvr(list, "Shop", "Legacy", "127.0.0.1", "9000", "admin", null, false);
		AppHost.tapSoftButton(list, 2);
		edit = AppHost.open(list, EditDvrContents.class);
		// The address and port differ but the name repeats, so the save must still be refused.
		AppHost.fillDvr(edit, "Shop", "127.0.0.2", "9010", "admin", null, false);

		assertEquals(edit.getString(R.string.write_samedvrname), yesCaution(edit));
		assertEquals(1, DBManager.getInstance(edit).getSiteCount());
	}

	@Test
	public void aP2pDvrIsAddedFromItsQrCode() {
		EditDvrContents edit = openAdd();

		AppHost.pickType(edit, "P2P");
		// A three-field code fills a generated P2PDVR_ name, the P2P id as the address, and the
		// port.
		AppHost.scan(edit, "INCON,ABCDEF123456,9000");
		assertEquals("P2PDVR_001 ABCDEF123456 9000", text(edit, R.id.etdvrname) + " " + text(edit, R.id.etdvrip) + " "
				+ text(edit, R.id.etdvrport));
		// The extra port is typed by hand before saving.
		AppHost.type(edit, R.id.etdvrportEx, "8080");
		AppHost.tapSoftButton(edit, 3);
		AppHost.back(edit, list);

		assertEquals(List.of("P2PDVR_001 ABCDEF123456"), DvrListTest.rows(list));
		AppHost.tapSoftButton(list, 2);
		edit = AppHost.open(list, EditDvrContents.class);
		AppHost.pickType(edit, "P2P");
		// The name numbering continues from the saved DVRs, so the second one gets 002.
		AppHost.scan(edit, "INCON,ABCDEF123457,9000");
		assertEquals("P2PDVR_002", text(edit, R.id.etdvrname));
	}

	@Test
	public void qrCodesOfTheOtherFormAndInvalidOnes() {
		EditDvrContents edit = openAdd();
		AppHost.pickType(edit, "P2P");

		// In this form the third field becomes the name, and port 0 and extra port 80 are filled
		// in.
		AppHost.scan(edit, "woody,ABCDEF654321,Gate");
		assertEquals("Gate ABCDEF654321 0 80", text(edit, R.id.etdvrname) + " " + text(edit, R.id.etdvrip) + " "
				+ text(edit, R.id.etdvrport) + " " + text(edit, R.id.etdvrportEx));
		// Switching away and back to P2P gives a new scan; the unrecognised code gets the invalid
		// message.
		AppHost.pickType(edit, "ADNDX");
		AppHost.pickType(edit, "P2P");
		AppHost.scan(edit, "http://example.invalid/dvr");
		assertEquals("Invalid QR Code!", AppHost.dialogMessage());
		// The invalid code leaves the previous name and id in place.
		assertEquals("Gate ABCDEF654321", text(edit, R.id.etdvrname) + " " + text(edit, R.id.etdvrip));
	}

	@Test
	public void addressAndPortTakeATapAgainAfterP2p() {
		EditDvrContents edit = openAdd();
		EditText address = (EditText) edit.findViewById(R.id.etdvrip);
		EditText port = (EditText) edit.findViewById(R.id.etdvrport);
		// P2P followed by a scan with no code, then Legacy again, must leave address and port
		// editable by touch.
		AppHost.pickType(edit, "P2P");
		AppHost.scan(edit, null);

		AppHost.pickType(edit, "Legacy");

		AppHost.touch(address);
		assertTrue(address.isFocused());
		AppHost.touch(port);
		// Each touch must move focus, so neither field stays locked after P2P.
		assertTrue(port.isFocused());
	}
}
