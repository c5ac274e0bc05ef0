package com.renrarel.advrvue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.advrvue.dvrlist.EditDvrContents;
import com.renrarel.common.DBManager;
import com.renrarel.common.NotiDBManager;
import com.renrarel.common.Properties;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app the way its host does: the launcher starts Splash, and each screen starts the next. */
public final class AppHost {
	private AppHost() {}

	/** The name the tests save the stand-in's Legacy DVR under (stubs/native/dvrs.txt: 127.0.0.1:9000, admin / 1111, eight channels). */
	public static final String LEGACY = "Shop";
	/** The name the tests save the stand-in's P2P DVR under (P2P id P2PDVR0001DEMO, admin / 5678, four channels). */
	public static final String P2P = "P2P Home";

	/** The controller of each activity this host brought up, and the request code it was started with. */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	private static final Map<Activity, Integer> requestCodes = new HashMap<>();

	/**
	 * Starts the manifest's launcher activity and follows it to the main screen. Like a new process,
	 * the app's database singletons start afresh (a test's app has its own files).
	 */
	public static DVRVueMain start() {
		controllers.clear();
		requestCodes.clear();
		forgetInstance(DBManager.class);
		forgetInstance(NotiDBManager.class);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		return next(splash, DVRVueMain.class);
	}

	/** As a new process would, forgets the app singleton that type keeps in its static field "instance". */
	public static void forgetInstance(Class<?> type) {
		try {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits (on the main looper and the background tasks) for the activity that from starts, and brings it up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = waitForStartForResult(from);
		Intent intent = started.intent;
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		requestCodes.put(controller.get(), started.requestCode);
		return controller.get();
	}

	/** Waits, as next does, for the next activity start (of from or any screen) and returns its intent. */
	public static Intent waitForStart(Activity from) {
		return waitForStartForResult(from).intent;
	}

	/** Waits for the next activity start and returns its intent with the request code (-1: no result wanted). */
	static ShadowActivity.IntentForResult waitForStartForResult(Activity from) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				// both lists get each start; taken together they stay in step
				ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
				return started != null && started.intent == intent ? started : new ShadowActivity.IntentForResult(intent, -1, null);
			}
			idleFor(50);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
	}

	/** Like next, and from goes to the background as on a device: paused before, stopped after the new screen is up. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		ActivityController<?> under = controllers.get(from);
		if (under != null) {
			under.pause();
		}
		T activity = next(from, type);
		if (under != null) {
			under.stop();
		}
		return activity;
	}

	/**
	 * The host's part when finished (brought up by open) has finished itself: under, the screen open
	 * started it from, gets its result when it asked for one and comes back to the front; finished is
	 * destroyed.
	 */
	public static void back(Activity finished, Activity under) {
		idleFor(0);
		if (!finished.isFinishing()) {
			throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
		}
		ActivityController<?> done = controllers.remove(finished);
		done.pause();
		ActivityController<?> controller = controllers.get(under);
		controller.restart();
		Integer requestCode = requestCodes.remove(finished);
		if (requestCode != null && requestCode >= 0) {
			ShadowActivity result = shadowOf(finished);
			shadowOf(under).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
		}
		controller.resume();
		done.stop().destroy();
		idleFor(0);
	}

	/** Home pressed on screen (brought up by this host) and the app brought back: paused, stopped, restarted, resumed. */
	public static void leaveAndComeBack(Activity screen) {
		controllers.get(screen).pause().stop().restart().resume();
	}

	/** Back pressed on screen (brought up by open); the host then brings up under. */
	public static void pressBack(Activity screen, Activity under) {
		screen.onBackPressed();
		back(screen, under);
	}

	/** The title bar's back button of screen (brought up by open); the host then brings up under. */
	public static void tapBack(Activity screen, Activity under) {
		screen.findViewById(R.id.titlebtnback).performClick();
		back(screen, under);
	}

	/** One finger event at (x, y) of view, at time, of a touch that went down at down (uptime millis). */
	public static void finger(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down at (x, y) of view and up again upAfter milliseconds later, sent through dispatchTouchEvent. */
	public static void tapAt(View view, float x, float y, long upAfter) {
		long now = SystemClock.uptimeMillis();
		finger(view, now, now, MotionEvent.ACTION_DOWN, x, y);
		finger(view, now, now + upAfter, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger down on the view's centre and up again (DVRVueMain acts on touches, not clicks). */
	public static void touch(View view) {
		tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		idleFor(0);
	}

	/**
	 * The host's permission dialog: answers the permission request main made last (at first start:
	 * storage and camera), granting all or denying all, through the activity's result as a device does.
	 */
	public static void answerPermissions(DVRVueMain main, boolean grant) {
		ShadowActivity.IntentForResult request = waitForStartForResult(main);
		if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
			throw new AssertionError("no permission request but " + request.intent);
		}
		String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant) {
			shadowOf(main.getApplication()).grantPermissions(names);
		}
		Intent answer = new Intent();
		answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names);
		answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
		idleFor(0);
	}

	/** From the main screen: grants the permissions asked for at start, taps "DVR list" and brings up DvrList. */
	public static DvrList openDvrList(DVRVueMain main) {
		if (main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			answerPermissions(main, true);
		}
		touch(main.findViewById(R.id.btnDvrList));
		return open(main, DvrList.class);
	}

	/** The view id of the soft bar button in slot (0 to 4). */
	public static int softButton(int slot) {
		return Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + slot;
	}

	/** Taps the soft bar button in slot. */
	public static void tapSoftButton(Activity activity, int slot) {
		View button = activity.findViewById(softButton(slot));
		if (button == null) {
			throw new AssertionError(activity.getClass().getSimpleName() + " has no soft button " + slot);
		}
		button.performClick();
		idleFor(0);
	}

	/** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the AlertDialog shown last. */
	public static void clickDialogButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idleFor(0);
	}

	/** The message of the AlertDialog shown last while it is showing, else null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Picks the item shown as label in a spinner as a person does: the spinner's dialog, then the item. */
	public static void pick(Spinner spinner, String label) {
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(label)) {
				spinner.performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
				idleFor(0);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Picks type in EditDvrContents's type spinner. */
	public static void pickType(EditDvrContents edit, String type) {
		pick((Spinner) edit.findViewById(R.id.dvrtypespin), type);
	}

	/**
	 * Fills EditDvrContents's fields (null leaves one as it is) and auto-login; with it on the password
	 * field takes password.
	 */
	public static void fillDvr(EditDvrContents edit, String name, String address, String port, String id,
			String password, boolean autoLogin) {
		type(edit, R.id.etdvrname, name);
		type(edit, R.id.etdvrip, address);
		type(edit, R.id.etdvrport, port);
		type(edit, R.id.etuserid, id);
		CheckBox autoLoginBox = (CheckBox) edit.findViewById(R.id.autologincheckbox);
		if (autoLoginBox.isChecked() != autoLogin) {
			autoLoginBox.performClick();
		}
		if (autoLogin) {
			type(edit, R.id.etuserpwd, password);
		}
		idleFor(0);
	}

	/** Types text into the EditText id of activity (null: leaves it). */
	public static void type(Activity activity, int id, String text) {
		if (text != null) {
			((EditText) activity.findViewById(id)).setText(text);
		}
	}

	/**
	 * Adds a DVR from DvrList as a person does: the add soft button, its type, the fields (the password
	 * only with auto-login on, as the form takes it), yes; then back on the list, which shows it.
	 */
	public static void addDvr(DvrList list, String name, String type, String address, String port, String id,
			String password, boolean autoLogin) {
		tapSoftButton(list, 2);
		EditDvrContents edit = open(list, EditDvrContents.class);
		pickType(edit, type);
		fillDvr(edit, name, address, port, id, password, autoLogin);
		tapSoftButton(edit, 3);
		back(edit, list);
	}

	/** Edits the DVR named name from DvrList as a person does: modify mode, its row, text typed into field id, yes; back on the list. */
	public static void editDvr(DvrList list, String name, int id, String text) {
		tapSoftButton(list, 0);
		tapRow(list, name);
		EditDvrContents edit = open(list, EditDvrContents.class);
		type(edit, id, text);
		tapSoftButton(edit, 3);
		back(edit, list);
	}

	/**
	 * The QR scanner from started (the stand-in CaptureActivity): types code into it and taps OK (or
	 * for a null code taps Cancel), then goes back to from with the result.
	 */
	public static void scan(Activity from, String code) {
		CaptureActivity scanner = open(from, CaptureActivity.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		if (code != null) {
			((EditText) layout.getChildAt(0)).setText(code);
		}
		layout.getChildAt(code != null ? 1 : 2).performClick();
		back(scanner, from);
	}

	/** The position of the DvrList row showing name, or -1. */
	public static int rowOf(DvrList list, String name) {
		ListView listView = (ListView) list.findViewById(R.id.CommonList);
		for (int i = 0; i < listView.getChildCount(); i++) {
			TextView text = (TextView) listView.getChildAt(i).findViewById(R.id.listtext1);
			if (name.equals(text.getText().toString())) {
				return listView.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	/** Taps the DvrList row showing name. */
	public static void tapRow(DvrList list, String name) {
		int position = rowOf(list, name);
		if (position < 0) {
			throw new AssertionError("no row " + name);
		}
		tapRow(list, position);
	}

	/** Taps the row at position of the screen's list (R.id.CommonList). */
	public static void tapRow(Activity activity, int position) {
		ListView listView = (ListView) activity.findViewById(R.id.CommonList);
		listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position,
				listView.getItemIdAtPosition(position));
		idleFor(0);
	}

	/** Taps the row of the DVR named name and brings up its DvrDetail. */
	public static DvrDetail openDetail(DvrList list, String name) {
		tapRow(list, name);
		return open(list, DvrDetail.class);
	}

	/**
	 * Saves a DVR of the stand-in from DvrList through EditDvrContents unless the list has it: P2P
	 * from its QR code (without auto-login), any other name as the Legacy DVR by its address, port
	 * and user, with autoLogin keeping its password (DvrDetail then asks none). The list then shows it.
	 */
	public static void saveDvr(DvrList list, String name, boolean autoLogin) {
		if (DBManager.getInstance(list).getCountSelectDVRName(name) == 0) {
			if (P2P.equals(name)) {
				tapSoftButton(list, 2);
				EditDvrContents edit = open(list, EditDvrContents.class);
				pickType(edit, "P2P");
				scan(edit, "INCON,P2PDVR0001DEMO,9100");
				type(edit, R.id.etdvrname, name);
				type(edit, R.id.etdvrportEx, "80");
				tapSoftButton(edit, 3);
				back(edit, list);
			} else {
				addDvr(list, name, "Legacy", "127.0.0.1", "9000", "admin", "1111", autoLogin);
			}
		}
		waitFor("row " + name, () -> rowOf(list, name) >= 0);
	}

	/** From the launcher: DvrList, the DVR named name saved there (saveDvr) and its DvrDetail. */
	public static DvrDetail openDetail(String name, boolean autoLogin) {
		DvrList list = openDvrList(start());
		saveDvr(list, name, autoLogin);
		return openDetail(list, name);
	}

	/** Types password into the password prompt shown last (DvrDetail's, without auto-login) and taps connect. */
	public static void typePassword(String password) {
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.etuserpwd)).setText(password);
		prompt.findViewById(R.id.btnConnect).performClick();
		idleFor(0);
	}

	/**
	 * In DvrDetail: taps the feature button with view id (softButton(slot) for the soft bar) and
	 * types password at the prompt; null types none (auto-login: no prompt comes).
	 */
	public static void tapFeature(DvrDetail detail, int id, String password) {
		detail.findViewById(id).performClick();
		idleFor(0);
		if (password != null) {
			typePassword(password);
		}
	}

	/** tapFeature, then brings up the screen it starts. */
	public static <T extends Activity> T openFeature(DvrDetail detail, int id, String password, Class<T> type) {
		tapFeature(detail, id, password);
		return open(detail, type);
	}

	/** The view of a four-slot player screen named name + slot (surface0, playtitle3), found by name as the screens do. */
	public static View slot(Activity player, String name, int slot) {
		return player.findViewById(player.getResources().getIdentifier(name + slot, "id", player.getPackageName()));
	}

	/** The channel title a slot of a four-slot player screen shows. */
	public static String title(Activity player, int slot) {
		return ((TextView) slot(player, "playtitle", slot)).getText().toString();
	}

	/** True when the surface draws decoded video, false while it draws the no-signal picture. */
	public static boolean video(View surface) {
		return ((OpenGLSurfaceView) surface).getRenderer().GetSurfaceImageDraw();
	}

	/** video for a slot of a four-slot player screen. */
	public static boolean video(Activity player, int slot) {
		return video(slot(player, "surface", slot));
	}

	/**
	 * Lets real time pass for the app's and the stand-in's threads, running the main looper and
	 * moving its clock along (delayed messages, timers on the looper and taps run when due).
	 */
	public static void idleFor(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long last = System.currentTimeMillis();
		long end = last + millis;
		long now;
		looper.idle();
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			now = System.currentTimeMillis();
			looper.idleFor(Duration.ofMillis(now - last));
			last = now;
		} while (now < end);
	}

	/** Waits, for at most timeoutMillis, until the progress dialog shown last has gone. */
	public static void waitForProgress(long timeoutMillis) {
		waitFor("the progress dialog to close", timeoutMillis, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
		});
	}

	/** idleFor in short steps until condition holds, for at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 10000, condition);
	}

	/** idleFor in short steps until condition holds, for at most timeoutMillis. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idleFor(20);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
