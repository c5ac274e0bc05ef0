package com.renrarel.advrvue.notification;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.renrarel.advrvue.R;
import com.renrarel.advrvue.frag.FragDvrList;
import com.renrarel.advrvue.frag.FragNotificationList;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.ParentFragActivity;
import com.renrarel.common.Properties;

/**
 * Notification list screen, opened from the main menu after SharedPreferenceData.m_menu_select is
 * set to 1, so FragDvrList lists the legacy DVRs. Picking one replaces that list with the DVR's
 * notifications (FragNotificationList), whose soft bar has delete and refresh. Delete mode works
 * like DvrList's: a yes/no bar, and yes asks before deleting the checked rows.
 */
public class NotificationDvrList extends ParentFragActivity {

	// Debugging information
	private static final String TAG = "NotificationDvrList";


	/**
	 * The notification list of the DVR picked; null while the DVR list is shown.
	 */
	private FragNotificationList notiListFragment = null;


	////////////////////////
	// Delete Mode
	////////////////////////
	private boolean deleteMode = false;


	////////////////////////
	// Footer click event
	////////////////////////
	// Offsets from 16384: 0 and 2 in the three-button bar, 3 and 4 (yes, no) in the two-button bar.
	final private int deleteButtonId = 0;
	final private int refreshButtonId = 2;
	final private int yesButtonId = 3;
	final private int noButtonId = 4;


	////////////////////////
	// Title click event
	////////////////////////
	View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new ButtonEnableAsyncTask(null).execute();
			if (v.getId() == R.id.titlebtnback) {
				handleBack();
			}
		}
	};


	View.OnClickListener footerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The soft bar is shown only with the notification list.
			if (notiListFragment == null) {
				return;
			}
			new ButtonEnableAsyncTask(null).execute();
			// soft bar button ids start at 16384
			switch (v.getId() - Properties.DYNAMIC_SOFTBUTTON_VIEW_ID) {
				case deleteButtonId:
					deleteMode = true;
					changeTitle(R.string.notilist_delete_title);
					notiListFragment.setDeleteMode(deleteMode);
					setSoftBar(R.drawable.softbar_left_empty_nor, R.drawable.softbar_right_empty_nor, footerClickListener);
					setSoftBarText(0, 0, 0, R.string.yes, R.string.no);
					break;

				case refreshButtonId:
					notiListFragment.refreshNotiList();
					break;

				// With nothing checked, yes just leaves delete mode. Otherwise both dialog answers
				// leave delete mode, and only yes deletes the checked rows first.
				case yesButtonId:
					if (deleteMode) {
						if (notiListFragment.getCheckCount() > 0) {
							DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									notiListFragment.deleteCheckContent();
									leaveDeleteMode();
								}
							};

							DialogInterface.OnClickListener nagativeListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									leaveDeleteMode();
								}
							};

							DialogUtils.DialogYesNo(NotificationDvrList.this, R.string.delete, R.string.notilist_deleteinfo
									, positiveListener, nagativeListener);
						} else {
							leaveDeleteMode();
						}
					}
					break;

				case noButtonId:
					if (deleteMode) {
						leaveDeleteMode();
					}
					break;
			}
		}
	};


	////////////////////////
	// Fragment Callback
	////////////////////////
	FragDvrList.DvrListCallback listCallback = new FragDvrList.DvrListCallback() {

		@Override
		public void deleteCb() {
			// The DVR list is never put in delete mode here.
		}

		@Override
		public void selectCb(int position, DvrInfo dvrInfo) {
			// A second tap before the list is replaced opens nothing more.
			if (notiListFragment != null) {
				return;
			}
			NLog.d(TAG, "NotificationDvrList FragDvrList.DvrListCallback > FragNotificationList dvrInfo : %s", dvrInfo);
			showNotiList(dvrInfo);
		}
	};

	FragNotificationList.NotiListCallback notiListCallback = new FragNotificationList.NotiListCallback() {

		@Override
		public void selectCb(int notiIdx, DvrInfo dvrInfo) {
		}

		@Override
		public void deleteCb() {
			deleteMode = false;
		}
	};


	/**
	 * Replaces the DVR list with the notification list of the DVR and shows its soft bar. The
	 * transaction is on the back stack; closeFragment pops it, and the notification list's onPause
	 * then ends the DVR connection and finishes this screen.
	 */
	private void showNotiList(DvrInfo dvrInfo) {
		notiListFragment = new FragNotificationList();

		Bundle bundle = new Bundle();
		bundle.putSerializable("DvrInfo", dvrInfo);
		notiListFragment.setArguments(bundle);
		notiListFragment.setCallback(notiListCallback);

		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.replace(R.id.llFragment, notiListFragment);
		trans.addToBackStack(null);
		trans.commit();

		// setSoftBar() hid the bar for the DVR list, and building buttons does not show it again.
		findViewById(R.id.SoftBar).setVisibility(View.VISIBLE);
		setNotiListSoftBar();
	}

	private void setNotiListSoftBar() {
		setSoftBar(R.drawable.softbar_delete_nor, UNUSE_BUTTON, R.drawable.softbar_right_empty_nor, footerClickListener);
		setSoftBarText(0, 0, R.string.refresh, 0, 0);
	}

	private void leaveDeleteMode() {
		deleteMode = false;
		changeTitle(R.string.notilist_title);
		notiListFragment.setDeleteMode(deleteMode);
		setNotiListSoftBar();
	}

	/**
	 * Back leaves delete mode first; otherwise it closes the notification list, which finishes the
	 * screen, or the screen itself.
	 */
	private void handleBack() {
		if (deleteMode) {
			leaveDeleteMode();
		} else if (notiListFragment != null) {
			closeFragment();
		} else {
			finish();
		}
	}


	////////////////////////
	// Life Cycle
	////////////////////////
	/**
	 * Only index 1 yields a fragment: the DVR list.
	 */
	@Override
	protected Fragment getFragment(int index) {
		FragDvrList result = null;
		switch (index) {
		case 1:
			NLog.d(TAG, "NotificationDvrList > newFragment FragDvrList called!");
			result = new FragDvrList();
			result.setCallback(listCallback);
			break;
		}
		return result;
	}

	@Override
	protected void initActivity() {
		NLog.d(TAG, "NotificationDvrList > initActivity title called!");
		setTitleBar(R.string.notilist_title, 1, 0, 0, 0, titleClickListener);
		// The DVR list has no soft bar buttons.
		setSoftBar();
	}

	/**
	 * Closes the notification list, whose onPause finishes this screen.
	 */
	@Override
	protected void closeFragment() {
		if (notiListFragment != null) {
			getFragmentManager().popBackStack();
		}
		notiListFragment = null;
		setSoftBar();

		NLog.d(TAG, "closeFragment FragNotificationList called..");
	}

	/**
	 * The default Back would pop the DVR list itself and leave an empty screen.
	 */
	@Override
	public void onBackPressed() {
		handleBack();
	}
}
