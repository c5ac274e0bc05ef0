package com.renrarel.common.custom;

import android.content.Context;
import android.view.View;

import com.renrarel.common.ContentListInfo;

import java.util.ArrayList;

/**
 * Checkbox rows with the front image of CustomFrontImageListAdapter, and Item3 as a third line
 * under Item1 and Item2.
 */
public class CustomFrontImageCheckBoxListAdapter extends CustomFrontImageListAdapter {

	public CustomFrontImageCheckBoxListAdapter(Context context, int resourceId, ArrayList<Object> objects) {
		super(context, resourceId, objects);
	}

	@Override
	protected void bindRow(RowViewHolder holder, ContentListInfo listViewItem, int position) {
		super.bindRow(holder, listViewItem, position);

		holder.text3.setText(listViewItem.getItem3());
		holder.text3.setVisibility(View.VISIBLE);
	}

	/**
	 * True when every row is checked, which includes an empty list.
	 */
	public boolean isAllCheckedTrue() {
		int size = this.items.size();
		for (int i = 0; i < size; i++) {
			if (!getListInfo(i).getCheckBox()) {
				return false;
			}
		}

		return true;
	}

}
