package com.renrarel.advrvue.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the notification tests: the host's part (started services) and the ways into the screens. */
final class NotificationHost {
	private NotificationHost() {}

	/** Where the stand-in's Legacy DVR (AppHost.LEGACY), which takes notifications, is reached. */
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

	/** The host's part for startService: runs each RegistrationIntentService started so far, until its broadcasts are out. */
	static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
				RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1).get();
				// Its work runs on its own looper's thread: wait until that is done, however loaded the machine.
				shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
			}
		}
		AppHost.idleFor(300);
	}

	/** From the main screen: DvrList with the Legacy DVR saved (auto-login keeps its password). */
	static DvrList addShop(DVRVueMain main, boolean autoLogin) {
		DvrList list = AppHost.openDvrList(main);
		AppHost.saveDvr(list, AppHost.LEGACY, autoLogin);
		return list;
	}

	/** Opens the notification setup of the Legacy DVR, saved with auto-login; the push token comes a second after the screen opened. */
	static NotificationSetup openShopSetup(DvrDetail detail) {
		NotificationSetup setup = AppHost.openFeature(detail, R.id.btnnotisetup, null, NotificationSetup.class);
		AppHost.idleFor(1000);
		runStartedServices();
		AppHost.waitForProgress(20000);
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
		AppHost.idleFor(100);
		AppHost.waitForProgress(20000);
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
		AppHost.tapRow(notis, position);
		AppHost.idleFor(500);
		runStartedServices();
		AppHost.waitForProgress(20000);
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
