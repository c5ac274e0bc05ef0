/*
 * Slides a LinearLayout held in a FrameLayout by the given translation and clears its left and
 * right margins. Constructing the object sets up and starts the animation at once, so callers only
 * need to create it. The layout change is made before the animation runs, and none of the listener
 * callbacks do anything.
 */
package com.renrarel.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CloseAnimation extends TranslateAnimation implements
		TranslateAnimation.AnimationListener {

	private LinearLayout layout;
	int margin;

	public CloseAnimation(LinearLayout layout, int margin, int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {

		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);

		this.layout = layout;
		this.margin = margin;
		this.setDuration(400);
		// With fillAfter false the translation is dropped when the animation ends, so the final
		// position comes from the zeroed margins set below.
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateDecelerateInterpolator());
		this.setAnimationListener(this);

		// The cast requires the layout's parent to be a FrameLayout; params from any other parent
		// throw ClassCastException.
		FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) this.layout
				.getLayoutParams();

		par.rightMargin = 0;
		par.leftMargin = 0;

		this.layout.setLayoutParams(par);
		this.layout.requestLayout();
		this.layout.startAnimation(this);

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

}
