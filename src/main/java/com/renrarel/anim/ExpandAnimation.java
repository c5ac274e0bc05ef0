/*
 * Slides a LinearLayout held in a FrameLayout, then pins it to the left or right edge with the
 * given margin so the moved position becomes real layout. Construction starts the animation.
 * onAnimationEnd does all the layout work, using the side and margin captured in the constructor.
 */
package com.renrarel.anim;

import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ExpandAnimation extends TranslateAnimation implements
		TranslateAnimation.AnimationListener {

	private LinearLayout layout;
	int margin;
	String side;

	public ExpandAnimation(LinearLayout layout, int margin, String side, int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {

		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);

		this.side = side;
		this.layout = layout;
		this.margin = margin;
		this.setDuration(300);
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateDecelerateInterpolator());
		this.setAnimationListener(this);

		this.layout.startAnimation(this);

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

		// Only one margin is written below; the opposite margin keeps whatever value it already
		// had.
		FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) layout
				.getLayoutParams();

		int gravityPosition;
		// Only the exact string "left" selects the left edge; every other value takes the right
		// branch, and a null side throws here.
		if (this.side.equals("left")) {
			par.leftMargin = this.margin;
			gravityPosition = Gravity.LEFT;
			
		} else {
			par.rightMargin = this.margin;
			gravityPosition = Gravity.RIGHT;
		}
		par.gravity = gravityPosition;

		// The animation is detached from the view before the new params are applied and layout is
		// requested.
		layout.clearAnimation();
		layout.setLayoutParams(par);
		layout.requestLayout();

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
