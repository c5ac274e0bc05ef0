/*
 * Application object holding a process-wide isRunning flag and a shortcut that returns to
 * DVRVueMain through Utils.clearTopActivity.
 */
package com.renrarel.advrvue;

import android.app.Application;

import com.renrarel.common.Utils;

public class IDVRVueApplication extends Application {
	public boolean isRunning = false;

	public void goDVRVueMain() {
		Utils.clearTopActivity(this, DVRVueMain.class);
	}
}
