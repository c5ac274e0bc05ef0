/*
 * Shows one DVR's detail screen and routes its buttons to the live, search, setup, notification
 * and alarm screens, passing the current DvrInfo as the "DvrInfo" extra to each screen inside the
 * app. onCreate takes the DvrInfo from the launching intent and keeps its pKey, and onResume
 * reloads the record from DBManager by that key, so mDVRInfo is the shared state that every
 * handler reads and changes. initActivity picks the soft-bar buttons from the MDSI model, and
 * getFragment builds the FragDvrDetail that supplies the stream and P2P choices and calls back for
 * notification and alarm. When AutoLogin is not "1", a password popup comes first, and its Connect
 * button stores the typed text in DvrPwd before launching. When no model matches the type name,
 * each model lookup retries with the current Adndx name in place of the previous one, which also
 * rewrites DvrType on the shared object.
 */
package com.renrarel.advrvue.dvrlist;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.alarm.AlarmList;
import com.renrarel.advrvue.frag.FragDvrDetail;
import com.renrarel.advrvue.live.LivePlayerFour;
import com.renrarel.advrvue.notification.NotificationSetup;
import com.renrarel.advrvue.search.SearchCalendar;
import com.renrarel.advrvue.setup.SetupControl;
import com.renrarel.common.DBManager;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.NNetworkUtils;
import com.renrarel.common.ParentFragActivity;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

// Description : DVR Detail 를 위한 클래스
public class DvrDetail extends ParentFragActivity {
    private final static String logTag = "DvrDetail";

    /**
     * Created by getFragment(1) and cleared by closeFragment; the soft-bar handler reads the
     * chosen stream and P2P mode from it, so it must exist before the live button is pressed.
     */
    private FragDvrDetail fragment = null;
    /**
     * Comes from the intent in onCreate and is replaced by the database copy in onResume; handlers
     * write DvrPwd and DvrType into it before passing it on.
     */
    private DvrInfo mDVRInfo = null;
    /**
     * Kept apart from mDVRInfo so that onResume can look the record up again after mDVRInfo has
     * been replaced.
     */
    private String mDVRPrimaryKey = "";
    /**
     * Held so the exit dialog's listener can finish every activity in this task from inside an
     * anonymous class.
     */
    private Activity mActivity = null;
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the title bar's back button is handled; any other id is ignored.
            if (v.getId() == R.id.titlebtnback) {
                finish();
            }
        }
    };

    /*
     * Soft Button Event
     */
    protected View.OnClickListener mSoftClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Resolved on every press, so a changed DvrType (for example after onResume reloads
            // the record) is picked up each time.
            MDSILib.MDSIModelID modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);

            // 이전 Adndx 타입명은 현재 Adndx 타입명으로 바꿔 다시 조회
            if (modelId == null) {
                if (mDVRInfo.DvrType.equals(getResources().getString(R.string.adndx_previous))) {
                    // Writes the new name into the shared DvrInfo, so every later lookup and every
                    // launched screen sees the current Adndx name.
                    mDVRInfo.DvrType = getResources().getString(R.string.adndx);
                    modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                }
            }

            // soft bar button ids start at 16384
            switch (v.getId() - Properties.DYNAMIC_SOFTBUTTON_VIEW_ID) {
                // Live view: a record with AutoLogin "1" opens at once; any other value asks for
                // the password first.
                case 0:
                    if (mDVRInfo.AutoLogin.equals("1")) {
                        NLog.d(logTag, "DVRDetail > mSoftClickListener > LivePlayerFour Call mDVRInfo = %s", mDVRInfo);
                        Intent intent = new Intent(DvrDetail.this, LivePlayerFour.class);
                        intent.putExtra("DvrInfo", mDVRInfo);

                        // modelId를 사용하여 bSubStream 확인
                        if (modelId.getSubStream() == true) {
                            intent.putExtra("SelStream", fragment.getSelectStream());
                            Utils.dLog(logTag, "SelectStream() = " + fragment.getSelectStream());
                        }

                        // As on the password path, the IP/P2P choice goes with it.
                        if (modelId.getP2PService() == true) {
                            intent.putExtra("SelP2P", fragment.getSelectP2P());
                        }

                        startActivity(intent);
                    } else {
                        // Borderless popup on a transparent background; touching outside dismisses
                        // it just as Cancel does, leaving DvrPwd unchanged.
                        final Dialog dlg = new Dialog(DvrDetail.this);
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dlg.setContentView(R.layout.custom_input_popup);
                        dlg.setCanceledOnTouchOutside(true);
                        final EditText etuserpwd = (EditText) dlg.findViewById(R.id.etuserpwd);
                        etuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Forces the soft keyboard open once the field takes focus; focus
                                // is requested right after show(), so the keyboard appears without
                                // a tap.
                                if (hasFocus)
                                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });
                        View.OnClickListener mConnectClickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // The typed text replaces DvrPwd on the shared object, so it also
                                // travels with later launches from this screen until onResume
                                // reloads the record.
                                mDVRInfo.DvrPwd = etuserpwd.getText().toString();
                                dlg.dismiss();

                                // 이전 Adndx 타입명은 현재 Adndx 타입명으로 바꿔 다시 조회
                                MDSILib.MDSIModelID modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                                if (modelId == null) {
                                    if (mDVRInfo.DvrType.equals(getResources().getString(R.string.adndx_previous))) {
                                        mDVRInfo.DvrType = getResources().getString(R.string.adndx);
                                        modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                                    }
                                }

                                Intent intent = new Intent(DvrDetail.this, LivePlayerFour.class);
                                intent.putExtra("DvrInfo", mDVRInfo);

                                // modelId를 사용하여 bSubStream 확인
                                if (modelId.getSubStream() == true) {
                                    // The fragment is read at click time, so a stream change made
                                    // while the popup was open is still sent.
                                    intent.putExtra("SelStream", fragment.getSelectStream());
                                    Utils.dLog(logTag, "SelectStream() = " + fragment.getSelectStream());
                                }

                                // modelId를 사용하여 bSupportP2P 확인
                                if (modelId.getP2PService() == true) {
                                    intent.putExtra("SelP2P", fragment.getSelectP2P());
                                    Utils.dLog(logTag, "SelectP2P = " + fragment.getSelectP2P());
                                }

                                startActivity(intent);
                            }
                        };
                        View.OnClickListener mCancelClickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        };
                        dlg.findViewById(R.id.btnConnect).setOnClickListener(mConnectClickListener);
                        dlg.findViewById(R.id.btnCancel).setOnClickListener(mCancelClickListener);
                        dlg.show();
                        // Runs after show() so the field exists in a visible window; together with
                        // the focus listener this opens the keyboard.
                        etuserpwd.requestFocus();
                    }
                    break;
                // Search: the same password rule as live view, but only DvrInfo is passed, with no
                // stream or P2P extras.
                case 1:
                    if (mDVRInfo.AutoLogin.equals("1")) {
                        NLog.d(logTag, "DVRDetail > mSoftClickListener > SearchCalendar Call mDVRInfo = %s", mDVRInfo);
                        Intent intent = new Intent(DvrDetail.this, SearchCalendar.class);
                        intent.putExtra("DvrInfo", mDVRInfo);
                        startActivity(intent);
                    } else {
                        final Dialog dlg = new Dialog(DvrDetail.this);
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dlg.setContentView(R.layout.custom_input_popup);
                        dlg.setCanceledOnTouchOutside(true);
                        final EditText etuserpwd = (EditText) dlg.findViewById(R.id.etuserpwd);
                        etuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus)
                                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });
                        View.OnClickListener mYesClickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // 이전 Adndx 타입명은 현재 Adndx 타입명으로 바꿔 다시 조회
                                MDSILib.MDSIModelID modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                                if (modelId == null) {
                                    if (mDVRInfo.DvrType.equals(getResources().getString(R.string.adndx_previous))) {
                                        mDVRInfo.DvrType = getResources().getString(R.string.adndx);
                                        modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                                    }
                                }

                                mDVRInfo.DvrPwd = etuserpwd.getText().toString();
                                dlg.dismiss();
                                NLog.d(logTag, "DVRDetail > mSoftClickListener > mYesClickListener > SearchCalendar Call mDVRInfo = %s",mDVRInfo);
                                Intent intent = new Intent(DvrDetail.this, SearchCalendar.class);
                                intent.putExtra("DvrInfo", mDVRInfo);
                                startActivity(intent);
                            }
                        };
                        View.OnClickListener mNoClickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        };
                        dlg.findViewById(R.id.btnConnect).setOnClickListener(mYesClickListener);
                        dlg.findViewById(R.id.btnCancel).setOnClickListener(mNoClickListener);
                        dlg.show();
                        etuserpwd.requestFocus();
                    }
                    break;

                // Setup: two models open the recorder's web page in a browser and return at once,
                // and every other model opens SetupControl.
                case 2:
                    if(modelId == MDSILib.MDSIModelID.MDSI_MODELID_WOOHYUN){

                        String strUrl = "http://";
                        String fullUrl = "";
                        String strPrefixUrl = "/cgi-bin/php/login.php";

                        // Port part example: DvrPortEx "8080" adds ":8080" after DvrIp, while "80"
                        // or an empty string adds nothing, because 80 is the default port for
                        // http.
                        if(mDVRInfo.DvrPortEx.length() > 0 && !mDVRInfo.DvrPortEx.equals("80"))
                            fullUrl = ":" + mDVRInfo.DvrPortEx;

                        // The result is the scheme, then DvrIp, then the optional port, then the
                        // login path.
                        strUrl += mDVRInfo.DvrIp + fullUrl + strPrefixUrl;

                        NLog.d(logTag, "--> Show Web : Woohyun Setup : " + strUrl);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                        startActivity(intent);
                        return;
                    }else if(modelId == MDSILib.MDSIModelID.MDSI_MODELID_P2P){

                        // Takes characters 6 to 11 of DvrIp (six characters), so DvrIp must be at
                        // least 12 characters long or substring throws; the port rule below is the
                        // same as for the other web model.
                        String strUrl = "http://0" + mDVRInfo.DvrIp.substring(6, 12) + ".ns.dvr-relay.example";
                        String fullUrl = "";

                        if (mDVRInfo.DvrPortEx.length() > 0 && !mDVRInfo.DvrPortEx.equals("80"))
                            fullUrl = ":" + mDVRInfo.DvrPortEx;

                        strUrl += fullUrl;

                        NLog.d(logTag, "--> Show Web : Woohyun Setup : " + strUrl);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                        startActivity(intent);
                        return;
                    }

                    // Reached only by models that are not one of the two web-setup models; the
                    // password rule matches live and search.
                    if (mDVRInfo.AutoLogin.equals("1")) {
                        NLog.d(logTag, "DVRDetail > mSoftClickListener > SetupControl Call mDVRInfo = %s", mDVRInfo);
                        Intent intent = new Intent(DvrDetail.this, SetupControl.class);
                        intent.putExtra("DvrInfo", mDVRInfo);
                        startActivity(intent);
                    } else {
                        final Dialog dlg = new Dialog(DvrDetail.this);
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dlg.setContentView(R.layout.custom_input_popup);
                        dlg.setCanceledOnTouchOutside(true);
                        final EditText etuserpwd = (EditText) dlg.findViewById(R.id.etuserpwd);
                        etuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus)
                                    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });
                        View.OnClickListener mYesClickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // The password is stored before the model lookup, and the lookup's
                                // only effect here is the possible rename of DvrType that goes
                                // into the intent.
                                mDVRInfo.DvrPwd = etuserpwd.getText().toString();

                                dlg.dismiss();
                                NLog.d(logTag, "DVRDetail > mSoftClickListener > SetupControl Call mDVRInfo = %s", mDVRInfo);

                                // 이전 Adndx 타입명은 현재 Adndx 타입명으로 바꿔 다시 조회
                                MDSILib.MDSIModelID modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                                if (modelId == null) {
                                    if (mDVRInfo.DvrType.equals(getResources().getString(R.string.adndx_previous))) {
                                        mDVRInfo.DvrType = getResources().getString(R.string.adndx);
                                        modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
                                    }
                                }

                                Intent intent = new Intent(DvrDetail.this, SetupControl.class);
                                intent.putExtra("DvrInfo", mDVRInfo);
                                startActivity(intent);
                            }
                        };
                        View.OnClickListener mNoClickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        };
                        dlg.findViewById(R.id.btnConnect).setOnClickListener(mYesClickListener);
                        dlg.findViewById(R.id.btnCancel).setOnClickListener(mNoClickListener);
                        dlg.show();
                        etuserpwd.requestFocus();
                    }
                    break;
            }
        }
    };

    /**
     * Handed to FragDvrDetail in getFragment; both buttons follow the same AutoLogin and password
     * rule as the soft bar, but they never look up the model.
     */
    protected FragDvrDetail.DvrDetailCallback mDVRDetailCallback = new FragDvrDetail.DvrDetailCallback() {
        @Override
        public void btnNotificationCb() {
            // NotificationSetup으로 넘어갈 수 있게 처리
            if (mDVRInfo.AutoLogin.equals("1")) {
                NLog.d(logTag, "FragDvrDetail > DvrDetailCallback > btnNotificationCb > NotificationSetup Call = %s", mDVRInfo);
                Intent intent = new Intent(DvrDetail.this, NotificationSetup.class);
                intent.putExtra("DvrInfo", mDVRInfo);
                startActivity(intent);
            } else {
                final Dialog dlg = new Dialog(DvrDetail.this);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dlg.setContentView(R.layout.custom_input_popup);
                dlg.setCanceledOnTouchOutside(true);
                final EditText etuserpwd = (EditText) dlg.findViewById(R.id.etuserpwd);
                etuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                // Connect stores the typed password and opens NotificationSetup; an empty field is
                // passed on as an empty password.
                View.OnClickListener mYesClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        mDVRInfo.DvrPwd = etuserpwd.getText().toString();
                        dlg.dismiss();
                        NLog.d(logTag, "FragDvrDetail.DvrDetailCallback > btnNotificationCb.mYesClickListener > NotificationSetup Call = %s", mDVRInfo);
                        Intent intent = new Intent(DvrDetail.this, NotificationSetup.class);
                        intent.putExtra("DvrInfo", mDVRInfo);
                        startActivity(intent);
                    }
                };
                View.OnClickListener mNoClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                };
                dlg.findViewById(R.id.btnConnect).setOnClickListener(mYesClickListener);
                dlg.findViewById(R.id.btnCancel).setOnClickListener(mNoClickListener);
                dlg.show();
                etuserpwd.requestFocus();
            }
        }

        @Override
        public void btnAlarmCb() {
            // Alarm list: opens directly when AutoLogin is "1", otherwise after the password
            // popup.
            if (mDVRInfo.AutoLogin.equals("1")) {
                NLog.d(logTag, "FragDvrDetail.DvrDetailCallback > btnAlarmCb > AlarmList Call = %s", mDVRInfo);
                Intent intent = new Intent(DvrDetail.this, AlarmList.class);
                intent.putExtra("DvrInfo", mDVRInfo);
                startActivity(intent);
            } else {
                final Dialog dlg = new Dialog(DvrDetail.this);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dlg.setContentView(R.layout.custom_input_popup);
                dlg.setCanceledOnTouchOutside(true);
                final EditText etuserpwd = (EditText) dlg.findViewById(R.id.etuserpwd);
                etuserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                View.OnClickListener mYesClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        mDVRInfo.DvrPwd = etuserpwd.getText().toString();
                        dlg.dismiss();
                        NLog.d(logTag, "FragDvrDetail.DvrDetailCallback > btnAlarmCb > AlarmList Call = %s", mDVRInfo);
                        Intent intent = new Intent(DvrDetail.this, AlarmList.class);
                        intent.putExtra("DvrInfo", mDVRInfo);
                        startActivity(intent);
                    }
                };
                View.OnClickListener mNoClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                };
                dlg.findViewById(R.id.btnConnect).setOnClickListener(mYesClickListener);
                dlg.findViewById(R.id.btnCancel).setOnClickListener(mNoClickListener);
                dlg.show();
                etuserpwd.requestFocus();
            }
        }
    };


    /**
     * Shows an error dialog; confirming it closes the whole app.
     */
    private void showExitDialog(int nErrMessageId) {

        // No listener is given for the negative button, so declining leaves the activity running.
        DialogUtils.DialogYesNo(this, R.string.end, nErrMessageId
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Finishes every activity in this task first, and then ends the process
                        // with status 0.
                        ActivityCompat.finishAffinity(mActivity);
                        System.runFinalizersOnExit(true);
                        System.exit(0);

                    }
                }
                , null);

    }

    @Override
    protected void closeFragment() {
        // The fragment is removed and the back stack popped only when one exists, but the field is
        // cleared either way, so the next getFragment(1) builds a fresh one.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(fragment).commit();
            fragmentManager.popBackStack();
        }
        fragment = null;
        NLog.d("DvrDetail", "closeFragment FragDvrDetail called..");
    }

    @Override
    protected Fragment getFragment(int index) {
        // Only index 1 builds a new fragment, giving it DvrInfo as the "DvrInfo" argument and the
        // detail callback; any other index returns the current field, which may be null.
        if (index == 1) {
            fragment = new FragDvrDetail();
            NLog.d(logTag, "getFragment > FragDvrDetail > dvrInfo : %s", mDVRInfo);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DvrInfo", mDVRInfo);
            fragment.setArguments(bundle);
            fragment.setCallback(mDVRDetailCallback);
        }
        return fragment;
    }

    @Override
    protected void initActivity() {
        NLog.d(logTag, "--> DvrDetail initActivity : %s", mDVRInfo.DvrType);
        // Title bar with only its first button enabled, and mClickListener handles that button.
        setTitleBar(R.string.dvrdetail_title, 1, 0, 0, 0, mClickListener);

        // The same lookup with fallback as in the click handlers, so a stored previous-Adndx type
        // is renamed as soon as the screen is built.
        MDSILib.MDSIModelID modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
        if (modelId == null) {
            NLog.d(logTag, "  --> DvrDetail is null");
            if (mDVRInfo.DvrType.equals(getResources().getString(R.string.adndx_previous))) {
                mDVRInfo.DvrType = getResources().getString(R.string.adndx);
                modelId = Utils.getMDSIDvrModel(DvrDetail.this, mDVRInfo.DvrType);
            }
        }

        // Three soft buttons only when the model supports setup and is not NETSAFE; otherwise 0 is
        // passed for the third image and only live and search are given.
        if (modelId.getSetup()) {
            if (modelId == MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE) {
                setSoftBar(R.drawable.softbar_live_nor, R.drawable.softbar_search_nor, 0, mSoftClickListener);
            } else {
                setSoftBar(R.drawable.softbar_live_nor, R.drawable.softbar_search_nor, R.drawable.softbar_setup_nor, mSoftClickListener);
            }
        } else {
            setSoftBar(R.drawable.softbar_live_nor, R.drawable.softbar_search_nor, 0, mSoftClickListener);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 정상 종료 플래그 설정
        Properties.setAppNormalFinish(true);

        mActivity = this;   //Activity 참조

        // No return follows the dialog, so the intent is still read and super.onCreate still runs
        // while the exit prompt is shown.
        if (!NNetworkUtils.isAvailableNetwork(this)) {
            NLog.e(logTag, "DvrDetail onCreate is not available Network (Wifi, 3/4G) !!");
            showExitDialog(R.string.network_connectopenfail);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Copied from the intent extra, and pKey is kept so that onResume can reload the same
            // record.
            mDVRInfo = (DvrInfo) intent.getSerializableExtra("DvrInfo");
            mDVRPrimaryKey = mDVRInfo.pKey;
            NLog.d(logTag, "DvrDetail onCreate > getIntent > dvrInfo : %s, dvrPrimarykey = %s", mDVRInfo, mDVRPrimaryKey);

            // P2P records get a new MDSILib instance, initialised with the core count and then
            // with DvrIp as the P2P target, before the screen is built.
            if (mDVRInfo.DvrType.equals(getResources().getString(R.string.P2P))) {
                Log.e(logTag, "----> P2P Connect Init = " + mDVRInfo.DvrIp);
                MDSILib SDK = MDSILib.getNewInstance();
                SDK.nInitMDSILib(MDSILib.getNumOfCores());
                SDK.nP2PInit(mDVRInfo.DvrIp);
            }
        } else {
            NLog.e(logTag, "DvrDetail onCreate > getIntent is null !");
        }

        // Called last, so that mDVRInfo and the P2P setup are ready before the base class builds
        // the screen; initActivity and getFragment both read mDVRInfo.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the activity, and the key is still passed to super, whose result
                // is returned.
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NLog.e(logTag, "DvrDetail onResume");

        DBManager dbManager;
        dbManager = DBManager.getInstance(this);
        // The intent copy is dropped, so a password typed in a popup or an Adndx rename is kept
        // only if the stored record holds it.
        mDVRInfo = null;
        // Reloaded on every resume, so edits made in screens launched from here show up when the
        // user returns.
        mDVRInfo = dbManager.getDvrInfo(mDVRPrimaryKey);

        Properties.setAppNormalFinish(true);

    }
}
