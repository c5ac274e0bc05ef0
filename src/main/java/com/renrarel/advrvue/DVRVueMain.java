/*
 * Runs the app's main menu screen, where three buttons open the DVR list, open the notification
 * list, or show an info popup with the version and update date. A shared touch listener follows
 * each gesture through the touchActive and moved flags. It swaps button backgrounds on press and
 * acts only when a finger lifts without having left the button. Both list screens wait on
 * read/write storage and camera permissions, which onCreate requests on Android M and above and
 * onRequestPermissionsResult records in permissionsGranted. The back key asks for confirmation
 * before finishing, and a separate click listener pairs each launch with ButtonDelayTask, which
 * disables the buttons for about one second.
 */
package com.renrarel.advrvue;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrarel.advrvue.dvrlist.DvrList;
import com.renrarel.advrvue.notification.NotificationDvrList;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.NLog;
import com.renrarel.common.Properties;

public class DVRVueMain extends Activity {

	private static final String logTag = DVRVueMain.class.getSimpleName();
	/**
	 * Request code used by every requestPermissions call here; onRequestPermissionsResult ignores
	 * results that carry any other code.
	 */
	private final int permissionRequestCode = 100;

	RelativeLayout mainLayout;
	Button btnDvrList;
	Button btnNotiList;
	Button btnInfo;

	Button spareButton;
	/**
	 * Set once the finger has slid off the button during the current gesture, so the release no
	 * longer counts as a tap.
	 */
	boolean moved = false;
	/**
	 * True from an ACTION_DOWN until the gesture ends; a second ACTION_DOWN while it is still set
	 * resets every button instead of starting a new press.
	 */
	boolean touchActive = false;

	ProgressDialog progressDialog;
	/**
	 * Cached outcome of the storage and camera checks; the list buttons open their screens only
	 * once it is true. Below Android M, onCreate sets it true without asking.
	 */
	private boolean permissionsGranted = false;

	/**
	 * Tells the three buttons apart by view id. It always returns false, so each button still
	 * processes the event and keeps its own pressed state, which the ACTION_MOVE branch reads
	 * through isPressed.
	 */
	protected View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View v, MotionEvent motionEvent) {
			int version = Build.VERSION.SDK_INT;
			switch (motionEvent.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Start of a gesture: clear the slide flag and show the highlighted background
					// for whichever button was touched.
					if (touchActive == false) {
						moved = false;
						switch (v.getId()) {
							case R.id.btnDvrList:
								findViewById(R.id.btnDvrList).setBackgroundResource(R.drawable.btn_main_bg_ro);
							break;
							case R.id.btnNotiList:
								findViewById(R.id.btnNotiList).setBackgroundResource(R.drawable.btn_main_bg_ro);
							break;
							case R.id.btnInfo:
								findViewById(R.id.btnInfo).setBackgroundResource(R.drawable.btn_main_infoicon_ro);
							break;
						}

						touchActive = true;
					} else {
						// A down that arrives while a gesture is already active restores every
						// normal background and clears touchActive, so the release that follows
						// launches nothing.
						resetButtons();
					}
				break;
				case MotionEvent.ACTION_MOVE:
					// Once the slide is recorded, later moves are ignored until the release.
					if (moved == true) {
						return false;
					}

					if (touchActive == true) {
						boolean pressed = true;
						switch (v.getId()) {
							case R.id.btnDvrList:
								pressed = findViewById(R.id.btnDvrList).isPressed();
								if (pressed == false) {
									findViewById(R.id.btnDvrList).setBackgroundResource(R.drawable.btn_main_bg_nor);
								}
							break;
							case R.id.btnInfo:
								pressed = findViewById(R.id.btnInfo).isPressed();
								if (pressed == false) {
									findViewById(R.id.btnInfo).setBackgroundResource(R.drawable.btn_main_infoicon_nor);
								}
							break;
							case R.id.btnNotiList:
								pressed = findViewById(R.id.btnNotiList).isPressed();
								if (pressed == false) {
									findViewById(R.id.btnNotiList).setBackgroundResource(R.drawable.btn_main_bg_nor);
								}
							break;
						}
						// A button that no longer reports itself pressed means the finger left it.
						// Its normal background was already restored above, and with moved set,
						// the release handling below only clears both flags. While the button is
						// still pressed, the move is ignored.
						if (pressed == false)
							moved = true;
						else
							return false;
					} else {
						return false;
					}
					// falls through: a touch that left the button ends the current touch
				case MotionEvent.ACTION_UP:
					// Acts only on a clean tap, where the touch started here and never slid off.
					// Example: down on btnNotiList, no move, then up, so m_menu_select becomes 1
					// and NotificationDvrList starts.
					if (moved == false && touchActive == true) {
						Intent intent = null;
						switch (v.getId()) {
							case R.id.btnDvrList:
								// Without recorded permissions the tap launches nothing. On M and
								// above it rechecks all three: if they are now granted it only
								// records that, so the list opens on the next tap. Otherwise it
								// requests them again, first showing a toast when a rationale for
								// write storage should be shown.
								if (!permissionsGranted) {

									if (version >= Build.VERSION_CODES.M) {
										int permissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
										int permissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
										int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);

										if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {

											if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
												Toast.makeText(DVRVueMain.this.getApplicationContext(), R.string.permission_set, Toast.LENGTH_SHORT).show();
											}
											requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permissionRequestCode);

										} else {
											permissionsGranted = true;
										}
										findViewById(R.id.btnDvrList).setBackgroundResource(R.drawable.btn_main_bg_nor);
									}
									break;
								}

								// Stores 0 in the shared menu-selection field before opening the
								// DVR list; the notification button stores 1.
								SharedPreferenceData.m_menu_select = 0;
								findViewById(R.id.btnDvrList).setBackgroundResource(R.drawable.btn_main_bg_nor);
								intent = new Intent(DVRVueMain.this, DvrList.class);
								startActivity(intent);
							break;

							case R.id.btnNotiList:
								// Same permission gate as the DVR list button, restoring this
								// button's own background.
								if (!permissionsGranted) {

									if (version >= Build.VERSION_CODES.M) {
										int permissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
										int permissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
										int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);

										if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {

											if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
												Toast.makeText(DVRVueMain.this.getApplicationContext(), R.string.permission_set, Toast.LENGTH_SHORT).show();
											}
											requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permissionRequestCode);

										} else {
											permissionsGranted = true;
										}
										findViewById(R.id.btnNotiList).setBackgroundResource(R.drawable.btn_main_bg_nor);
									}
									break;
								}

								SharedPreferenceData.m_menu_select = 1;
								findViewById(R.id.btnNotiList).setBackgroundResource(R.drawable.btn_main_bg_nor);
								intent = new Intent(DVRVueMain.this, NotificationDvrList.class);
								startActivity(intent);
							break;

							case R.id.btnInfo:
								findViewById(R.id.btnInfo).setBackgroundResource(R.drawable.btn_main_infoicon_nor);

								// Builds a borderless popup with no title from custom_info_popup,
								// which closes on a touch outside it or on its close button. For
								// the HELLOCCTV target the info image is swapped. The version text
								// comes from BuildConfig.VERSION_NAME and the date from
								// Properties.AppUpdateDate.
								final Dialog dialog = new Dialog(DVRVueMain.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								dialog.setContentView(R.layout.custom_info_popup);
								dialog.setCanceledOnTouchOutside(true);

								if(Properties.TargetSite == Properties.GetSite.HELLOCCTV)
								{
									ImageView infoImage = (ImageView) dialog.findViewById(R.id.imageInfo);
									infoImage.setImageResource(R.drawable.hellocctv_info);
								}

								TextView verView = (TextView) dialog.findViewById(R.id.txVersion);
								TextView updateView = (TextView) dialog.findViewById(R.id.txUpdateDate);
								verView.setText(BuildConfig.VERSION_NAME);

								updateView.setText(Properties.AppUpdateDate);

								View.OnClickListener closeListener = new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.dismiss();
									}
								};

								View close =  dialog.findViewById(R.id.btnClose);
								close.setOnClickListener(closeListener);
								dialog.show();
							break;

						}
						// Ends the gesture so the next ACTION_DOWN starts a fresh press.
						touchActive = false;

					} else {
						// Released after sliding off, or with no active gesture: clear both flags
						// so the next touch starts clean.
						moved = false;
						touchActive = false;
					}

				break;

				default:
					break;
			}
			return false;
		}
	};

	/**
	 * Restores all three normal backgrounds and ends the current gesture. moved is left as is; the
	 * release handling or the next down clears it.
	 */
	private void resetButtons() {
		touchActive = false;
		findViewById(R.id.btnDvrList).setBackgroundResource(R.drawable.btn_main_bg_nor);
		findViewById(R.id.btnNotiList).setBackgroundResource(R.drawable.btn_main_bg_nor);
		findViewById(R.id.btnInfo).setBackgroundResource(R.drawable.btn_main_infoicon_nor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request code 0 is handled as a scan result: on RESULT_OK the SCAN_RESULT string extra is
		// logged and shown in an OK dialog. Other codes and cancelled results go only to the
		// superclass.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				NLog.d(logTag, "contents = " + contents);
				DialogUtils.DialogOK(DVRVueMain.this, contents);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvrvue_main);

		// For the HELLOCCTV target the screen background is swapped before the buttons are wired.
		mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);

		if(Properties.TargetSite == Properties.GetSite.HELLOCCTV) {
			mainLayout.setBackgroundResource(R.drawable.hellocctv_main_bg);
		}
		btnDvrList = (Button) findViewById(R.id.btnDvrList);
		btnNotiList = (Button) findViewById(R.id.btnNotiList);
		btnInfo = (Button) findViewById(R.id.btnInfo);

		// All three buttons share one touch listener, which tells them apart by view id.
		btnDvrList.setOnTouchListener(mOnTouchListener);
		btnNotiList.setOnTouchListener(mOnTouchListener);
		btnInfo.setOnTouchListener(mOnTouchListener);

		NLog.d(logTag, "--> DVRVueMain onCreate : %d / %d", Build.VERSION.SDK_INT, Build.VERSION_CODES.M);
		// 권한 추가
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// If any of the three permissions is missing, all three are requested together, and
			// the answer arrives in onRequestPermissionsResult.
			int permissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int permissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);

			if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {

				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(DVRVueMain.this, R.string.permission_set, Toast.LENGTH_SHORT).show();
				}
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permissionRequestCode);

			} else {
				permissionsGranted = true;
			}
		} else {
			permissionsGranted = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and turned into an exit confirmation; other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog(R.string.appfinish);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Results follow the order of the request array (READ, WRITE, then CAMERA), so indexes 0
		// to 2 must all be granted. Example: grantResults {GRANTED, GRANTED, DENIED} leaves
		// permissionsGranted false.
		if (requestCode == permissionRequestCode) {
			// an interrupted request delivers empty result arrays
			if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				permissionsGranted = true;
			} else {
				permissionsGranted = false;
				// Shows the permission_select toast when no rationale is to be shown for write
				// storage. On Android this is the case after the user has chosen not to be asked
				// again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(DVRVueMain.this, R.string.permission_select, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showExitDialog(int resId) {
		// Yes finishes the activity; the other button is given no listener.
		DialogUtils.DialogYesNo(this, R.string.end, resId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, null);
	}

	/**
	 * The null checks cover calls made before onCreate has looked up the buttons.
	 */
	private void setButtonsEnabled(boolean enabled) {
		if (btnDvrList != null) {
			btnDvrList.setEnabled(enabled);
		}
		if (btnNotiList != null) {
			btnNotiList.setEnabled(enabled);
		}
		if (btnInfo != null) {
			btnInfo.setEnabled(enabled);
		}
	}

	/**
	 * Second click handler. It starts ButtonDelayTask first, so all buttons are disabled for about
	 * a second, then opens the matching list screen or shows the info popup. Unlike the touch
	 * path, it sets no menu index, checks no permissions and always shows the HELLOCCTV info
	 * image. Unknown ids return without launching anything.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new ButtonDelayTask().execute();
			Intent intent = null;
			switch (v.getId()) {

				case R.id.btnDvrList:
				 	intent = new Intent(DVRVueMain.this, DvrList.class);
					break;

				case R.id.btnNotiList:
					intent = new Intent(DVRVueMain.this, NotificationDvrList.class);
					break;

				case R.id.btnInfo:
					final Dialog dialog = new Dialog(DVRVueMain.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.custom_info_popup);
					dialog.setCanceledOnTouchOutside(true);

					ImageView infoImage = (ImageView)dialog.findViewById(R.id.imageInfo);
					infoImage.setImageResource(R.drawable.hellocctv_info);

					TextView verView = (TextView)dialog.findViewById(R.id.txVersion);
					TextView updateView = (TextView) dialog.findViewById(R.id.txUpdateDate);
					verView.setText(BuildConfig.VERSION_NAME);
				    updateView.setText(Properties.AppUpdateDate);

					View.OnClickListener closeListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					};

					View close =  dialog.findViewById(R.id.btnClose);
					close.setOnClickListener(closeListener);
					dialog.show();
					// The popup needs no activity, so this returns before startActivity.
					return;
				default:
				 return;
			}
			startActivity(intent);
		}
	};

	/**
	 * Keeps the buttons disabled for one second. onPreExecute disables them on the UI thread,
	 * doInBackground sleeps on a worker thread, and onPostExecute enables them again. If the sleep
	 * is interrupted, the stack trace is printed and the buttons come back early.
	 */
	private class ButtonDelayTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// UI 접근 가능
			setButtonsEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			setButtonsEnabled(false);
			super.onPreExecute();
		}
	}
}
