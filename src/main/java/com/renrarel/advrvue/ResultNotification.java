/*
 * Pass-through activity that, on each resume, resets the notification event counter, forwards to
 * DVRVueMain or Splash, and then finishes. DVRVueMain is chosen when Utils.isOnBaseClass returns
 * true for the package and base class names held in Properties; otherwise Splash is started.
 */
package com.renrarel.advrvue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrarel.common.NLog;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

public class ResultNotification extends Activity {
	private final static String TAG = ResultNotification.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// noti event reset
		Properties.noti_eventmsgcnt = 0;
		Intent i = null;
		if (Utils.isOnBaseClass(this, Properties.pakageName, Properties.baseClassName))
		{
			NLog.d(TAG, "ResultNotification com.renrarel.drnetmobile is running > DVRVueMain call");	
			i= new Intent(this, DVRVueMain.class);
		}
		else
		{
			NLog.d(TAG, "ResultNotification com.renrarel.drnetmobile is not running > Splash call... ");	
			i = new Intent(this, Splash.class);
		}
		// With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is reused
		// and the activities above it are cleared, instead of stacking a new copy.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);

		finish();
		super.onResume();
	}
}
