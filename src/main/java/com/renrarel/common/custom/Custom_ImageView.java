package com.renrarel.common.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that reports a tap as a point on the shown image, in the bitmap's own pixels. The
 * view's padding, scroll and image matrix (whatever the scale type) are undone first, so a tap
 * on the bitmap's pixel (10, 20) reports (10, 20) however the image is drawn.
 */
public class Custom_ImageView extends ImageView {

	private CustomImageViewCallback callback = null;

	public interface CustomImageViewCallback {
		void touchPoint(float x, float y);
	}

	public Custom_ImageView(Context context) {
		super(context);
	}

	public Custom_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(CustomImageViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * The point goes to the callback when the finger is lifted. Taps outside the image, or with no
	 * image or callback set, report nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Taking the down event is what delivers the matching up event here.
				return true;

			case MotionEvent.ACTION_UP:
				performClick();

				float[] point = toImagePoint(event.getX(), event.getY());
				if (point != null && callback != null) {
					callback.touchPoint(point[0], point[1]);
				}
				return true;

			default:
				return super.onTouchEvent(event);
		}
	}

	/**
	 * Maps a point in view coordinates to the bitmap's pixels, or returns null when no drawable is
	 * shown or the point falls outside it.
	 */
	private float[] toImagePoint(float viewX, float viewY) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}

		Rect bounds = drawable.getBounds();
		if (bounds.width() <= 0 || bounds.height() <= 0) {
			return null;
		}

		// onDraw translates by padding and scroll before applying the image matrix, so undo them
		// in the reverse order.
		float[] point = { viewX + getScrollX() - getPaddingLeft(), viewY + getScrollY() - getPaddingTop() };

		Matrix inverse = new Matrix();
		if (!getImageMatrix().invert(inverse)) {
			return null;
		}
		inverse.mapPoints(point);

		// Point in the drawable's bounds; FIT_XY stretches the bounds themselves, and a bitmap's
		// density can make its drawable size differ from its pixel size.
		float x = point[0] - bounds.left;
		float y = point[1] - bounds.top;
		if (x < 0 || y < 0 || x >= bounds.width() || y >= bounds.height()) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				x = x * bitmap.getWidth() / bounds.width();
				y = y * bitmap.getHeight() / bounds.height();
			}
		}

		return new float[] { x, y };
	}
}
