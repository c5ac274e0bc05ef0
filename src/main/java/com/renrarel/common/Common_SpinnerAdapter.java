/*
 * Spinner adapter over a String array that draws every label in black. It uses the given layout
 * resource for dropdown rows and the platform simple_spinner_item for the closed spinner. Both
 * views take their text by position from items and reuse convertView when one is passed in.
 */
package com.renrarel.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class Common_SpinnerAdapter extends ArrayAdapter <String>{

	/**
	 * Holds the same array passed to super and is indexed directly by position.
	 */
	private String[] items = new String[0];
	
	private Context context;
	private int resourceId;
	
	public Common_SpinnerAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		this.resourceId = textViewResourceId;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view ==null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// The resource must contain a TextView with id android.R.id.text1, or the lookup below
			// returns null.
			view = inflater.inflate(this.resourceId, parent, false);
		}

		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setText(items[position]);
		// The item string is also stored as the view's tag, readable with getTag().
		textView.setTag(items[position]);
		textView.setTextColor(Color.BLACK);
		// setTextSize(float) is in scaled pixels, so dropdown rows use 25sp while the closed
		// spinner uses 15sp.
		textView.setTextSize(25);
		
		return view;
	}
	
	public View getView (int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view ==null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}

		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setText(items[position]);
		textView.setTag(items[position]);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(15);

		return view;
	}
}
