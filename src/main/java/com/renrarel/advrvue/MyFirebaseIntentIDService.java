/*
 * When Firebase reports a refreshed instance ID token, runs the base handler and then starts
 * RegistrationIntentService.
 */
package com.renrarel.advrvue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.renrarel.RegistrationIntentService;

public class MyFirebaseIntentIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();

		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}

}
