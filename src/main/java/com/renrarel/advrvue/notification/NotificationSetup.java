package com.renrarel.advrvue.notification;

import android.app.Fragment;

import com.renrarel.advrvue.R;
import com.renrarel.advrvue.frag.FragNotificationSetup;
import com.renrarel.common.DvrFragActivity;

/**
 * Push notification setup of one DVR, opened from DvrDetail with the DvrInfo extra.
 * FragNotificationSetup does the connecting and the settings.
 */
public class NotificationSetup extends DvrFragActivity {

	@Override
	protected Fragment newFragment() {
		return new FragNotificationSetup();
	}

	@Override
	protected int getTitleId() {
		return R.string.notisetup_title;
	}
}
