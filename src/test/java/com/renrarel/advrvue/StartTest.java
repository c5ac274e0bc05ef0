/*
 * Launches the app through AppHost.start and checks that the main screen's three buttons are
 * visible.
 */
package com.renrarel.advrvue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesMainScreenWithItsButtons() {
		DVRVueMain main = AppHost.start();
		for (int id : new int[] {R.id.btnDvrList, R.id.btnNotiList, R.id.btnInfo}) {
			View button = main.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// isShown also checks every ancestor, so it catches a button hidden through its
			// parent.
			assertTrue(button.isShown());
		}
	}
}
