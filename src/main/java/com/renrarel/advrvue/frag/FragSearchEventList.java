/*
 * Shows a paged list of recorded events for one date taken from the fragment's arguments, using
 * the shared MDSILib instance. When the fragment resumes, it registers mResponseHandler with the
 * library and, if no list has arrived yet, rebuilds the list and starts EventListTask for the
 * first page; clicking the footer starts the task again for the next page. The task sends its
 * request on a pool thread and polls a flag that the response handler sets on the main thread. On
 * success it reads the library's event list and adds rows only for entries past currentEventCount.
 * Tapping a row posts the matching EventListInfo to the registered callback.
 */
package com.renrarel.advrvue.frag;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrarel.advrvue.DVRVueMain;
import com.renrarel.advrvue.IDVRVueApplication;
import com.renrarel.advrvue.MDSILib;
import com.renrarel.advrvue.R;
import com.renrarel.advrvue.dvrlist.DvrDetail;
import com.renrarel.common.AsyncTaskCancelTimerTask;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.DialogUtils;
import com.renrarel.common.EventListInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.NNetworkUtils;
import com.renrarel.common.Properties;
import com.renrarel.common.Utils;
import com.renrarel.common.custom.CustomFrontImageListAdapter;

import java.util.ArrayList;

public class FragSearchEventList extends Fragment{
    private static final String TAG = "FragSearchEventList";

    /**
     * Receives the tapped event; setCallback must be called before any row is tapped, because
     * mItemClickHandler calls it directly.
     */
    public interface EventListCallback {
        public void playCb(EventListInfo mInfo);
    };

    private EventListCallback callback;
    public void setCallback(EventListCallback callback){
        this.callback = callback;
    }


    private boolean isLoading = false;
    private int pendingCount;

    /**
     * These stay -1 when the matching argument is missing and are passed unchanged to every
     * nEventReqList call.
     */
    private int searchYear;
    private int searchMonth;
    private int searchDay;

    private String searchType;
    /**
     * Set to -1 in initViews, which in two's complement has every bit set, and sent with each
     * request.
     */
    private int channelMask;
    private int eventMask;
    private int retryCount;

    private MDSILib mMDSILib = null;
    private View rootView;
    private ListView listView = null;
    private CustomFrontImageListAdapter listAdapter = null;
    private ArrayList<Object> listItems = null;
    private ArrayList<EventListInfo> mEventList = null;
    /**
     * Number of mEventList entries already turned into rows. appendItems starts from this index,
     * so repeated calls add only new entries. For example, after a first page of 20 it is 20, and
     * a 40-entry list then adds indices 20 to 39.
     */
    private int currentEventCount = 0;
    private ProgressDialog progressDialog = null;
    private View footerView;
    private int mLastPosition;

    /**
     * Passed as the count to each first-page request and to each continue request.
     */
    private final int pageSize = 20;
    /**
     * Volatile because mResponseHandler writes it on the main thread while EventListTask reads it
     * in its background poll loop.
     */
    private volatile boolean eventListReceived = false;

    public FragSearchEventList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.commonlist, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            searchYear = args.getInt("selYear",-1);
            searchMonth = args.getInt("selMonth", -1);
            searchDay = args.getInt("selDay", -1);
            // Used by onDestroy to look up the model; defaults to an empty string.
            searchType = args.getString("type", "");

            NLog.d(TAG, "FragSearchEventList onCreate > getArguments > selYear : %d,  selMonth : %d, selDay : %d", searchYear, searchMonth, searchDay);
        } else {
            NLog.e(TAG, "FragSearchEventList > onCreate > getArguments is null !");
        }

        if(mMDSILib == null) {
            mMDSILib = MDSILib.getInstance();

            NLog.d(TAG, "MDSILib.getInstance() called");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mMDSILib != null) {
            mMDSILib.setReadyFragment(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When Properties.normalFinish is false, no handler is registered and no load starts.
        if(Properties.normalFinish) {
            if(mMDSILib != null) {
                mMDSILib.setResponseHandler(mResponseHandler);
                mMDSILib.setReadyFragment(true);
            }
            // The flag stays true after a successful load, so resuming keeps the current rows. A
            // load cut short leaves it false and restarts from the first page.
            if(!eventListReceived)
                resetListView();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // For the NETSAFE model only, another first-page request with the same parameters is sent.
        // Nothing waits for its reply.
        if(Utils.getMDSIDvrModel(getActivity().getApplicationContext(), searchType) == MDSILib.MDSIModelID.MDSI_MODELID_NETSAFE) {
            if(mMDSILib != null) {
                mMDSILib.nEventReqList(searchYear,searchMonth,searchDay,0,0,0,channelMask,eventMask,pageSize);
            }
        }
    }

    private void initViews(){
        channelMask = -1;
        eventMask = MDSILib.SearchEventType.All.getMask();
        NLog.d(TAG, "channelMask = %d,  eventMask = %d", channelMask, eventMask);

        // Inflated once with no parent and reused by every reset; its click asks for the next
        // page.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.common_list_view_footer, null);
        footerView.setOnClickListener(mFooterClickListener);

        listView = (ListView)rootView.findViewById(R.id.CommonList);
    }

    private View.OnClickListener mFooterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NLog.d(TAG, "FragSearchEventList> mFooterClickListener > GetDataAsyncTask");
            // Cleared before the task starts, so the poll waits for a new GetEventList message
            // rather than the earlier page's.
            eventListReceived = false;
            EventListTask dataAsyncTask = new EventListTask();
            // The poll loop ends without a reply only if the task is cancelled, so the task is
            // handed to AsyncTaskCancelTimerTask with 60000 and 1000 before it runs.
            new AsyncTaskCancelTimerTask(dataAsyncTask,60000, 1000, true).start();
            // The argument true selects nEventListContinue instead of a new request.
            dataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    };


    /**
     * The parameter picks the request: false means a new search for the date starting at 0,0,0,
     * and true means the next page. The result is true only if a reply arrived and the task was
     * not cancelled.
     */
    private class EventListTask extends AsyncTask<Boolean, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            if(mMDSILib != null) {
                if(!booleans[0])
                    mMDSILib.nEventReqList(searchYear,searchMonth,searchDay,0,0,0,channelMask,eventMask,pageSize);
                else
                    mMDSILib.nEventListContinue(pageSize, true);
            }
            // Polls every 100 ms; the loop ends only when mResponseHandler sets eventListReceived on a
            // GetEventList message or the task is cancelled.
            while(!eventListReceived){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(this.isCancelled()) {
                    break;
                }
            }

            boolean result = eventListReceived;

            // A cancelled task reports false even if the flag was set at the last moment.
            if(this.isCancelled()) {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgress();
            if(result && mMDSILib!=null){
                // The list is taken from the library on each success. appendItems reads from index
                // currentEventCount on, so rows appear for a new page only if that list still
                // holds the earlier entries before it.
                mEventList = mMDSILib.getEventList();
                appendItems();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {

            // No rows are added on cancellation; only the dialog is closed.
            NLog.e(TAG, "GetDataAsyncTask onCancelled !!");

            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // A dialog still shown by a task started before a pause is closed, not lost.
            dismissProgress();
            // Shown as not cancelable, so the back key cannot close it; only dismissProgress does.
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.waiting), getString(R.string.progress_dataloadingwait), false, false);
            progressDialog.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row position is used as an index into mEventList, since rows are added in list
            // order from index 0 after each reset. Code 0 is the only case the handler acts on.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = mEventList.get(position);
            mItemClickHandler.sendMessage(msg);
        }

    };

    private Handler mItemClickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    EventListInfo mInfo = (EventListInfo)msg.obj;
                    callback.playCb(mInfo);
                    break;
            }
        }

    };

    /**
     * Starts a fresh search by dropping the library's list, the fragment's list, the adapter rows
     * and the count, then running the task for the first page.
     */
    private void resetListView() {
        if(mMDSILib != null) {
            mMDSILib.clearEventList();
        }

        listView.removeAllViewsInLayout();
        // The footer is added before setupAdapter calls setAdapter, because older ListView
        // versions accept footers only before an adapter is set. A footer left from an earlier
        // load is removed first, so there is only ever one.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        setupAdapter();
        if(mEventList != null) {
            mEventList.clear();
            mEventList = null;
        }
        // Reset so that appendItems begins with the first entry of the new list.
        currentEventCount = 0;

        NLog.d(TAG, "FragSearchEventList> resetListView > GetDataAsyncTask");
        eventListReceived = false;
        EventListTask dataAsyncTask = new EventListTask();
        new AsyncTaskCancelTimerTask(dataAsyncTask,60000, 1000, true).start();
        // false requests the first page with nEventReqList.
        dataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }

    private void setupAdapter() {
        listAdapter = null;
        // A new backing list per reset, so rows from the earlier search are discarded with the old
        // adapter.
        listItems = new ArrayList<Object>();

        listAdapter = new CustomFrontImageListAdapter(getActivity(), R.layout.common_list_view_row, listItems);

        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(mItemClickListener);

    }

    private void dismissProgress(){
        // Nulling the dialog makes later calls no-ops; this runs from onPreExecute, onPostExecute,
        // onCancelled and the disconnect branch.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private Handler mResponseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only the flag is set here; the data itself is read with getEventList in
            // onPostExecute.
            if(msg.what == MDSILib.Handler_Type.GetEventList.getIndex()){
                eventListReceived = true;
            }
            else if(msg.what == MDSILib.Handler_Type.PlaybackDisconnected.getIndex())
            {
                dismissProgress();

                DialogInterface.OnClickListener onDlgClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(!NNetworkUtils.isAvailableNetwork(((IDVRVueApplication)getActivity().getApplicationContext()).getApplicationContext())) {
                            NLog.e(TAG, "SearchPlayer PlaybackDisconnected  is not available Network (Wifi, 3/4G) !!");
                            Utils.clearTopActivity(getActivity(), DVRVueMain.class);
                        }
                        else
                            Utils.clearTopActivity(getActivity(), DvrDetail.class);
                    }
                };

                DialogUtils.DialogOK(getActivity(), R.string.progress_disconnectedfinish, onDlgClickListener);
            }
        }
    };

    private void appendItems(){
        // An empty or null list returns early, leaving the footer and adapter unchanged.
        if(mEventList == null || mEventList.size() == 0)
            return;
        for(int iCnt = currentEventCount; iCnt < mEventList.size(); iCnt++ ){

            EventListInfo eventinfo = mEventList.get(iCnt);
            ContentListInfo clNow = new ContentListInfo();
            // Elements 3 to 5 of date are each printed as two digits; for example, the values 9, 5
            // and 3 give "09:05:03".
            String sTime = String.format("%02d:%02d:%02d", (int)eventinfo.date[3],(int)eventinfo.date[4],(int)eventinfo.date[5]);
            // The channelMask value is shown as it is, after the channel label.
            String sName = getString(R.string.channel) + " " + eventinfo.channelMask;
            NLog.d(TAG, "sTime : %s,  sName : %s, eventinfo.channelMask : %d", sTime, sName, eventinfo.channelMask);
            int sIcon = 0;
            // Every type is checked, so if several masks equal the event type, the last one in
            // enum order wins.
            for(MDSILib.SearchEventType mType : MDSILib.SearchEventType.values()) {
                if(eventinfo.type == mType.getMask()) {
                    sIcon = mType.getIcon();
                }
            }

            // A type with no match keeps the value 0 and gets the Panic icon.
            if(sIcon == 0)
                sIcon = MDSILib.SearchEventType.Panic.getIcon();

            clNow.setItem1(sTime);
            clNow.setItem2(sName);
            clNow.setItem7(sIcon);
            listItems.add(clNow);
            currentEventCount++;
        }
        // The footer is removed only when the newest entry's hasNext is false, which stops any
        // further page requests; otherwise it stays.
        if(!mEventList.get(mEventList.size()-1).hasNext) {
            listView.removeFooterView(footerView);
        }

        // The adapter is notified once, after all new rows are added.
        listAdapter.notifyDataSetChanged();
    }

}
