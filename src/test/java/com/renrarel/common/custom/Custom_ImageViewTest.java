package com.renrarel.common.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renrarel.advrvue.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Custom_ImageViewTest {
	private float[] reported;

	/** A 640x480 image in a 320x470 view: a tap reports the image's own pixel, however the view scales it. */
	@Test
	public void tapReportsThePointInTheImagesPixelsUnderAScaledView() {
		Custom_ImageView view = new Custom_ImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
		view.setCallback(new Custom_ImageView.CustomImageViewCallback() {
			@Override
			public void touchPoint(float x, float y) {
				reported = new float[] { x, y };
			}
		});

		// half size, centred: the image spans y 115 to 355
		lay(view, ImageView.ScaleType.FIT_CENTER);
		assertArrayEquals(new float[] { 160, 120 }, tap(view, 80, 175), 0.01f);
		assertNull(tap(view, 80, 50));

		// stretched to the view: x halved, y by 470 / 480
		lay(view, ImageView.ScaleType.FIT_XY);
		assertArrayEquals(new float[] { 160, 240 }, tap(view, 80, 235), 0.01f);
	}

	private static void lay(Custom_ImageView view, ImageView.ScaleType scaleType) {
		view.setScaleType(scaleType);
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 470);
	}

	private float[] tap(Custom_ImageView view, float x, float y) {
		reported = null;
		AppHost.tapAt(view, x, y, 0);
		return reported;
	}
}
