/*
 * Caches one list row's two labels and a checkbox that starts null.
 */
package com.renrarel.common;

import android.widget.CheckBox;
import android.widget.TextView;

class ListItemViewHolder {
	TextView nameText;
	TextView valueText;
	CheckBox checkBox = null;
}
