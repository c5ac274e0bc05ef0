package com.renrarel.advrvue.alarm;

import android.content.Context;
import android.view.View;

import com.renrarel.advrvue.R;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.custom.CustomCheckBoxListAdapter;

import java.util.ArrayList;

/**
 * Rows with Item1 and Item2 and an on/off button at the back showing BoolItem. Built on the
 * checkbox adapter's rows with the checkbox left hidden. The button's tag is its row position as
 * a String, and a tap on it goes to the listener given here; the row itself takes no part.
 */
public class CustomBackButtonListAdapter extends CustomCheckBoxListAdapter {

	private View.OnClickListener onClickListener = null;

	public CustomBackButtonListAdapter(Context context, int resourceId, ArrayList<Object> objects,
			View.OnClickListener listener) {
		super(context, resourceId, objects);
		this.onClickListener = listener;
	}

	@Override
	protected void bindRow(RowViewHolder holder, ContentListInfo listViewItem, int position) {
		super.bindRow(holder, listViewItem, position);

		boolean on = listViewItem.getBoolItem();
		holder.onOffButton.setBackgroundResource(on ? R.drawable.switch_on : R.drawable.switch_off);
		holder.onOffButton.setText(on ? R.string.label_on : R.string.label_off);
		holder.onOffButton.setTag(String.valueOf(position));
		holder.onOffButton.setOnClickListener(this.onClickListener);
		holder.onOffButton.setVisibility(View.VISIBLE);
	}

	public boolean getOnOff(int position) {
		return getListInfo(position).getBoolItem();
	}

	/**
	 * Stores the state only. The row is redrawn once the caller notifies the adapter.
	 */
	public void setOnOff(int position, boolean on) {
		getListInfo(position).setBoolItem(on);
	}

	public void setOnOffToggle(int position) {
		ContentListInfo listViewItem = getListInfo(position);
		listViewItem.setBoolItem(!listViewItem.getBoolItem());
	}

}
