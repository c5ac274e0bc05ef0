/*
 * Hosts a FragEditDvrContents for adding a DVR or editing one passed in the intent, and reports
 * back to DvrList. onCreate reads EditType and, for editing, DvrInfo before super.onCreate, and
 * getFragment passes them to the fragment as arguments. Leaving goes through handleBack, which
 * offers to save changed data, or through the yes and no soft buttons; both end in
 * finishWithResult, whose EditResult_Refresh flag tells DvrList whether to leave modify mode. A QR
 * scan started through fragmentCallback returns under request code 0, and its outcome is passed
 * back to the fragment.
 */
package com.renrarel.advrvue.dvrlist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renrarel.advrvue.R;
import com.renrarel.advrvue.frag.FragEditDvrContents;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.ParentFragActivity;
import com.renrarel.common.Properties;

public class EditDvrContents extends ParentFragActivity {
	
	// Debugging information
	private static final String TAG = "EditDvrContents"; 
	
		
    private Fragment currentFragment = null;
	
    
	///////////////////////////
    // Get Intent Value
	///////////////////////////
	private DvrInfo dvrInfo = null;
	/**
	 * Stays -1 only when no intent arrived, since getIntExtra defaults to 0; any value other than
	 * the AddDrv type gets the edit title in initActivity.
	 */
	private int editType = -1;
	/**
	 * Holds the last scanned QR text; a failed scan keeps the older text while scanSucceeded
	 * reports false.
	 */
	private String p2pContents = "";
	
	
	private boolean scanSucceeded = false;
	
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.titlebtnback) {
				handleBack();
			}
		}
	};
	
	
	
	/**
	 * Does nothing without a fragment; unchanged data finishes with refresh false, and changed
	 * data opens a save dialog first.
	 */
	private void handleBack(){
		if(currentFragment != null){
			if(((FragEditDvrContents)currentFragment).checkChangeData()){
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// If the input check fails the dialog closes and the activity stays open
        				// on the form.
        				if(((FragEditDvrContents)currentFragment).checkInputData() == true){
        					((FragEditDvrContents)currentFragment).saveContents();
        					finishWithResult(true);
        				}
        			}	
        		};
        		
        		DialogInterface.OnClickListener nagativeListener = new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// Declining still finishes with refresh true, so DvrList leaves modify
        				// mode after either answer.
        				finishWithResult(true);
        			}	
        		};
        		
				DialogUtils.DialogYesNo(EditDvrContents.this, R.string.save, R.string.saveinfo
						, positiveListener, nagativeListener);
			}else{
				finishWithResult(false);				
			}			
		}
	}

	View.OnClickListener footerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// soft bar button ids start at 16384
			switch(id - Properties.DYNAMIC_SOFTBUTTON_VIEW_ID) {
			// Offsets 3 and 4 come from the yes and no texts set in initActivity: yes saves, no
			// leaves with refresh false.
			case 3:
				saveAndFinish();
				break;
			case 4:
				finishWithResult(false);
				break;
			}
		}
	};
	
	/**
	 * Always reports RESULT_OK; the caller reads EditResult_Refresh to decide whether to leave
	 * modify mode.
	 */
	private void finishWithResult(boolean bRefresh){
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		data.putExtra("EditResult_Refresh", bRefresh);
		finish();
	}
	/**
	 * Add P2Pcode scan button Action Listener 
	 */
	FragEditDvrContents.SavedCallback fragmentCallback = new FragEditDvrContents.SavedCallback() {
		
		@Override
		public void savedCb() {
			finish();
		}

		@Override
		public void getP2PContentsCb() {
			// Resets the flag, then starts the in-app capture activity in QR code mode under
			// request code 0, which onActivityResult treats as a scan.
			scanSucceeded = false;
			Intent intent = new Intent("com.zxing.SCAN");
    		intent.setClassName("com.renrarel.advrvue", "com.google.zxing.client.android.CaptureActivity");
	        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

	        startActivityForResult(intent, 0);
		}
	};

	/**
	 * Saves the contents and finishes the activity
	 */
	private void saveAndFinish() {
		if(currentFragment != null){
			if(((FragEditDvrContents)currentFragment).checkInputData() == true){
				((FragEditDvrContents)currentFragment).saveContents();
				try {
					// Blocks the calling thread for one second after saving, before finishing.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				finishWithResult(true);
			}
		}	
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// Extras are read before super.onCreate so editType and dvrInfo are set before anything
		// the parent runs during creation.
		Intent intent = getIntent();
		if (intent != null){
			editType = intent.getIntExtra("EditType", 0);

			if(editType == Properties.DrvEditType.EditDrv.type()){
				// DvrInfo is read only for the edit type; when adding it stays null and the
				// fragment gets no DvrInfo argument.
				dvrInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
				NLog.d(TAG, "EditDvrContents onCreate > getIntent > dvrInfo : %s", dvrInfo);
			}
		}
		else
			NLog.e(TAG, "EditDvrContents onCreate > getIntent is null !");
		
		super.onCreate(savedInstanceState);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected Fragment getFragment(int index) {
		Fragment result = null;
		
		switch (index) {
		
		case 1:
			
			currentFragment = new FragEditDvrContents();
			
			Bundle bundle = new Bundle();
			bundle.putInt("EditType", editType);
			
			if(editType == Properties.DrvEditType.EditDrv.type())
				bundle.putSerializable("DvrInfo", dvrInfo);

			NLog.d(TAG, "--> getFragment > DrvEditType (1: Add, 2: Edit) = %d", editType);
			
			currentFragment.setArguments(bundle);
			((FragEditDvrContents)currentFragment).setCallback(fragmentCallback);
			result = currentFragment;
			break;
		}
		return result;
	}

	@Override
	protected void initActivity() {
		
		NLog.d(TAG, "EditDvrContents initActivity called!");
		int titleStringId = 0;
		if( editType == Properties.DrvEditType.AddDrv.type() )
			titleStringId = R.string.dvraddlist_title;
		else
			titleStringId = R.string.dvreditlist_title;
		
		setTitleBar(titleStringId, 1, 0, 0, 0, backClickListener);
		setSoftBar(R.drawable.softbar_left_empty_nor, R.drawable.softbar_right_empty_nor, footerClickListener);
		setSoftBarText(0, 0, 0, R.string.yes, R.string.no);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.d(TAG, "--> onActivityResult contents = " + requestCode + " / " + resultCode );
		// The fragment is told the outcome of every scan; on a non-OK result p2pContents is left
		// unchanged.
		if (requestCode == 0){
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				NLog.d(TAG, "  -->  contents = " + contents );
				scanSucceeded = true;
				p2pContents = contents;
			}
			else
				scanSucceeded = false;

			((FragEditDvrContents)currentFragment).setP2PContents(scanSucceeded, p2pContents);		
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void closeFragment() {
		if (currentFragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().remove(currentFragment).commit();
			 
			fragmentManager.popBackStack();
		}
		currentFragment = null;

		NLog.d(TAG, "closeFragment FragEditDvrContents called..");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes through handleBack and is consumed, so the system never finishes
			// this activity by itself.
			handleBack();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
}
