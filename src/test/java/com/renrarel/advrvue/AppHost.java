package com.renrarel.advrvue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Drives the app the way its host does: the launcher starts Splash, and each screen starts the next. */
public final class AppHost {
	private AppHost() {}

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

	/** A finger down on the view's centre and up again, sent through dispatchTouchEvent (DVRVueMain acts on touches, not clicks). */
	public static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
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

	/** Taps the soft bar button in slot (0 to 4; its view id is Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + slot). */
	public static void tapSoftButton(Activity activity, int slot) {
		View button = activity.findViewById(Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + slot);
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

	/** Picks type in EditDvrContents's type spinner as a person does: the spinner's dialog, then the item. */
	public static void pickType(EditDvrContents edit, String type) {
		Spinner spinner = (Spinner) edit.findViewById(R.id.dvrtypespin);
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(type)) {
				spinner.performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
				idleFor(0);
				return;
			}
		}
		throw new AssertionError("no DVR type " + type);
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
		ListView listView = (ListView) list.findViewById(R.id.CommonList);
		int position = rowOf(list, name);
		if (position < 0) {
			throw new AssertionError("no row " + name);
		}
		listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position,
				listView.getItemIdAtPosition(position));
		idleFor(0);
	}

	/** Taps the row of the DVR named name and brings up its DvrDetail. */
	public static DvrDetail openDetail(DvrList list, String name) {
		tapRow(list, name);
		return open(list, DvrDetail.class);
	}

	/** Types password into the password prompt shown last (DvrDetail's, without auto-login) and taps connect. */
	public static void typePassword(String password) {
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.etuserpwd)).setText(password);
		prompt.findViewById(R.id.btnConnect).performClick();
		idleFor(0);
	}

	/** Lets real time pass for the app's own threads, running the main looper meanwhile. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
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
