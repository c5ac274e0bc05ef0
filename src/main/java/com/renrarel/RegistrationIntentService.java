package com.renrarel;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gets the push token and hands it to the notification screens by local broadcasts, in this
 * order: "registrationReady" when started, "registrationGenerating" while the token is got,
 * "registrationComplete" with the token in the String extra "token" ("" when none could be had).
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegistrationIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

		broadcastManager.sendBroadcast(new Intent("registrationReady"));

		broadcastManager.sendBroadcast(new Intent("registrationGenerating"));
		String token = FirebaseInstanceId.getInstance().getToken();

		// The receivers compare the token with "", so it is never sent as null.
		Intent completeIntent = new Intent("registrationComplete");
		completeIntent.putExtra("token", token == null ? "" : token);
		broadcastManager.sendBroadcast(completeIntent);
	}
}
