/*
 * Checks that a token refresh leads to the registration broadcasts: a local receiver records each
 * of the three registration actions, the refresh service starts RegistrationIntentService, and
 * NotificationHost.runStartedServices runs that service to the end so the recorded order and the
 * final token can be compared.
 */
package com.renrarel.advrvue.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrarel.advrvue.MyFirebaseIntentIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

	/** A token refresh starts the registration, whose broadcasts end with the install's current token. */
	@Test
	public void tokenRefreshBroadcastsTheToken() {
		// Each entry is the action, plus a space and the token extra when it has one, kept in
		// arrival order.
		final List<String> received = new ArrayList<>();
		IntentFilter filter = new IntentFilter("registrationReady");
		filter.addAction("registrationGenerating");
		filter.addAction("registrationComplete");
		// Registered before the refresh so no broadcast from the registration run is missed.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction() + (intent.hasExtra("token") ? " " + intent.getStringExtra("token") : ""));
			}
		}, filter);

		// onTokenRefresh only starts the service; runStartedServices runs it and idles its looper
		// before the checks.
		Robolectric.buildService(MyFirebaseIntentIDService.class).create().get().onTokenRefresh();
		NotificationHost.runStartedServices();

		String token = FirebaseInstanceId.getInstance().getToken();
		// A non-empty token keeps the last check from matching a complete broadcast that carries
		// no token value.
		assertFalse(token.isEmpty());
		assertEquals(Arrays.asList("registrationReady", "registrationGenerating", "registrationComplete " + token), received);
	}
}
