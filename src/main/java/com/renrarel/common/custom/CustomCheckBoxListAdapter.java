package com.renrarel.common.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarel.advrvue.R;
import com.renrarel.common.ContentListInfo;

import java.util.ArrayList;

/**
 * Adapter for list rows with a checkbox in front of Item1 and Item2. The items must be
 * ContentListInfo, and the check state lives in each of them, not in the view. The checkbox is
 * hidden until setVisibleCheckBox(true).
 *
 * The row layout (common_list_view_row) also holds a front image, a third text and an on/off
 * button; this adapter hides them, and the other row adapters extend it and override bindRow to
 * show the ones they fill.
 */
public class CustomCheckBoxListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private int layoutResId;
	private boolean visibleCheckBox = false;

	/**
	 * The caller's list is kept, not copied, so rows the caller adds show up after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<Object> items;

	/**
	 * The row's views, found once per inflated row and kept in its tag.
	 */
	protected static class RowViewHolder {
		public ImageView frontImage;
		public CheckBox checkBox;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public Button onOffButton;
	}

	public CustomCheckBoxListAdapter(Context context, int resourceId, ArrayList<Object> objects) {
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
		this.layoutResId = resourceId;
	}

	protected ContentListInfo getListInfo(int position) {
		return (ContentListInfo) this.items.get(position);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViewHolder holder;

		if (convertView == null) {
			holder = new RowViewHolder();

			convertView = this.inflater.inflate(this.layoutResId, parent, false);

			holder.frontImage = (ImageView) convertView.findViewById(R.id.listfrontimage);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.listcheckbox);
			holder.text1 = (TextView) convertView.findViewById(R.id.listtext1);
			holder.text2 = (TextView) convertView.findViewById(R.id.listtext2);
			holder.text3 = (TextView) convertView.findViewById(R.id.listtext3);
			holder.onOffButton = (Button) convertView.findViewById(R.id.listonoffbutton);

			convertView.setTag(holder);

		} else {
			holder = (RowViewHolder) convertView.getTag();
		}

		ContentListInfo listViewItem = getListInfo(position);
		if (listViewItem != null) {
			bindRow(holder, listViewItem, position);
		}

		return convertView;
	}

	/**
	 * Shows Item1, Item2 and, when visible, the check state; hides the other views of the row.
	 * Subclasses call this first and then show their own views.
	 */
	protected void bindRow(RowViewHolder holder, ContentListInfo listViewItem, int position) {
		holder.frontImage.setVisibility(View.GONE);
		holder.text3.setVisibility(View.GONE);
		holder.onOffButton.setVisibility(View.GONE);

		holder.text1.setText(listViewItem.getItem1());
		holder.text2.setText(listViewItem.getItem2());

		holder.checkBox.setVisibility(this.visibleCheckBox ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(listViewItem.getCheckBox());
		// Taps go to the list row, which toggles the state through setChecked.
		holder.checkBox.setClickable(false);
		holder.checkBox.setFocusable(false);
	}

	/**
	 * Positions of the checked rows in ascending order, as a new list.
	 */
	public ArrayList<Integer> getCheckedList() {
		ArrayList<Integer> checkedList = new ArrayList<Integer>();
		int size = this.items.size();
		for (int i = 0; i < size; i++) {
			if (getListInfo(i).getCheckBox()) {
				checkedList.add(i);
			}
		}

		return checkedList;
	}

	/**
	 * Checks the rows at the given positions and unchecks the rest. Positions past the end of the
	 * list (it may have been reloaded shorter) are skipped. A null list leaves every row
	 * unchecked.
	 */
	public void setCheckedList(ArrayList<Integer> checkedList) {
		setAllChecked(false);
		if (checkedList == null) {
			return;
		}

		int size = this.items.size();
		for (int position : checkedList) {
			if (position >= 0 && position < size) {
				getListInfo(position).setCheckBox(true);
			}
		}
	}

	public void setAllChecked(boolean bChecked) {
		int size = this.items.size();
		for (int i = 0; i < size; i++) {
			getListInfo(i).setCheckBox(bChecked);
		}
	}

	/**
	 * Flips the stored state only. The row is redrawn once the caller notifies the adapter.
	 */
	public void setChecked(int position) {
		ContentListInfo listViewItem = getListInfo(position);
		listViewItem.setCheckBox(!listViewItem.getCheckBox());
	}

	/**
	 * Shows or hides the checkbox of every row from the next redraw.
	 */
	public void setVisibleCheckBox(boolean visible) {
		this.visibleCheckBox = visible;
	}

}
