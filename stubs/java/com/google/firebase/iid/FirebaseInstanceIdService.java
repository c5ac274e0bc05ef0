// Stand-in for Firebase's FirebaseInstanceIdService, which is not on Maven Central.
// No push service runs here, so nothing calls onTokenRefresh on its own.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/**
	 * Called when the push token changes; subclasses get a new one from FirebaseInstanceId.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
