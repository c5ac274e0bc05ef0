package com.renrarel.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarel.advrvue.R;

/**
 * A screen of one DVR, opened from DvrDetail with the DvrInfo extra, that hosts one fragment. The
 * fragment does the connecting and the work; this screen only gives it the DVR, the title bar and
 * Back.
 */
public abstract class DvrFragActivity extends ParentFragActivity {

	// Debugging information
	private final String TAG = getClass().getSimpleName();

	/**
	 * @return	the fragment this screen hosts
	 */
	protected abstract Fragment newFragment();

	/**
	 * @return	the string id of the screen's title
	 */
	protected abstract int getTitleId();

	private Fragment currentFragment = null;

	///////////////////////////
	// Get Intent Value
	///////////////////////////
	private DvrInfo dvrInfo = null;

	View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.titlebtnback) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which builds the fragment through getFragment.
		Intent intent = getIntent();
		if (intent != null) {
			dvrInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
			NLog.d(TAG, TAG + " onCreate > getIntent > dvrInfo : %s", dvrInfo);
		}
		else
			NLog.e(TAG, TAG + " onCreate > getIntent is null !");

		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment getFragment(int index) {
		Fragment result = null;

		switch (index) {
		case 1:
			currentFragment = newFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable("DvrInfo", dvrInfo);
			currentFragment.setArguments(bundle);

			result = currentFragment;
			break;
		}
		return result;
	}

	@Override
	protected void initActivity() {
		NLog.d(TAG, TAG + " initActivity called!");
		setTitleBar(getTitleId(), 1, 0, 0, 0, titleClickListener);
		// No soft bar buttons on this screen.
		setSoftBar();
	}

	@Override
	protected void closeFragment() {
		if (currentFragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().remove(currentFragment).commit();

			fragmentManager.popBackStack();
		}
		currentFragment = null;

		NLog.d(TAG, "closeFragment called..");
	}

	/**
	 * The fragment sits on the back stack, so the default Back would pop it and leave an empty
	 * screen. Back closes the screen instead; the fragment's onPause ends the connection.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
