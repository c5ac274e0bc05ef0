/*
 * Backs a popup list of checkable rows, each showing a ContentListInfo's Item1 and Item2 with a
 * checkbox that mirrors its bCheckBox flag. The adapter shares the caller's list, and checked
 * state lives in those items: setChecked, setAllChecked and isAllCheckedTrue read or change the
 * items, and getView draws from them. None of these methods calls notifyDataSetChanged, so visible
 * rows show a change only when the list is redrawn.
 */
package com.renrarel.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrarel.advrvue.R;

import java.util.ArrayList;

public class CustomPopupAdapter extends BaseAdapter {

	final String TAG = "CustomPopupAdapter";
	/**
	 * Refers only to the holder of the row bound by the latest getView call.
	 */
	private ListItemViewHolder holder = null;
	private LayoutInflater inflater = null;
	private int layoutResId;
	
	private ArrayList<ContentListInfo> items = new ArrayList<ContentListInfo>();
	
	/**
	 * This and the position-based methods below throw IndexOutOfBoundsException for a position
	 * outside the list.
	 */
	public boolean getChecked(int position) {
		return this.items.get(position).getCheckBox();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so row data has to be read through
		// getChecked or the shared list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentListInfo listViewItem = items.get(position);

		if (convertView == null) {
			this.holder = new ListItemViewHolder();

			// Inflating with a null root ignores the layout's root layout parameters; the layout
			// must contain popupcheckbox, popuptext1 and popuptext2.
			convertView = this.inflater.inflate(this.layoutResId, null);

			this.holder.checkBox = (CheckBox) convertView.findViewById(R.id.popupcheckbox);
			this.holder.nameText = (TextView) convertView.findViewById(R.id.popuptext1);
			this.holder.valueText = (TextView) convertView.findViewById(R.id.popuptext2);
			
			convertView.setTag(this.holder);

		} else {
			this.holder = (ListItemViewHolder) convertView.getTag();
		}

		if (listViewItem != null) {
			this.holder.nameText.setText(listViewItem.getItem1());
			this.holder.valueText.setText(listViewItem.getItem2());
			this.holder.checkBox.setChecked(listViewItem.getCheckBox());
			// The checkbox takes neither clicks nor focus, so taps reach the list row, and the
			// checked state changes only through the item flags.
			this.holder.checkBox.setClickable(false);
			this.holder.checkBox.setFocusable(false);
		}

		return convertView;
	}

	public CustomPopupAdapter(Context context, int resourceId, ArrayList<ContentListInfo> objects) {
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
		this.layoutResId = resourceId;
	}

	public boolean isAllCheckedTrue() {
		boolean b = true;
		int size = this.items.size();
		// Scanning begins at index 1 and stops at the first unchecked item; with zero or one items
		// the loop never runs and true is returned.
		for (int i = 1; i < size; i++) {
			b = this.items.get(i).getCheckBox();
			if (!b) {
				break;
			}
		}

		return b;
	}

	public void setAllChecked(boolean bChecked) {
		int size = this.items.size();
		for (int i = 0; i < size; i++) {
			this.items.get(i).setCheckBox(bChecked);
		}
	}

	public void setChecked(int position) {
		ContentListInfo listViewItem = this.items.get(position);
		// Flips the flag, so calling it twice on the same position restores the original state.
		listViewItem.setCheckBox(!listViewItem.getCheckBox());
	}

}
