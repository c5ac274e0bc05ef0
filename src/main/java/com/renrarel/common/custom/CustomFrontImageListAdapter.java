package com.renrarel.common.custom;

import android.content.Context;
import android.view.View;

import com.renrarel.common.ContentListInfo;

import java.util.ArrayList;

/**
 * Rows with Item7 (a drawable id) as a front image, then Item1 and Item2. Built on the checkbox
 * adapter's rows with the checkbox left hidden.
 */
public class CustomFrontImageListAdapter extends CustomCheckBoxListAdapter {

	public CustomFrontImageListAdapter(Context context, int resourceId, ArrayList<Object> objects) {
		super(context, resourceId, objects);
	}

	@Override
	protected void bindRow(RowViewHolder holder, ContentListInfo listViewItem, int position) {
		super.bindRow(holder, listViewItem, position);

		holder.frontImage.setImageResource(listViewItem.getItem7());
		holder.frontImage.setVisibility(View.VISIBLE);
	}

}
