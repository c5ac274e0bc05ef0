package com.renrarel.advrvue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Drives the app the way its host does: the launcher starts Splash, and each screen starts the next. */
final class AppHost {
	private AppHost() {}

	/** Starts the manifest's launcher activity and follows it to the main screen. */
	static DVRVueMain start() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		return next(splash, DVRVueMain.class);
	}

	/** Waits (on the main looper and the background tasks) for the activity that from starts, and brings it up. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = waitForStart(from);
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent waitForStart(Activity from) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			idleFor(50);
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
	}

	/** Lets real time pass for the app's own threads, running the main looper meanwhile. */
	static void idleFor(long millis) {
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
	static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
