/*
 * Start-up screen that clears all notifications, shows the splash layout and opens DVRVueMain
 * after a short delay. LoadTask shows a modal progress dialog, sleeps 700 ms off the UI thread,
 * and then in onPostExecute dismisses the dialog, starts DVRVueMain and finishes this activity,
 * whatever result string it received.
 */
package com.renrarel.advrvue;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.renrarel.common.NLog;
import com.renrarel.common.Properties;

import java.util.TimerTask;

public class Splash extends Activity {
	private final String TAG = Splash.class.getSimpleName();
	private ProgressDialog progressDialog;

	LinearLayout splashLayout;
	private void initialize() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context. NOTIFICATION_SERVICE);
		// Removes every notification this app has posted before the main screen opens.
		notificationManager.cancelAll();

		this.splashLayout = (LinearLayout)findViewById(R.id.splashlayout);
		// One particular TargetSite value swaps in its own background image; the layout's default
		// background is used otherwise.
		if (Properties.TargetSite == Properties.GetSite.HELLOCCTV) {
			this.splashLayout.setBackgroundResource(R.drawable.hellocctv_splash_bg);
		}
			startLoading();
	}
	private void startLoading() {
		initialize();
		new LoadTask().execute();
	}
	private class LoadTask extends AsyncTask<Void, Integer, String> {
		/**
		 * The task's own dialog, created in onPreExecute and dismissed in onPostExecute; it is a
		 * different field from the activity's progressDialog.
		 */
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached after the sleep, or early if cancel(true) interrupts it; once the task is
			// cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the dialog stays
			// up and no navigation happens.
			if (isCancelled()==true)
				return "NOK";
			else
				return "OK";
			}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			NLog.d(TAG, TAG + " > SetDataAsyncTask > onPostExecute" + " > " + "DVRVueMain" );
			Intent i= new Intent(getBaseContext(), DVRVueMain.class);
			startActivity(i);
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Passing false as the last argument makes the dialog non-cancelable, so back presses
			// do not dismiss it.
			progressDialog = ProgressDialog.show(Splash.this, getString(R.string.waiting), getString(R.string.loading_wait), false, false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoadTask.this.cancel(true);
				}
			});
			super.onPreExecute();
		}
	}

	/**
	 * Acts only while the activity's progressDialog is non-null and then sets it to null, so it
	 * navigates at most once per dialog.
	 */
	private class SplashTimeoutTask extends TimerTask {
		@Override
		public void run() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;

				Intent i= new Intent(getBaseContext(), DVRVueMain.class);
				startActivity(i);
				// Close the activity
				finish();
			}
		}

	}


}
