// Stand-in for Firebase's FirebaseInstanceId, which is not on Maven Central.
// The push token is made for this install on first use (a random UUID) and kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFERENCES_NAME = "firebase_instance_id_standin";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId instance = null;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/**
	 * Returns this install's token, making and storing it on the first call. Null only when no
	 * application context can be found to keep it in.
	 */
	public synchronized String getToken() {
		Context context = getApplicationContext();
		if (context == null) {
			return null;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = preferences.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	/**
	 * Like the real library, getInstance() takes no Context; the running application is asked for
	 * through the framework's ActivityThread.currentApplication().
	 */
	private static Context getApplicationContext() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			return (Context) activityThread.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
