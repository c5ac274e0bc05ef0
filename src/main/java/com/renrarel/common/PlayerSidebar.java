/*
 * A RelativeLayout that fills itself with the player_sidebar layout when it is built, from code or
 * from XML. Each constructor stores the context before initView, because inflateLayout reads it.
 */
package com.renrarel.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrarel.advrvue.R;

public class PlayerSidebar extends RelativeLayout {
	private View rootView;
	private Context context;

	public PlayerSidebar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PlayerSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root and attachToRoot true, the inflated views become children here,
		// and the call returns this layout rather than the XML root.
		rootView = li.inflate(R.layout.player_sidebar, this, true);
	}
}
