/*
 * Shows the stored DVRs as a list of rows, each with a name and an IP, and lets the user either
 * pick one or, in delete mode, check rows and delete them. setupListView rebuilds the adapter and
 * reloads the records on every resume and after each deletion. Row positions index both items and
 * dvrInfos in the same order. A click either marks the row's check or reports the picked DVR to
 * the host callback, which must be set through setCallback first. Checked positions are saved on
 * pause and restored on resume while delete mode is on.
 */
package com.renrarel.advrvue.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrarel.advrvue.R;
import com.renrarel.advrvue.SharedPreferenceData;
import com.renrarel.common.ContentListInfo;
import com.renrarel.common.DBManager;
import com.renrarel.common.DvrInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.custom.CustomCheckBoxListAdapter;

import java.util.ArrayList;

public class  FragDvrList extends Fragment{
    private static final String TAG = "FragDvrList";
    private View rootView;
    private ListView listView;
    private CustomCheckBoxListAdapter adapter = null;
    private ArrayList<Object> items = null;
    /**
     * Checked row positions captured in onPause so onResume can restore them after the rebuild.
     */
    private ArrayList<Integer> checkedList = null;
    /**
     * Parallel to items: the record at index i backs list row i.
     */
    private ArrayList<DvrInfo> dvrInfos = null;
    private DBManager dbManager = null;
    private int index = 0;
    private boolean deleteMode = false;

    private DvrListCallback callback;

    /**
     * selectCb receives the clicked position and its record; deleteCb fires after deletion and the
     * list rebuild.
     */
    public interface DvrListCallback {
        void selectCb(int position, DvrInfo dvrInfo);
        void deleteCb();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In delete mode a click marks the row through the adapter instead of selecting a DVR.
            if(deleteMode) {
                adapter.setChecked(position);
                adapter.notifyDataSetChanged();
            } else {
                NLog.d(TAG, "FragDVRList mItemClickListener selectCb position = %d", position);
                callback.selectCb(position, dvrInfos.get(position));
            }
        }
    };

    /**
     * Starts from a fresh items list and adapter, so old rows and checks are dropped. It needs
     * listView bound in onActivityCreated, which runs before onResume.
     */
    private void setupListView() {
        adapter = null;
        listView.removeAllViewsInLayout();
        items   = new ArrayList<Object>();
        adapter = new CustomCheckBoxListAdapter(getActivity(), R.layout.common_list_view_row, items);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        loadDvrInfos();
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(itemClickListener);
    }

    private void bindListView() {
        listView = (ListView)rootView.findViewById(R.id.CommonList);
    }

    private void loadDvrInfos() {

        ContentListInfo contentListInfo;
        dbManager  = DBManager.getInstance(getActivity());

        // A value of 0 loads all DVRs; any other value loads the legacy ones.
        if(SharedPreferenceData.m_menu_select == 0)
            dvrInfos = dbManager.getAllDvrs();
        else
            dvrInfos = dbManager.getLegacyDvrs();

        for(DvrInfo dvrInfo : dvrInfos ) {

            contentListInfo = new ContentListInfo();
            NLog.d(TAG, "FragDvrList setListView dvrinfo.DvrName = %s, dvrinfo : %s", dvrInfo.DvrName, dvrInfo);
            contentListInfo.setCheckBox(false);
            contentListInfo.setItem1(dvrInfo.DvrName);
            contentListInfo.setItem2(dvrInfo.DvrIp);

            items.add(contentListInfo);
        }
    }

    public void deleteCheckContent() {
        // Checked positions map through dvrInfos to primary keys, so this must run before
        // setupListView replaces dvrInfos; checked {0, 2} deletes the first and third records.
        for(int i : adapter.getCheckedList()) {
            DvrInfo dvr = dvrInfos.get(i);
            dbManager.deleteDvrInfo(dvr.pKey);
        }

        setupListView();

        callback.deleteCb();
    }

    public int getCheckCount() {
        return adapter.getCheckedList().size();
    }

    public View getEnableView() {
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            index = args.getInt("index", 0);
            NLog.d(TAG, "FragDvrList onCreate > getArguments > mIdx = %d", index);
        }
        else {
            NLog.e(TAG, "FragDvrList > onCreate > getArguments is null !");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commonlist, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept here because onResume builds a new adapter with no checks.
        checkedList = adapter.getCheckedList();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupListView();
        // setDeleteMode clears every check, so the saved list is restored after it.
        if(deleteMode) {
            setDeleteMode(deleteMode);
            if(adapter != null) adapter.setCheckedList(checkedList);
        }
    }

    public void setCallback(DvrListCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows or hides the row checkboxes and unchecks all rows whichever mode is set.
     */
    public void setDeleteMode(boolean mode) {
        deleteMode = mode;
        adapter.setVisibleCheckBox(mode);
        adapter.notifyDataSetChanged();
        adapter.setAllChecked(false);
    }
}
