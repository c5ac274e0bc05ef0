package com.renrarel.advrvue.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrarel.RegistrationIntentService;
import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.advrvue.frag.FragNotificationList;
import com.renrarel.advrvue.frag.FragNotificationSetup;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps shared by the notification tests: the host's part (time, started services) and the ways into the screens. */
final class NotificationHost {
	private NotificationHost() {}

	/** The simulated Legacy DVR that takes notifications (stubs/native/dvrs.txt). */
	static final String SHOP = "Shop";
	static final String SHOP_ADDRESS = "127.0.0.1";
	static final String SHOP_PORT = "9000";

	/**
	 * Starts the app as a fresh install in a new process: the push token the screens keep in their
	 * statics is gone too (the stand-in makes a new token for each test's install).
	 */
	static DVRVueMain freshStart() {
		FragNotificationSetup.regId = "";
		FragNotificationList.regId = "";
		return AppHost.start();
	}

	/**
	 * Lets real time pass with the main looper's clock going along, as on a device (delayed
	 * messages, CountDownTimers and the screens' re-checks run when due).
	 */
	static void live(long millis) {
		long last = System.currentTimeMillis();
		long end = last + millis;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		} while (System.currentTimeMillis() < end);
	}

	/** Lives until condition holds, failing after timeoutMillis. */
	static void liveUntil(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			live(20);
		}
	}

	/** The host's part for startService: runs each RegistrationIntentService started so far, until its broadcasts are out. */
	static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
				Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
			}
		}
		live(300);
	}

	/** Waits until the progress dialog shown last has gone. */
	static void waitForProgress() {
		liveUntil("the progress dialog to close", 20000, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
		});
	}

	/** From the main screen: DvrList with the Shop DVR added (auto-login keeps its password). */
	static DvrList addShop(DVRVueMain main, boolean autoLogin) {
		DvrList list = AppHost.openDvrList(main);
		AppHost.addDvr(list, SHOP, "Legacy", SHOP_ADDRESS, SHOP_PORT, "admin", "1111", autoLogin);
		return list;
	}

	/** Taps DvrDetail's notification button (the Shop DVR has auto-login) and brings up NotificationSetup. */
	static NotificationSetup openSetup(DvrDetail detail) {
		detail.findViewById(R.id.btnnotisetup).performClick();
		AppHost.idleFor(0);
		return AppHost.open(detail, NotificationSetup.class);
	}

	/** Opens the Shop DVR's notification setup from DvrList; the push token comes a second after the screen opened. */
	static NotificationSetup openShopSetup(DvrDetail detail) {
		NotificationSetup setup = openSetup(detail);
		live(1000);
		runStartedServices();
		waitForProgress();
		return setup;
	}

	/** The four event boxes (sensor, motion, video loss, system) as "1"/"0". */
	static String boxes(Activity setup) {
		StringBuilder text = new StringBuilder();
		for (int id : new int[] {R.id.cboxnotisensor, R.id.cboxnotimotion, R.id.cboxnotivideoloss, R.id.cboxnotisystem}) {
			text.append(((CheckBox) setup.findViewById(id)).isChecked() ? "1" : "0");
		}
		return text.toString();
	}

	/** Taps an event box and waits while the setting goes to the DVR. */
	static void tapBox(Activity setup, int id) {
		setup.findViewById(id).performClick();
		live(100);
		waitForProgress();
	}

	/** What the app keeps for the Shop DVR in its DVR table (the notification mask). */
	static String storedSetNoti() {
		return DBManager.getInstance(RuntimeEnvironment.getApplication()).getAllDvrs().get(0).setNoti;
	}

	/** From the main screen: taps the notification list button and brings up NotificationDvrList. */
	static NotificationDvrList openNotiList(DVRVueMain main) {
		AppHost.touch(main.findViewById(R.id.btnNotiList));
		return AppHost.open(main, NotificationDvrList.class);
	}

	/** Picks the DVR at position in NotificationDvrList's DVR list and waits for its notifications. */
	static void pickDvr(NotificationDvrList notis, int position) {
		tapRow(notis, position);
		live(500);
		runStartedServices();
		waitForProgress();
	}

	/** Taps the list row at position, as a finger does. */
	static void tapRow(Activity activity, int position) {
		ListView listView = (ListView) activity.findViewById(R.id.CommonList);
		listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position,
				listView.getItemIdAtPosition(position));
		AppHost.idleFor(0);
	}

	/** The rows of the shown list, in order. */
	static List<ContentListInfo> rows(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.CommonList)).getAdapter();
		List<ContentListInfo> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((ContentListInfo) adapter.getItem(i));
		}
		return rows;
	}

	/** A row as "front image id|Item1|Item2|Item3". */
	static String text(ContentListInfo row) {
		return row.getItem7() + "|" + row.getItem1() + "|" + row.getItem2() + "|" + row.getItem3();
	}
}
