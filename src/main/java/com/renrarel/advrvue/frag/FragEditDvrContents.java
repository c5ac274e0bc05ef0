/*
 * Add-or-edit form for one DVR entry. onCreate reads the edit type and, when editing, the stored
 * DvrInfo from the arguments. onCreateView inflates the layout, and onActivityCreated runs
 * initViews, which needs both of those done first. The chosen DVR model comes from the type
 * spinner or the site's fixed type, and it decides which port rows show, which defaults fill a new
 * form, and whether a QR scan or the host callback supplies connection data. The host drives the
 * rest: checkChangeData reports whether anything differs from the start, checkInputData validates
 * with dialogs, and saveContents writes through DBManager as an add or an update. The switch, the
 * scan result and setP2PContents share p2pContents and p2pContentsSet.
 */
package com.renrarel.advrvue.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.MDSILib.MDSIModelID;
import com.renrarel.advrvue.R;
import com.renrarel.common.DBManager;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;
import com.renrarel.common.Common_SpinnerAdapter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class FragEditDvrContents extends Fragment {

	private final static String TAG = "FragEditDvrContents";
	private View rootView = null;
	/**
	 * Holds Properties.DrvEditType.AddDrv.type() or EditDrv.type() from the arguments, and stays 0
	 * when no arguments are given. Every add/edit branch compares against these two values.
	 */
	private int editType = 0;
	/**
	 * Set only in edit mode. checkChangeData treats null as a new entry, and the edit paths
	 * dereference it directly, so edit mode needs a DvrInfo argument.
	 */
	private DvrInfo dvrInfo = null;
	private DBManager dbManager = null;
	private EditText dvrNameEdit = null;
	private EditText dvrIpEdit = null;
	private EditText dvrPortEdit = null;
	private EditText dvrPortExEdit = null;
	private EditText userIdEdit = null;
	private EditText userPwdEdit = null;
	private TextView passwordLabel = null;
	private CheckBox autoLoginCheckBox = null;
	private Spinner dvrTypeSpinner = null;
	/**
	 * Mirrors the checkbox through its listener and is also set directly in initViews.
	 * checkChangeData and saveContents read this field, not the checkbox.
	 */
	private boolean autoLogin = false;
	private ImageView switchImage = null;
	/**
	 * Empty means no P2P data. It is filled from the stored entry, a "woody" QR scan or
	 * setP2PContents, and is written to the database as-is on save.
	 */
	private String p2pContents = "";
	/**
	 * Tracks the switch state. When true, checkInputData skips the address, port and id checks.
	 */
	private boolean p2pContentsSet = false;
	private boolean reserved = false;
	private SavedCallback callback = null;
	/**
	 * Counts spinner selection events so the first one can be skipped. It is never reset, so it
	 * counts for the fragment's whole life.
	 */
	private int spinnerSelectCount = 0;

	/**
	 * Static, so every instance shares one copy. saveContents overwrites these before each write,
	 * and its background thread reads them afterwards.
	 */
	private static String savedDvrType = "";
	private static String savedPort = "";
	private static String savedPortEx = "";
	private static String savedAutoLogin = "";

	/**
	 * Must be set before the P2P switch is touched for a model other than MDSI_MODELID_WOOHYUN,
	 * since that path calls callback directly.
	 */
	public void setCallback(SavedCallback cb) {
		this.callback = cb;
	}

	/**
	 * Binds and configures every view. It runs from onActivityCreated, so rootView, editType and
	 * dvrInfo are already set. populateDvrTypeSpinner must run before the spinner's selection is
	 * read.
	 */
	private void initViews() {
		MDSILib.MDSIModelID model = null;

		Properties.GetSite getSite = Properties.TargetSite;
		if (getSite.getDVRTypeUse() == true) {
			populateDvrTypeSpinner();
			// The model comes from whatever populateDvrTypeSpinner just selected: the stored type
			// when editing, the first entry when adding.
			model = Utils.getMDSIDvrModel(getActivity(), dvrTypeSpinner.getSelectedItem().toString());
		} else {
			this.rootView.findViewById(R.id.rldvrtype).setVisibility(View.GONE);
			model = Utils.getMDSIDvrModel(getActivity(), getSite.getDVRType());
		}

		this.dbManager = DBManager.getInstance(getActivity());

		this.dvrNameEdit = (EditText) this.rootView.findViewById(R.id.etdvrname);
		this.dvrNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		this.dvrIpEdit = (EditText) this.rootView.findViewById(R.id.etdvrip);
		this.dvrIpEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		this.dvrPortEdit = (EditText) this.rootView.findViewById(R.id.etdvrport);
		this.dvrPortExEdit = (EditText) this.rootView.findViewById(R.id.etdvrportEx);
		// By default the main port shows and the extra port is hidden. MDSI_MODELID_WOOHYUN adds
		// the extra port row, and MDSI_MODELID_P2P swaps the main port row for it and locks the
		// address field.
		this.rootView.findViewById(R.id.rldvrport).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.rldvrportEx).setVisibility(View.GONE);
		if (model == MDSIModelID.MDSI_MODELID_WOOHYUN) {
			this.rootView.findViewById(R.id.rldvrportEx).setVisibility(View.VISIBLE);
		} else if (model == MDSIModelID.MDSI_MODELID_P2P) {
			this.dvrIpEdit.setFocusable(false);
			this.dvrIpEdit.setClickable(false);
			this.rootView.findViewById(R.id.rldvrport).setVisibility(View.GONE);
			this.rootView.findViewById(R.id.rldvrportEx).setVisibility(View.VISIBLE);
		}

		this.userIdEdit = (EditText) this.rootView.findViewById(R.id.etuserid);
		this.userIdEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		this.passwordLabel = (TextView) this.rootView.findViewById(R.id.txuserpwd);
		// The password starts disabled and grey; only the auto-login checkbox enables it.
		this.passwordLabel.setTextColor(getResources().getColor(R.color.disable_default));
		this.userPwdEdit = (EditText) this.rootView.findViewById(R.id.etuserpwd);
		this.userPwdEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.userPwdEdit.setSingleLine();

		this.userPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		this.userPwdEdit.setEnabled(false);

		this.autoLoginCheckBox = (CheckBox) this.rootView.findViewById(R.id.autologincheckbox);
		// Unchecking clears the typed password and its hint, so turning auto-login off and on
		// again loses the password.
		this.autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FragEditDvrContents.this.autoLogin = isChecked;
				FragEditDvrContents.this.userPwdEdit.setEnabled(isChecked);
				userPwdEdit.clearFocus();
				if (FragEditDvrContents.this.autoLogin == false) {
					FragEditDvrContents.this.userPwdEdit.setText("");
					FragEditDvrContents.this.userPwdEdit.setHint("");
					FragEditDvrContents.this.passwordLabel.setTextColor(getResources().getColor(
							R.color.disable_default));
				} else {
					FragEditDvrContents.this.userPwdEdit.setHint(R.string.user_pwd);
					FragEditDvrContents.this.passwordLabel.setTextColor(getResources().getColor(R.color.white_default));
				}
			}
		});

		this.switchImage = (ImageView) this.rootView.findViewById(R.id.switchcheckbox);

		// A stored P2P string from the edited entry turns the switch on at start.
		if (!"".equals(p2pContents)) {
			this.p2pContentsSet = true;
			this.switchImage.setBackgroundResource(R.drawable.switch_on);
		}

		this.switchImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch with no P2P data starts acquisition. MDSI_MODELID_WOOHYUN opens the QR
				// scanner with request code 0, which onActivityResult handles, and any other model
				// asks the host through getP2PContentsCb. The switch image turns on before any
				// result arrives.
				if ("".equals(p2pContents) && !p2pContentsSet) {
					switchImage.setBackgroundResource(R.drawable.switch_on);
					// Sites without the type spinner have their one type, as saveContents reads it.
					MDSIModelID dvrModel = Utils.getMDSIDvrModel(getActivity(), Properties.TargetSite.getDVRTypeUse()
							? dvrTypeSpinner.getSelectedItem().toString() : Properties.TargetSite.getDVRType());
					NLog.e(TAG, "--> dvrModel = " + dvrModel + " / "
							+ MDSIModelID.MDSI_MODELID_WOOHYUN);
					if (dvrModel == MDSIModelID.MDSI_MODELID_WOOHYUN) {
						// setClassName targets the capture activity inside this app's own package,
						// so the intent is explicit and no chooser is shown.
						Intent intent = new Intent("com.zxing.SCAN");
						intent.setClassName("com.renrarel.advrvue",
								"com.google.zxing.client.android.CaptureActivity");
						intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
						startActivityForResult(intent, 0);
					} else {
						callback.getP2PContentsCb();
					}
				} else if (!"".equals(p2pContents) && p2pContentsSet) {
					// With data present, the user must confirm deletion. Yes clears both fields
					// and turns the switch off; No changes nothing. A touch with data but the flag
					// false, or the flag true but no data, does nothing.
					DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							p2pContents = "";
							p2pContentsSet = false;
							switchImage.setBackgroundResource(R.drawable.switch_off);
						}
					};
					DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					};
					DialogUtils.DialogYesNo(getActivity(), R.string.delete, R.string.deletep2pcontents, okListener,
							cancelListener);
				}

				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		// The P2P service block shows only for MDSI_MODELID_NADATEL; the spinner listener repeats
		// this test when the type changes.
		if (model == MDSIModelID.MDSI_MODELID_NADATEL) {
			this.rootView.findViewById(R.id.llp2pservice).setVisibility(View.VISIBLE);
		} else {
			this.rootView.findViewById(R.id.llp2pservice).setVisibility(View.GONE);
		}

		// Edit mode copies the stored entry into the fields, setting the password text before the
		// checkbox. setChecked(true) fires the listener and enables the field. setChecked(false)
		// on an already unchecked box fires nothing, so the stored text stays in the disabled
		// field.
		if (this.editType == Properties.DrvEditType.EditDrv.type()) {
			this.dvrNameEdit.setText(this.dvrInfo.DvrName);
			this.dvrIpEdit.setText(this.dvrInfo.DvrIp);
			this.dvrPortEdit.setText(this.dvrInfo.DvrPort);
			this.dvrPortExEdit.setText(this.dvrInfo.DvrPortEx);
			this.userIdEdit.setText(this.dvrInfo.DvrId);
			this.userPwdEdit.setText(this.dvrInfo.DvrPwd);
			if ("1".equals(this.dvrInfo.AutoLogin)) {
				this.autoLoginCheckBox.setChecked(true);
				this.autoLogin = true;
			} else {
				this.autoLoginCheckBox.setChecked(false);
				this.autoLogin = false;
			}
		} else if (this.editType == Properties.DrvEditType.AddDrv.type()) {
			// Add mode fills model defaults for port and id only. Name and address stay empty, so
			// the focus loop below lands on the name.
			applyModelDefaults(model);
			this.autoLoginCheckBox.setChecked(false);
			this.autoLogin = false;
		}

		// Focus goes to the first empty field among name, address and port, and
		// SOFT_INPUT_STATE_VISIBLE raises the keyboard. If all three are filled, focus is
		// left alone.
		EditText[] elements = { this.dvrNameEdit, this.dvrIpEdit, this.dvrPortEdit };

		for (EditText e : elements) {
			if ("".equals(e.getText().toString())) {
				e.requestFocus();
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				break;
			}
		}
	}

	/**
	 * Fills port and user id from string resources for the given model. Models not listed,
	 * including null, leave both fields as they are. It is called for an add form at start and on
	 * each later spinner change.
	 */
	private void applyModelDefaults(MDSILib.MDSIModelID model) {
		if (model == MDSIModelID.MDSI_MODELID_NETSAFE) {
			this.dvrPortEdit.setText(R.string.netsafe_default_port);
			this.userIdEdit.setText(R.string.netsafe_default_id);
		} else if (model == MDSIModelID.MDSI_MODELID_TRIUM_H) {
			this.dvrPortEdit.setText(R.string.triumh_default_port);
			this.userIdEdit.setText(R.string.triumh_default_id);
		} else if (model == MDSIModelID.MDSI_MODELID_ADNDX) {
			this.dvrPortEdit.setText(R.string.adndx_default_port);
			this.userIdEdit.setText(R.string.adndx_default_id);
		} else if (model == MDSIModelID.MDSI_MODELID_LEGACY) {
			this.dvrPortEdit.setText(R.string.legacy_default_port);
			this.userIdEdit.setText(R.string.legacy_default_id);
		} else if (model == MDSIModelID.MDSI_MODELID_NADATEL) {
			this.dvrPortEdit.setText(R.string.cdeseries_default_port);
			this.userIdEdit.setText(R.string.cdeseries_default_id);
		} else if (model == MDSIModelID.MDSI_MODELID_NCLEBO) {
			this.dvrPortEdit.setText(R.string.nclebo_default_port);
			this.userIdEdit.setText(R.string.nclebo_default_id);
		} else if (model == MDSIModelID.MDSI_MODELID_WOOHYUN
				|| model == MDSIModelID.MDSI_MODELID_P2P) {
			// P2P keeps the current port, only the extra port and id get defaults
			if (model == MDSIModelID.MDSI_MODELID_WOOHYUN) {
				this.dvrPortEdit.setText(R.string.woohyun_default_port);
			}
			this.dvrPortExEdit.setText(R.string.woohyun_default_port_ex);
			this.userIdEdit.setText(R.string.woohyun_default_id);
		}
	}

	/**
	 * Returns true when the form differs from its starting state. For a new entry (dvrInfo null),
	 * that means name, address, a port or id is non-blank; password and auto-login are not
	 * checked. For an edit, each field is compared with the stored value.
	 */
	public boolean checkChangeData() {
		if (this.dvrInfo == null) {
			if ("".equals(this.dvrNameEdit.getText().toString().trim())
					&& "".equals(this.dvrIpEdit.getText().toString().trim())
					&& "".equals(this.dvrPortEdit.getText().toString().replace(" ", ""))
					&& "".equals(this.dvrPortExEdit.getText().toString().replace(" ", ""))
					&& "".equals(this.userIdEdit.getText().toString().trim()))
				return false;
			return true;
		}

		// Ports are compared with all spaces removed and other text is only trimmed, the same way
		// saveContents stores them. The type is compared only when a spinner exists. AutoLogin
		// counts as on only when stored as "1", so "1" with a checked box is no change.
		if (Properties.TargetSite.getDVRTypeUse()) {
			if (!this.dvrInfo.DvrType.equals(this.dvrTypeSpinner.getSelectedItem().toString())
					|| !this.dvrInfo.DvrName.equals(this.dvrNameEdit.getText().toString().trim())
					|| !this.dvrInfo.DvrIp.equals(this.dvrIpEdit.getText().toString().trim())
					|| !this.dvrInfo.DvrPort.equals(this.dvrPortEdit.getText().toString().replace(" ", ""))
					|| !this.dvrInfo.DvrPortEx.equals(this.dvrPortExEdit.getText().toString().replace(" ", ""))
					|| !this.dvrInfo.DvrId.equals(this.userIdEdit.getText().toString().trim())
					|| !this.dvrInfo.DvrPwd.equals(this.userPwdEdit.getText().toString().trim())
					|| this.dvrInfo.AutoLogin.equals("1") != this.autoLogin)
				return true;
		} else {
			if (!this.dvrInfo.DvrName.equals(this.dvrNameEdit.getText().toString().trim())
					|| !this.dvrInfo.DvrIp.equals(this.dvrIpEdit.getText().toString().trim())
					|| !this.dvrInfo.DvrPort.equals(this.dvrPortEdit.getText().toString().replace(" ", ""))
					|| !this.dvrInfo.DvrPortEx.equals(this.dvrPortExEdit.getText().toString().replace(" ", ""))
					|| !this.dvrInfo.DvrId.equals(this.userIdEdit.getText().toString().trim())
					|| !this.dvrInfo.DvrPwd.equals(this.userPwdEdit.getText().toString().trim())
					|| this.dvrInfo.AutoLogin.equals("1") != this.autoLogin)
				return true;
		}

		return false;
	}

	/**
	 * Validates in a fixed order and stops at the first failure with a caution dialog, returning
	 * false. Returns true when every check passes.
	 */
	public boolean checkInputData() {
		int countSelectDVRName = this.dbManager.getCountSelectDVRName(this.dvrNameEdit.getText().toString().trim());
		// Adding always counts as a name change. An unchanged name when editing already matches
		// its own row once, so only a count above one is a clash. Example: editing "Shop" while
		// two rows are named "Shop" fails; with one row it passes. The database count runs even
		// for an empty name.
		boolean dvrnameChange = true;

		if (this.editType == Properties.DrvEditType.EditDrv.type()) {
			dvrnameChange = !this.dvrInfo.DvrName.equals(this.dvrNameEdit.getText().toString().trim());
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////
		// // check dvr name
		if ((dvrnameChange && countSelectDVRName > 0) || (!dvrnameChange && countSelectDVRName > 1)) {
			DialogUtils.DialogOK(getActivity(), R.string.caution, R.string.write_samedvrname);
			return false;
		} else if ("".equals(this.dvrNameEdit.getText().toString().trim())) {
			// An empty name is reported only after the duplicate test passes.
			DialogUtils.DialogOK(getActivity(), R.string.caution, R.string.write_dvrname);
			return false;
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////
		// // Only for P2P
		if (this.p2pContentsSet) {
			// With P2P data set, the address, ports and user id are not required.
			return true;
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////
		// // check dvr address
		if ("".equals(this.dvrIpEdit.getText().toString().trim())) {
			DialogUtils.DialogOK(getActivity(), R.string.caution, R.string.write_serverip);
			return false;
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////
		// // check dvr port
		if ("".equals(this.dvrPortEdit.getText().toString().trim())
				&& this.rootView.findViewById(R.id.rldvrport).getVisibility() == View.VISIBLE) {
			// Reached only when the row is visible. A hidden port row is not required, and its
			// visibility follows whatever initViews or the spinner last set.
			DialogUtils.DialogOK(getActivity(), R.string.caution, R.string.write_serverport);
			return false;
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////
		// // check dvr port ex
		if ("".equals(this.dvrPortExEdit.getText().toString().trim())
				&& this.rootView.findViewById(R.id.rldvrportEx).getVisibility() == View.VISIBLE) {
			DialogUtils.DialogOK(getActivity(), R.string.caution, R.string.write_serverport_ex);
			return false;
		}

		// ////////////////////////////////////////////////////////////////////////////////////////////
		// // check user id
		if ("".equals(this.userIdEdit.getText().toString().trim())) {
			DialogUtils.DialogOK(getActivity(), R.string.caution, R.string.write_userid);
			return false;
		}

		return true;
	}

	/**
	 * initViews runs here, after onCreate and onCreateView, so the arguments and rootView are
	 * ready.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * Handles request code 0 from both QR scan launches. The result is split on commas and written
	 * into the name, address, port and extra port fields; nothing is saved until saveContents.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.e(TAG, "--> setP2PContents onActivityResult = " + requestCode + " / " + resultCode);
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				String cordString = data.getStringExtra("SCAN_RESULT");
				NLog.d(TAG, "  --> SCAN_RESULT = " + cordString);
				String p2pPortEx = "";
				String p2pServer = "";
				String p2pPort = "";
				String p2pDvrName = "P2PDVR_001";
				int dvrcount = 1;

				// A regex character class that matches a single comma.
				String delims = "[,]";
				String[] tokens = cordString.split(delims);
				// A "woody" code carries the server in token 1 and the name in token 2. The port
				// is fixed to "0" and the extra port to "80". Only this layout stores the scanned
				// string as p2pContents. A shorter "woody" code is refused as invalid below.
				if (tokens[0].equals("woody") && tokens.length > 2) {
					p2pDvrName = tokens[2];
					p2pServer = tokens[1];
					p2pContents = cordString;
					p2pPort = "0";
					p2pPortEx = "80";
				} else {
					// Any code that is not "woody" must start with "INCON", with token 1 as the
					// server and token 2 as the port. In this layout the extra port stays empty
					// and p2pContents is not changed.
					StringTokenizer st = new StringTokenizer(cordString, ",");
					int tokenCount = 0;
					p2pServer = "";
					p2pPort = "";

					while (st.hasMoreTokens()) {
						if (tokenCount == 0) {
							cordString = st.nextToken();
							// A wrong first token shows a dialog and returns before any field is
							// touched.
							if (!cordString.equals("INCON")) {
								AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
								adb.setMessage("Invalid QR Code!");
								adb.setPositiveButton("OK", null);
								adb.show();
								return;
							}
						} else if (tokenCount == 1) {
							p2pServer = st.nextToken();
						} else if (tokenCount == 2) {
							p2pPort = st.nextToken();
						}
						tokenCount++;
					}

					// Picks the first free name. Starting from P2PDVR_001, each database match
					// raises the counter, so with P2PDVR_001 and P2PDVR_002 stored the result is
					// P2PDVR_003.
					boolean mDupCheck = true;
					while (mDupCheck) {
						int countSelectDVRName = dbManager.getCountSelectDVRName(p2pDvrName.trim());
						if (countSelectDVRName == 0) {
							mDupCheck = false;
						} else {
							dvrcount += 1;
							p2pDvrName = String.format("P2PDVR_%03d", dvrcount);
							mDupCheck = true;
						}
					}
				}

				// Both layouts end here. The "woody" name comes from the code itself and is not
				// checked for duplicates.
				dvrNameEdit.setText(p2pDvrName);
				dvrIpEdit.setText(p2pServer);
				dvrPortEdit.setText(p2pPort);
				dvrPortExEdit.setText(p2pPortEx);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				NLog.d(TAG, "--> canceled");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads "EditType" (default 0) and, in edit mode, the serialized "DvrInfo" with its stored P2P
	 * string. Without arguments it returns early, leaving editType at 0 and dvrInfo null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle == null) {
			NLog.e(TAG, "FragEditDvrContents > onCreate > getArguments is null !");
			return;
		}

		this.editType = bundle.getInt("EditType", 0);

		if (this.editType == Properties.DrvEditType.EditDrv.type()) {
			this.dvrInfo = ((DvrInfo) bundle.getSerializable("DvrInfo"));
			this.p2pContents = this.dvrInfo.p2pContents;
			NLog.e(TAG, "FragEditDvrContents onCreate mDVRInfo = %s", this.dvrInfo);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; initViews later looks up every control from this root.
		this.rootView = inflater.inflate(R.layout.dvradd, container, false);
		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Writes the form to the database as an add, or as an update keyed by the stored pKey,
	 * depending on editType. It does no validation itself.
	 */
	public void saveContents() {
		Properties.GetSite getSite = Properties.TargetSite;
		// The type comes from the spinner when the site uses one, otherwise from the site's fixed
		// type.
		if (getSite.getDVRTypeUse() == true)
			FragEditDvrContents.savedDvrType = this.dvrTypeSpinner.getSelectedItem().toString();
		else
			FragEditDvrContents.savedDvrType = getSite.getDVRType();

		// Ports drop every space. Auto-login is stored as "1" or "0", the form that
		// checkChangeData and initViews read back.
		FragEditDvrContents.savedPort = this.dvrPortEdit.getText().toString().replace(" ", "");
		FragEditDvrContents.savedPortEx = this.dvrPortExEdit.getText().toString().replace(" ", "");
		FragEditDvrContents.savedAutoLogin = (this.autoLogin ? "1" : "0");

		InetAddress[] address = { null };

		// For the "Legacy" type, the address is first resolved with InetAddress.getByName on a new
		// thread, because that network lookup can block. A failed lookup is only printed, and the
		// write still happens. saveContents returns before this write completes.
		if ((FragEditDvrContents.savedDvrType.equals("Legacy"))) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						address[0] = InetAddress.getByName(FragEditDvrContents.this.dvrIpEdit.getText().toString()
								.trim());
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					// Same add and update arguments as the branch below.
					if (FragEditDvrContents.this.editType == Properties.DrvEditType.AddDrv.type()) {
						FragEditDvrContents.this.dbManager.addDvrInfo(FragEditDvrContents.savedDvrType,
								FragEditDvrContents.this.dvrNameEdit.getText().toString().trim(),
								FragEditDvrContents.this.dvrIpEdit.getText().toString().trim(),
								FragEditDvrContents.savedPort + "",
								FragEditDvrContents.this.userIdEdit.getText().toString().trim(),
								FragEditDvrContents.this.userPwdEdit.getText().toString().trim(),
								FragEditDvrContents.savedAutoLogin, "", "1", FragEditDvrContents.this.p2pContents,
								"0", FragEditDvrContents.savedPortEx + "");
					} else if (FragEditDvrContents.this.editType == Properties.DrvEditType.EditDrv.type()) {
						FragEditDvrContents.this.dbManager.updateDvrInfo(FragEditDvrContents.this.dvrInfo.pKey,
								FragEditDvrContents.savedDvrType,
								FragEditDvrContents.this.dvrNameEdit.getText().toString().trim(),
								FragEditDvrContents.this.dvrIpEdit.getText().toString().trim(),
								FragEditDvrContents.savedPort + "",
								FragEditDvrContents.this.userIdEdit.getText().toString().trim(),
								FragEditDvrContents.this.userPwdEdit.getText().toString().trim(),
								FragEditDvrContents.savedAutoLogin, "", "1", FragEditDvrContents.this.p2pContents,
								"0", FragEditDvrContents.savedPortEx + "");
					}
				};
			}.start();
		} else {
			// Other types write directly on the calling thread.
			if (this.editType == Properties.DrvEditType.AddDrv.type()) {
				NLog.d(TAG, "  --> mP2PString = " + p2pContents);
				this.dbManager.addDvrInfo(FragEditDvrContents.savedDvrType, this.dvrNameEdit.getText().toString()
						.trim(), this.dvrIpEdit.getText().toString().trim(), FragEditDvrContents.savedPort + "",
						this.userIdEdit.getText().toString().trim(), this.userPwdEdit.getText().toString().trim(),
						FragEditDvrContents.savedAutoLogin, "", "1", p2pContents, "0", FragEditDvrContents.savedPortEx + "");
			} else if (this.editType == Properties.DrvEditType.EditDrv.type()) {
				this.dbManager.updateDvrInfo(this.dvrInfo.pKey, FragEditDvrContents.savedDvrType, this.dvrNameEdit
						.getText().toString().trim(), this.dvrIpEdit.getText().toString().trim(),
						FragEditDvrContents.savedPort + "", this.userIdEdit.getText().toString().trim(),
						this.userPwdEdit.getText().toString().trim(), FragEditDvrContents.savedAutoLogin, "", "1",
						p2pContents, "0", FragEditDvrContents.savedPortEx + "");
			}
		}
	}

	/**
	 * Stores the string. The switch turns off only when isset is false and the string is empty;
	 * every other combination marks P2P data as set and turns the switch on. Example: (true, "")
	 * gives on with empty data, which the switch touch handler then ignores.
	 */
	public void setP2PContents(boolean isset, String string) {
		this.p2pContents = string;

		if (isset == false && "".equals(this.p2pContents) && this.switchImage != null) {
			this.p2pContentsSet = false;
			this.switchImage.setBackgroundResource(R.drawable.switch_off);
			return;
		}

		this.p2pContentsSet = true;
		this.switchImage.setBackgroundResource(R.drawable.switch_on);
	}

	private static final int zeroValue = 0;

	/**
	 * Implemented by the host. getP2PContentsCb is invoked when the switch is touched with no P2P
	 * data for a model other than MDSI_MODELID_WOOHYUN.
	 */
	public interface SavedCallback {
		public void getP2PContentsCb();

		public void savedCb();
	}

	/**
	 * Fills the type spinner from a per-site list: two entries for TAKEX, six for INCON, otherwise
	 * one per MDSIModelID value in enum order. Its listener reconfigures the form on each type
	 * change after the first event.
	 */
	private void populateDvrTypeSpinner() {
		String[] dvrTypes;
		Properties.GetSite getSite = Properties.TargetSite;
		if (getSite == Properties.GetSite.TAKEX) {
			dvrTypes = new String[] { getString(R.string.TAKEX_adndx), getString(R.string.legacy), };
		} else if (getSite == Properties.GetSite.INCON){
			dvrTypes = new String[] { getString(R.string.adndx), getString(R.string.legacy),
					getString(R.string.nclebo), getString(R.string.netsafe), getString(R.string.woohyun),
					getString(R.string.P2P) };
		} else {
			MDSIModelID[] modelIdEnum = MDSIModelID.values();
			dvrTypes = new String[modelIdEnum.length];

			for (int i = 0; i < modelIdEnum.length; i++) {
				dvrTypes[i] = getString(modelIdEnum[i].getName());
			}
		}

		Common_SpinnerAdapter adapter = new Common_SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item,
				dvrTypes);
		dvrTypeSpinner = (Spinner) rootView.findViewById(R.id.dvrtypespin);
		dvrTypeSpinner.setPromptId(R.string.dvr_type);
		dvrTypeSpinner.setAdapter(adapter);

		dvrTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The first selection event is ignored; only later ones are handled.
				spinnerSelectCount++;
				// Skipping the first event keeps the initial selection from resetting fields or
				// starting a scan.
				if (spinnerSelectCount > 1) {
					MDSIModelID dvrModel = Utils.getMDSIDvrModel(getActivity(), dvrTypeSpinner.getSelectedItem()
							.toString());
					// Rows are reset to show only the main port, and the checks below reopen the
					// extra port row for MDSI_MODELID_WOOHYUN and MDSI_MODELID_P2P.
					rootView.findViewById(R.id.rldvrport).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.rldvrportEx).setVisibility(View.GONE);
					if (editType == Properties.DrvEditType.AddDrv.type()) {
						// Choosing P2P locks address and port, hides the port row and opens the QR
						// scanner with request code 0. Other types unlock both fields. The edit
						// branch below does the same.
						if (dvrModel == MDSIModelID.MDSI_MODELID_P2P) {
							dvrIpEdit.setFocusable(false);
							dvrIpEdit.setClickable(false);
							dvrPortEdit.setFocusable(false);
							dvrPortEdit.setClickable(false);

							rootView.findViewById(R.id.rldvrport).setVisibility(View.GONE);

							Intent intent = new Intent("com.zxing.SCAN");
							intent.setClassName("com.renrarel.advrvue",
									"com.google.zxing.client.android.CaptureActivity");
							intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
							startActivityForResult(intent, 0);
						} else {
							dvrIpEdit.setFocusableInTouchMode(true);
							dvrIpEdit.setClickable(true);
							dvrPortEdit.setFocusableInTouchMode(true);
							dvrPortEdit.setClickable(true);
						}

						// Only an add form gets defaults on a type change; an edit form keeps its
						// stored values.
						applyModelDefaults(dvrModel);
					} else {
						if (dvrModel == MDSIModelID.MDSI_MODELID_P2P) {
							dvrIpEdit.setFocusable(false);
							dvrIpEdit.setClickable(false);
							dvrPortEdit.setFocusable(false);
							dvrPortEdit.setClickable(false);

							rootView.findViewById(R.id.rldvrport).setVisibility(View.GONE);

							Intent intent = new Intent("com.zxing.SCAN");
							intent.setClassName("com.renrarel.advrvue",
									"com.google.zxing.client.android.CaptureActivity");
							intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
							startActivityForResult(intent, 0);
						} else {
							dvrIpEdit.setFocusableInTouchMode(true);
							dvrIpEdit.setClickable(true);
							dvrPortEdit.setFocusableInTouchMode(true);
							dvrPortEdit.setClickable(true);
						}
					}
					if (dvrModel == MDSIModelID.MDSI_MODELID_NADATEL) {
						rootView.findViewById(R.id.llp2pservice).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.llp2pservice).setVisibility(View.GONE);
					}

					if (dvrModel == MDSIModelID.MDSI_MODELID_WOOHYUN || dvrModel == MDSIModelID.MDSI_MODELID_P2P) {
						rootView.findViewById(R.id.rldvrportEx).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.rldvrportEx).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Edit mode selects the entry matching the stored type, ignoring case, and a stored
		// "woohyun" also matches the R.string.woohyun label. With no match, the spinner stays on
		// its first entry.
		if (editType == Properties.DrvEditType.EditDrv.type()) {
			for (int i = 0; i < dvrTypes.length; i++) {
				if (dvrTypes[i].equalsIgnoreCase(dvrInfo.DvrType)
						|| (dvrTypes[i].equalsIgnoreCase(getString(R.string.woohyun)) && dvrInfo.DvrType.equalsIgnoreCase("woohyun"))) {
					dvrTypeSpinner.setSelection(i);
					break;
				}
			}
		} else {
			dvrTypeSpinner.setSelection(0);
		}
	}
}
