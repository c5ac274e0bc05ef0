/*
 * Shows the saved DVR list inside a FragDvrList and moves between three states held in two flags:
 * normal, modify mode and delete mode. Footer clicks, the title-bar back button, the hardware back
 * key and editor results all change these flags, then redraw the title and soft bar to match. Row
 * taps come back through listCallback and open either the editor or the detail screen, depending
 * on modify mode. A separate routine writes the matching DVRs, with MACs queried over a socket, to
 * a private list file.
 */
package com.renrarel.advrvue.dvrlist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.renrarel.advrvue.R;
import com.renrarel.advrvue.frag.FragDvrList;
import com.renrarel.common.DBManager;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.ParentFragActivity;
import com.renrarel.common.Properties;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class DvrList extends ParentFragActivity {
	
	// Debugging information
	private static final String TAG = "DvrList"; 
	
	
    /**
     * Set only by getFragment(1) and cleared by closeFragment; the handlers cast it to
     * FragDvrList, so they assume the list fragment is in place.
     */
    private Fragment currentFragment = null;
	/**
	 * Read from the fragment in onResume and handed to each ButtonEnableAsyncTask started on a
	 * click.
	 */
	private View enableView = null;
	
	
	////////////////////////
	// Modify Mode
	////////////////////////
	private boolean modifyMode =false;
	
	
	
	
	////////////////////////
	// Delete Mode
	////////////////////////
	private boolean deleteMode =false;
	
	
	
	
	////////////////////////
	// Contents Add or Save Mode
	////////////////////////
	final private int editRequestCode = 11;
	
	
	
	
	////////////////////////
	// Footer click event
	////////////////////////
	final private int modifyButtonId = 0;
	/**
	 * The three button constants are offsets from Properties.DYNAMIC_SOFTBUTTON_VIEW_ID for the
	 * edit, delete and add images set in initActivity; offsets 3 and 4 have no constant and appear
	 * as literals in the switch.
	 */
	final private int deleteButtonId = 1;
	final private int addButtonId = 2;
	
	
	
	
	////////////////////////
	// Title click event
	////////////////////////
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		
		// Back on the title bar unwinds one state at a time, in the same order as onKeyDown:
		// modify mode first, then delete mode, and only with neither set does it finish the
		// activity.
		@Override
		public void onClick(View v) {
			new ButtonEnableAsyncTask(enableView).execute();
			int id = v.getId();
			if(id == R.id.titlebtnback){
				if(modifyMode){
					modifyMode = false;
					changeTitle(R.string.dvrlist_title);
					changeSoftBarButtonImage(modifyMode);
				}else if(deleteMode){
					deleteMode = false;
					changeTitle(R.string.dvrlist_title);
					((FragDvrList)currentFragment).setDeleteMode(deleteMode);
					// Leaving delete mode must restore the three-button bar, because entering it
					// replaced the bar with a two-button one.
					setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
				}else{
					finish();
				}
			}
		}
	};
	
	
	
	
	////////////////////////
	// Footer click event
	////////////////////////
	View.OnClickListener footerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new ButtonEnableAsyncTask(enableView).execute();
			int id = v.getId();
			// soft bar button ids start at 16384
			switch(id - Properties.DYNAMIC_SOFTBUTTON_VIEW_ID)
			{
				// Edit toggles modify mode; while it is on, tapping a row opens the editor instead
				// of the detail screen (see selectCb).
				case modifyButtonId:
					if( modifyMode )
					{
						modifyMode = false;
						changeTitle(R.string.dvrlist_title);
						changeSoftBarButtonImage(modifyMode);
					}
					else
					{
						modifyMode = true;
						changeTitle(R.string.dvrlist_modify_title);
						changeSoftBarButtonImage(modifyMode);
					}
					break;
					
				case deleteButtonId:
					// Modify mode is cleared first so both flags are not set together after this
					// branch.
					if(modifyMode){
						modifyMode = false;
					}
					deleteMode = true;
					changeTitle(R.string.dvrlist_delete_title);
					((FragDvrList)currentFragment).setDeleteMode(deleteMode);
					// Swaps in the two-button bar whose texts are set to yes and no just below;
					// the cases 3 and 4 act only while deleteMode is set.
					setSoftBar(R.drawable.softbar_left_empty_nor, R.drawable.softbar_right_empty_nor, footerClickListener);
					setSoftBarText(0, 0, 0, R.string.yes, R.string.no);
					break;
					
				case addButtonId:
					if( modifyMode )
					{
						modifyMode = false;
						changeTitle(R.string.dvrlist_title);
						changeSoftBarButtonImage(modifyMode);
					}
					
					NLog.d(TAG, "mFooterSoftClickListener > EditDvrContents set add called!");
					
					// New Dvr Data add
					Intent dvrEditActivity = new Intent(DvrList.this, EditDvrContents.class);
					// Adding uses plain startActivity, so unlike the edit path no result comes
					// back to onActivityResult.
					dvrEditActivity.putExtra("EditType", Properties.DrvEditType.AddDrv.type());
					startActivity(dvrEditActivity);
					
					
					
					break;
					
				// Offset 3 confirms the delete: with at least one row checked it asks first, and
				// both answers leave delete mode and restore the normal bar, but only yes calls
				// deleteCheckContent; with nothing checked it leaves delete mode at once.
				case 3:
					if(deleteMode){
						if(((FragDvrList)currentFragment).getCheckCount() > 0){
							DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			        			public void onClick(DialogInterface dialog, int which) {
			        				deleteMode = false;
									changeTitle(R.string.dvrlist_title);
									((FragDvrList)currentFragment).deleteCheckContent();
									((FragDvrList)currentFragment).setDeleteMode(deleteMode);
									setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
			        			}	
			        		};
			        		
			        		DialogInterface.OnClickListener nagativeListener = new DialogInterface.OnClickListener() {
			        			public void onClick(DialogInterface dialog, int which) {
			        				deleteMode = false;
									changeTitle(R.string.dvrlist_title);
									((FragDvrList)currentFragment).setDeleteMode(deleteMode);
									setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
			        			}	
			        		};
			        		
							DialogUtils.DialogYesNo(DvrList.this, R.string.delete, R.string.deleteinfo
									, positiveListener, nagativeListener);
						}else{
							deleteMode = false;
							changeTitle(R.string.dvrlist_title);
							((FragDvrList)currentFragment).setDeleteMode(deleteMode);
							setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
						}
						
					}
					break;
					
				// Offset 4 cancels delete mode without deleting anything; outside delete mode both
				// 3 and 4 do nothing.
				case 4:
					if(deleteMode){
						deleteMode = false;
						changeTitle(R.string.dvrlist_title);
						((FragDvrList)currentFragment).setDeleteMode(deleteMode);
						setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
					}
					break;
			}
		}
	};
	
	
	
	
	
	/**
	 * Filled by SaveWoohyunSiteList with every DVR from the database; nothing else in this class
	 * reads it.
	 */
	private ArrayList<DvrInfo> dvrs = null;
	
	/**
	 * Rewrites the private file AnViewer.lst from scratch with one comma-separated, CRLF-ended
	 * line per DVR whose type equals the woohyun string ignoring case; other types are skipped.
	 */
	public void SaveWoohyunSiteList()
	{
		Log.d(TAG, "  --> SaveWoohyunSiteList");
		
		try
		{
			dvrs = DBManager.getInstance(this).getAllDvrs();
			int nSiteCnt = 0;
			
			FileOutputStream fo = openFileOutput("AnViewer.lst",
					MODE_PRIVATE);
			
			FileWriter fw = new FileWriter(fo.getFD());
			
			for(DvrInfo info  : dvrs)
			{
				if(info.DvrType.compareToIgnoreCase(getString(R.string.woohyun)) == 0)
				{
					// The MAC is fetched for each matching entry in turn on the calling thread,
					// and each lookup can take up to 3 s to connect plus 3 s to read; a failed
					// lookup writes an empty field.
					String strSiteMAC = Woohyun_GetMacAddress(info.DvrIp, Integer.parseInt(info.DvrPort));
					
					String strSiteTxt = "";
					
					strSiteTxt += info.DvrName;
					strSiteTxt += "," + info.DvrIp;
					strSiteTxt += "," + info.DvrPort;
					strSiteTxt += "," + info.DvrId;
					strSiteTxt += "," + info.DvrPwd;
					
					// Field order is name, IP, port, id, password, a fixed 0, setNoti, MAC,
					// p2pContents.
					strSiteTxt += "," + 0;
					strSiteTxt += "," + info.setNoti;
					strSiteTxt += "," + strSiteMAC;
					strSiteTxt += "," + info.p2pContents;

					Log.d(TAG, "  --> save line ["+nSiteCnt+"] : " + info.DvrName + "," + info.DvrIp + "," + info.DvrPort);
					
					strSiteTxt += "\r\n";
					fw.write(strSiteTxt);
					
					nSiteCnt++;
				}
			}
			
			fw.close();
			fo.close();
		}
		catch( Exception ex)
		{
			// Any exception, such as a port that Integer.parseInt rejects, lands here and no
			// further lines are written.
			Log.d(TAG, "  --> SaveWoohyunSiteList Error " + ex.toString());
		}
	}
	
	/**
	 * Asks the device for its MAC by sending the 4 ASCII bytes MACA and expecting exactly 6 bytes
	 * back. Returns an empty string on a 3 second connect or reply timeout, any error, or any other
	 * reply length.
	 */
	public String Woohyun_GetMacAddress(String strIP, int nPort)
	{
		Log.d(TAG, "--> Woohyun_GetMacAddress : " + strIP + " / " + nPort);
		
		String strMacAddr = "";
		
		try
		{
			InetSocketAddress IPsktAddr = new InetSocketAddress(strIP, nPort);
			Socket IPSkt = new Socket();
			IPSkt.connect(IPsktAddr, 3*1000);
			// The same 3 s limit then applies to the blocking read of the reply.
			IPSkt.setSoTimeout(3*1000);
		
			if(IPSkt.isConnected() == false)
			{
				Log.d(TAG, "  --> Connect Fail");
			}
			else
			{
				byte[] headerBuf = "MACA".getBytes();
				
				IPSkt.getOutputStream().write(headerBuf, 0, 4);
				
				headerBuf = new byte[6]; 
				int recvLen = IPSkt.getInputStream().read(headerBuf, 0, headerBuf.length);
				
				if(recvLen == 6)
				{
					// %02X prints each byte as two uppercase hex digits, with Formatter adding 256
					// to a negative byte, so 0xAB read as -85 still prints AB.
					strMacAddr = String.format("%02X:%02X:%02X:%02X:%02X:%02X"
							, headerBuf[0], headerBuf[1], headerBuf[2], headerBuf[3], headerBuf[4], headerBuf[5]);
					Log.d(TAG, "  --> Set Mac Address : " + strMacAddr);
				}
				else
				{
					Log.d(TAG, "  --> Recv Len Error : " + recvLen );
				}
				
				IPSkt.close();
			}
		}
		catch( Exception ex)
		{
			Log.d(TAG, "  --> Woohyun_GetMacAddress Error " + ex.toString());
		}
		
		return strMacAddr;
	}
    
    
	////////////////////////
	// Fragment Callback
	////////////////////////
    FragDvrList.DvrListCallback listCallback = new FragDvrList.DvrListCallback() {
		
		@Override
		public void deleteCb() {
			if(deleteMode){
				deleteMode = false;
			}
		}

		@Override
		public void selectCb(int position, DvrInfo dvrInfo) {
			new ButtonEnableAsyncTask(enableView).execute();
			if(modifyMode){
				
				if(!dvrInfo.setNoti.equals("0")) {
					// Button change
					modifyMode = false;
					changeTitle(R.string.dvrlist_title);
					changeSoftBarButtonImage(modifyMode);
					
					String contentMsg = String.format(getString(R.string.doresetpushsetup),dvrInfo.DvrName);
					DialogUtils.DialogOK(DvrList.this, R.string.caution, contentMsg);
				}else {
					NLog.d(TAG, "DvrList FragDvrList.DvrListCallback > EditDvrContents Activity called !");
					Intent dvrEditActivity = new Intent(DvrList.this, EditDvrContents.class);
					dvrEditActivity.putExtra("EditType", Properties.DrvEditType.EditDrv.type());
					dvrEditActivity.putExtra("DvrInfo", dvrInfo);
					startActivityForResult(dvrEditActivity, editRequestCode);
				}
			}else{
				// Outside modify mode the first 64 slots of the shared Properties.CameraName array
				// are cleared before the detail screen opens, so that array must hold at least 64
				// entries.
				for(int index = 0; index < 64;index++)
					Properties.CameraName[index] = null;
				
				// Detail Activity
				NLog.d(TAG, "DvrList FragDvrList.DvrListCallback > DvrDetail Activity called !");
				Intent dvrInfoActivity = new Intent(DvrList.this, DvrDetail.class);
				// With these flags a DvrDetail already in the task is reused, with the activities
				// above it cleared, rather than stacked as a new copy.
				dvrInfoActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
				dvrInfoActivity.putExtra("DvrInfo", dvrInfo);
				startActivity(dvrInfoActivity);
			}
		}
	};


	
	////////////////////////
	// Life Cycle
	////////////////////////
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Assumes getFragment(1) has already set currentFragment.
		enableView=((FragDvrList)currentFragment).getEnableView();
	}
	
	@Override
	protected Fragment getFragment(int index) {
		Fragment result = null;
		// Cleared first, so any index other than 1 returns null and leaves no current fragment.
		currentFragment = null;
		switch (index) {
		case 1:
			NLog.d(TAG, "DvrList > newFragment FragDvrList called!");
			currentFragment = new FragDvrList();	
			((FragDvrList)currentFragment).setCallback(listCallback);
			result = currentFragment;
			break;
		}
		return result;
	}
	
	@Override
	protected void initActivity() {
		NLog.d(TAG, "DvrList > initActivity title, footer called!");
		setTitleBar(R.string.dvrlist_title,  1, 0, 0, 0, titleClickListener);
		
		setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
	}

	@Override
	protected void closeFragment() {
		if (currentFragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			// Removes the fragment and pops the back stack, then drops the reference.
			fragmentManager.beginTransaction().remove(currentFragment).commit();
			 
			fragmentManager.popBackStack();
		}
		currentFragment = null;

		NLog.d(TAG, "closeFragment FragDvrList called..");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK for editRequestCode is handled; finishWithResult in EditDvrContents sends
		// refresh true to leave modify mode, or false to stay in it so another row can be picked.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == editRequestCode) {
				// data is read without a null check, so this relies on the editor returning an
				// Intent with RESULT_OK.
				boolean bIsRefresh = data.getBooleanExtra("EditResult_Refresh", false);
				if(bIsRefresh) {
					// Button change
					modifyMode = false;
					changeTitle(R.string.dvrlist_title);
					changeSoftBarButtonImage(modifyMode);
				}
				else {
					modifyMode = true;
					changeTitle(R.string.dvrlist_modify_title);
					changeSoftBarButtonImage(modifyMode);
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a mode is active; with neither mode set it calls finish() and
		// still passes the key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( modifyMode ){
				
				modifyMode = false;
				changeTitle(R.string.dvrlist_title);
				changeSoftBarButtonImage(modifyMode);
				
				return true;
			}else if( deleteMode ){
				
				deleteMode = false;
				changeTitle(R.string.dvrlist_title);
				((FragDvrList)currentFragment).setDeleteMode(deleteMode);
				setSoftBar(R.drawable.softbar_edit_nor, R.drawable.softbar_delete_nor, R.drawable.softbar_add_nor, footerClickListener);
				
				return true;
			}else {
				finish();
			}
		}	
		return super.onKeyDown(keyCode, event);
	}
}
