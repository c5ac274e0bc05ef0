package com.renrarel.advrvue.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renrarel.advrvue.AppHost;
import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.ResultNotification;
import com.renrarel.advrvue.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ResultNotificationTest {

	/** A tap on one of the app's notifications: the system starts ResultNotification. */
	private static ResultNotification tapNotification() {
		return Robolectric.buildActivity(ResultNotification.class).setup().get();
	}

	/** With the app not running, the tap goes through Splash, which clears the app's notifications, to the main screen. */
	@Test
	public void notRunningOpensSplashWhichClearsNotifications() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1, new Notification.Builder(context, "events").setSmallIcon(android.R.drawable.stat_notify_chat).build());

		ResultNotification result = tapNotification();
		assertTrue(result.isFinishing());
		Splash splash = AppHost.next(result, Splash.class);
		assertEquals(0, shadowOf(manager).size());
		AppHost.next(splash, DVRVueMain.class);
	}

	/** With the main screen at the base of the app's task, the tap brings that screen back. */
	@Test
	public void runningOpensMainScreen() {
		AppHost.start();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), DVRVueMain.class);
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(Collections.singletonList(task));

		ResultNotification result = tapNotification();
		assertTrue(result.isFinishing());
		Intent started = AppHost.waitForStart(result);
		assertEquals(DVRVueMain.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
	}
}
