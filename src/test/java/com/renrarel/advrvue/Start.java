package com.renrarel.advrvue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start in its host, run by name (README): the launcher opens Splash, which moves on to
 * DVRVueMain; a screenshot of the main screen goes to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		DVRVueMain main = AppHost.start();
		File png = new File("target/start-main.png");
		AppHost.screenshot(main, png);
		System.out.println("Main screen: " + png.getAbsolutePath());
		for (int id : new int[] {R.id.btnDvrList, R.id.btnNotiList, R.id.btnInfo}) {
			Button button = (Button) main.findViewById(id);
			System.out.println("Button: " + button.getText());
		}
	}
}
