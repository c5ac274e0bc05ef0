/*
 * A LinearLayout that inflates common_softbar into itself when it is built. ParentFragActivity
 * finds it by R.id.SoftBar, then either hides it or clears the softbarBG container inside it and
 * refills that container with buttons.
 */
package com.renrarel.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrarel.advrvue.R;

/**
 *	Softkey style Softbar
 */

public class Softbar extends LinearLayout {
	final static private String TAG = "com.renrarel.common.Softbar";

	private Context context;
	private View rootView;

	private View.OnClickListener clickListener;
	private Button button;
	private LinearLayout leftContainer;
	private LinearLayout rightContainer;

	private boolean selected = false;

	public Softbar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Softbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views, including softbarBG, become children of this
		// view.
		rootView = li.inflate(R.layout.common_softbar, this, true);
	}
}
