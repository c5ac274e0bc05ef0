package com.renrarel.advrvue.alarm;

import android.app.Fragment;

import com.renrarel.advrvue.R;
import com.renrarel.advrvue.frag.FragAlarmList;
import com.renrarel.common.DvrFragActivity;

/**
 * Alarm (relay) list of one DVR, opened from DvrDetail with the DvrInfo extra. FragAlarmList does
 * the connecting and the switching.
 */
public class AlarmList extends DvrFragActivity {

	@Override
	protected Fragment newFragment() {
		return new FragAlarmList();
	}

	@Override
	protected int getTitleId() {
		return R.string.alarmlist_title;
	}
}
