/*
 * A RelativeLayout that inflates common_titlebar into itself at construction, from code or from
 * XML attributes. Both constructors keep the context first, because inflateLayout uses it to get
 * the inflater.
 */
package com.renrarel.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrarel.advrvue.R;

/**
 *	Titlebar style Titlebar
 */

public class Titlebar extends RelativeLayout {

	private View rootView;
	private Context context;

	public Titlebar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated views its children, and the call returns this
		// view.
		rootView = li.inflate(R.layout.common_titlebar, this, true);
	}
}
