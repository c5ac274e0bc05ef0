/*
 * Shows one DVR's details and lets the user choose main or sub stream and IP or P2P addressing,
 * keeping only the controls the model supports. onCreate reads the DvrInfo argument, and
 * setupViews, run from onActivityCreated once the view exists, takes the model's capabilities from
 * Utils and hides unsupported sections. The radio listener keeps streamType and addressType
 * matched to the selection, and the host reads them back as 0 or 1 through getSelectStream and
 * getSelectP2P. The alarm and notification buttons forward to a DvrDetailCallback the host sets.
 */
package com.renrarel.advrvue.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;

public class FragDvrDetail extends Fragment {
    private static final String TAG = "FragDvrDetail";
    private View rootView = null;
    private DvrInfo dvrInfo = null;

	/**
	 * Hooks for the alarm-control and notification-setup buttons; setCallback must be called
	 * before either button is tapped, since clickListener calls it directly.
	 */
	public interface DvrDetailCallback {
		public void btnAlarmCb();
		public void btnNotificationCb();
	}

    /**
     * getSelectP2P returns these values: 0 for IP, 1 for P2P.
     */
    private enum AddressType {
        IPADDRESS(0),
        P2PADDRESS(1);
        private final int value;
        private AddressType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
    /**
     * getSelectStream returns these values: 0 for main, 1 for sub.
     */
    private enum StreamType {
        MAINSTREAM(0),
        SUBSTREAM(1);
        private final int value;
        private StreamType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Defaults that setupViews may override from the model's capabilities and from which address
     * fields are filled.
     */
    StreamType streamType = StreamType.MAINSTREAM;
    AddressType addressType = AddressType.IPADDRESS;

    private RadioGroup streamGroup;
    private RadioButton mainStreamButton;
    private RadioButton subStreamButton;
    private RadioGroup p2pGroup;
    private RadioButton addressButton;
    private RadioButton p2pButton;

    private DvrDetailCallback callback;
    public void setCallback(DvrDetailCallback callback) {
        this.callback = callback;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnalarmcontrol:
                    callback.btnAlarmCb();
                    break;
                case R.id.btnnotisetup:
                    callback.btnNotificationCb();
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Changes only the field for the group that fired; picking the current value again or an
	 * unknown id returns with nothing changed.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group == streamGroup) {
                if (checkedId == R.id.rbMain) {
                    if (streamType == StreamType.MAINSTREAM)
                        return;
                    streamType = StreamType.MAINSTREAM;
                } else if (checkedId == R.id.rbSub) {
                    if (streamType == StreamType.SUBSTREAM)
                        return;
                    streamType = StreamType.SUBSTREAM;
                } else {
                    return;
                }
            }
            else if (group == p2pGroup) {
                if (checkedId == R.id.rbAddr) {
                    if (addressType == AddressType.IPADDRESS)
                        return;
                    addressType = AddressType.IPADDRESS;
                } else if (checkedId == R.id.rbP2P) {
                    if (addressType == AddressType.P2PADDRESS)
                        return;
                    addressType = AddressType.P2PADDRESS;
                } else {
                    return;
                }
            }
		}

	};

	private void setupViews() {
		// Every section below is kept or hidden by this model's capability flags.
		MDSILib.MDSIModelID ModelID = Utils.getMDSIDvrModel(getActivity(), dvrInfo.DvrType);
        NLog.d(TAG, "--> setInit MDSIModelID getModel = %s", ModelID);

        // Decides whether the type row shows the raw DvrType string or is hidden entirely.
        if (Properties.TargetSite.getDVRTypeUse())
        {
            TextView textView = (TextView) rootView.findViewById(R.id.txdvrtype);
            textView.setText(dvrInfo.DvrType);
        }
        else
        {
            View view = rootView.findViewById(R.id.rldvrtype);
            view.setVisibility(View.GONE);
        }

        if (ModelID.getSubStream()) {
            streamGroup = (RadioGroup) rootView.findViewById(R.id.rg_selectstream);
            mainStreamButton = (RadioButton) rootView.findViewById(R.id.rbMain);
            subStreamButton = (RadioButton) rootView.findViewById(R.id.rbSub);
            streamGroup.setOnCheckedChangeListener(checkedChangeListener);
            // Sub-stream models default to SUBSTREAM; the listener changes it only on a later
            // selection.
            streamType = StreamType.SUBSTREAM;
        } else {
            View view = rootView.findViewById(R.id.llselectradio);
            view.setVisibility(View.GONE);
        }

        if (ModelID.getP2PService()) {
            p2pGroup = (RadioGroup) rootView.findViewById(R.id.rg_selectp2p);
            addressButton = (RadioButton) rootView.findViewById(R.id.rbAddr);
            p2pButton = (RadioButton) rootView.findViewById(R.id.rbP2P);
            p2pGroup.setOnCheckedChangeListener(checkedChangeListener);

            // No P2P contents hides the choice and forces IP; with contents but an empty IP, port
            // or id the choice is hidden and P2P forced (e.g. DvrIp "" gives P2PADDRESS);
            // otherwise both options stay.
            if ("".equals(dvrInfo.p2pContents)) {
                View view = rootView.findViewById(R.id.llselectp2p);
                view.setVisibility(View.GONE);
                addressType = AddressType.IPADDRESS;
            }
            else
            {
                if (("".equals(dvrInfo.DvrIp)) || ("".equals(dvrInfo.DvrPort)) || ("".equals(dvrInfo.DvrId))) {
                    View view = rootView.findViewById(R.id.llselectp2p);
                    view.setVisibility(View.GONE);
                    addressType = AddressType.P2PADDRESS;
                }
            }
        }
        else {
            View view = rootView.findViewById(R.id.llselectp2p);
            view.setVisibility(View.GONE);
        }

        if (ModelID.getAlarmControl()) {
            View view = rootView.findViewById(R.id.btnalarmcontrol);
            view.setOnClickListener(clickListener);
        }
        else {
            // Unsupported features are hidden through their container layout, not the button.
            View view = rootView.findViewById(R.id.llalarm);
            view.setVisibility(View.GONE);
        }

        if (ModelID.getNotificationService()) {
            View view = rootView.findViewById(R.id.btnnotisetup);
            view.setOnClickListener(clickListener);
        }
        else {
            View view = rootView.findViewById(R.id.llnotisetup);
            view.setVisibility(View.GONE);
        }

        TextView textView = (TextView) rootView.findViewById(R.id.txdvrname);
        textView.setText(dvrInfo.DvrName);
        textView = (TextView) rootView.findViewById(R.id.txdvrip);
        textView.setText(dvrInfo.DvrIp);

        // Wires the alarm button again whatever getAlarmControl says; when unsupported its
        // container is already hidden.
        View btnAlarmControl = rootView.findViewById(R.id.btnalarmcontrol);
        btnAlarmControl.setOnClickListener(clickListener);
	}

    public int getSelectP2P() {
        return addressType.getValue();
    }

    public int getSelectStream() {
        return streamType.getValue();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NLog.d(TAG, "FragDvrDetail onActivityCreated > setInit call");
        // Runs here because it needs rootView from onCreateView and dvrInfo from onCreate.
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // setupViews reads dvrInfo, so the argument must be stored under the key "DvrInfo".
            dvrInfo = (DvrInfo) bundle.getSerializable("DvrInfo");
            NLog.d(TAG, "FragDvrDetail onCreate > getArguments > dvrInfo : %s, dvrInfo.pKey = %s", dvrInfo, dvrInfo.pKey);
        }
        else {
            NLog.e(TAG, "FragDvrDetail > onCreate > getArguments is null !");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		NLog.e(TAG, "FragDvrDetail onCreateView");
		rootView = inflater.inflate(R.layout.dvrdetail, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
        // Requests a garbage collection on every pause.
        System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		NLog.d(TAG, "FragDvrDetail onResume");
	}
}
