/*
 * Bridges Java to the native MDSIa library. The native methods open and close a site connection
 * with its live, search and setup sessions, and issue playback, PTZ, relay, audio and push
 * requests; the public void methods are called back from native code with the results. Most
 * callbacks work on the shared static instance, return early when it is null or readyFragment is
 * false, and otherwise turn their arguments into an android.os.Message sent to responseHandler
 * with msg.what taken from Handler_Type. Replies in several parts (channels, event days, event
 * lists, relays) are collected one entry per call and reported once the expected count arrives;
 * callers then read them through the getters and empty them with the clear methods. A caller
 * obtains the instance, sets the response handler, then calls setReadyFragment(true) before
 * issuing requests, because callbacks that arrive earlier are dropped.
 */
package com.renrarel.advrvue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.renrarel.common.AlarmInfo;
import com.renrarel.common.ChannelList;
import com.renrarel.common.EventListInfo;
import com.renrarel.common.ImageFrameInfo;
import com.renrarel.common.NLog;
import com.renrarel.common.NNetworkUtils;
import com.renrarel.common.Properties;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Native callbacks arrive as instance methods, yet nearly all of them read and write fields
 * through the static instance rather than this, so the fields that matter are those of whichever
 * object instance currently points to.
 */
public class MDSILib
{
	// App Context
	private static Context appContext = null;

	private static final String TAG = "MDSILib";

	/**
	 * Shared singleton used by every static helper and callback. getNewInstance replaces it, and
	 * live_deleteInstance and search_deleteInstance set it to null; callbacks return without
	 * effect while it is null. The static delete methods and setCallbackRegister dereference it
	 * without a check, so they need a live instance.
	 */
	private static volatile MDSILib instance = null;
	
	/**
	 * Held while time, resize and audio messages are built and sent, so callbacks that post those
	 * message kinds do so one at a time.
	 */
	private Object lock = new Object();

	private static final int STATUS_UNKNOWN = 0;
	private static final int STATUS_OFF = 0;
	private static final int STATUS_ON = 1;
	
	/**
	 * networkMessage sets and clears these flags from native session events. getNewInstance logs
	 * them, and the two delete methods call nUnInitMDSILib only while status_Site_ConnectedMDSI is
	 * true.
	 */
	public static boolean status_Site_ConnectedMDSI = false;
	public static boolean status_Live_ConnectedMDSI = false;
	public static boolean status_Setup_ConnectedMDSI = false;
	public static boolean status_Search_ConnectedMDSI = false;
	
	private static final int MODE_NONE = 0;
	private static final int MODE_ONE = 1;
	private static final int MODE_TWO = 2;
	private static final int MODE_THREE = 3;

	private final int maxChannels = 32;

	/**
	 * Receives every Message the callbacks send. Once readyFragment is true, callbacks dereference
	 * it without a null check, so setResponseHandler must run before setReadyFragment(true).
	 */
	private Handler responseHandler = null;

	// set when the fragment's response handler may receive callback messages
	private boolean readyFragment = false;

	/**
	 * Starts at 16000. audioDecodedDataUpdate overwrites it with the latest samplingRate, on the
	 * object the callback arrives on.
	 */
	public int mSampleSize = 16000;

	/**
	 * Replaced on each siteInfo callback. channelInfo reads its channelCount to detect the last
	 * channel, so siteInfo must arrive, with readyFragment true, before any channelInfo.
	 */
	private SiteInfo siteInfo = null;

	/**
	 * Grows by one ChannelList per channelInfo call, including calls with out-of-range indexes;
	 * getChannel hands out this same list.
	 */
	private ArrayList<ChannelList> channelList = new ArrayList<>();

	/**
	 * Event days that playbackEventCalendar packs as year * 10000 + month * 100 + day.
	 */
	private ArrayList<Integer> eventDayList = new ArrayList<>();

	/**
	 * Shared by playbackEventList and pushEventListReceived. Both append to it and use
	 * eventReceivedCount as the offset for their completion check; clearEventList empties it.
	 */
	private ArrayList<EventListInfo> eventList = new ArrayList<>();

	// number of event list entries already reported to the handler
	private int eventReceivedCount = 0;

	/**
	 * Relay entries that setRelayList collects until their count equals nTotal.
	 */
	private ArrayList<AlarmInfo> alarmList = new ArrayList<>();

	/**
	 * Loads libMDSIa when the class is initialized, before any native method can be called. If the
	 * library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("MDSIa");
	}
	
	/**
	 * getNewInstance() passes it the core count when it creates an instance;
	 * getNewInstance(Context) and getInstance do not call it.
	 */
	public native boolean nInitMDSILib(final int nCpuNum);
	
	public native boolean nUnInitMDSILib();

	public native boolean nConnectSite(int nType, String strAddr, int nPort, String strId, String strPassword, int nConnTimeOut, int nWaitTimeout);

    public native boolean nConnectSite2(int index, String server, int port, String id, byte[] pw, int timeout, int socketTimeout);

	public native byte[] nSendencryptionPW(String strPW , int nType);

	public native boolean nDisconnectSite();

	public native boolean nck_callback_register();

	public native boolean nOpenLive(int streamType);

	public native boolean nCloseLive();

	public native boolean nOpenSetup();

	public native boolean nCloseSetup();

	public native boolean nSetupClick(int nX, int nY);

	public native boolean nOpenSearch();

	public native boolean nCloseSearch();

	/**
	 * Takes the command value of a SearchPlayCommand, as getNewInstance does with
	 * PAUSEPLAYBACK.getCommand().
	 */
	public native boolean nSearchCommand(int nCommand);

	public native boolean nSearchReqStatusMin(int nChannelMask, int nYear, int nMonth);

	public native boolean nSearchReqStatusDay(int nYear, int nMonth);

	public native boolean nSearchSetTime(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond);

	public native boolean nEventReqStatusDay();

	public native boolean nEventReqList(int nEventTypeMask, int nStartYear, int nStartMonth, int nStartDay, int nEndYear, int nEndMonth, int nEndDay, int nChannelMask,
			int nPage);

	public native boolean nEventListContinue(int nRequestType, boolean bPrev);

	public native boolean nP2PInit(String OSDImageFilePath);

	public native boolean nP2PConnect(String Server, String Code);
	
	public native boolean nSequenceimageSet(Bitmap setup);

	public native boolean nSequenceimageDraw(int type);
			
	public native boolean nPTZCommand(int nChannel, int nCommand);

	public native boolean nPresetCommand(int nPreset, int nAction);
			
	public native boolean nRelayControl(int nNum, boolean bOn);

	public native boolean nSetChannelMask(int nMode, int nPage, int nMaxChannels, int[] nChannels);

	public native boolean nSetSearchChannelMask(int nMode, int nPage, int nMaxChannels, int[] nChannels);

	public native boolean nStartDecoding();

	public native boolean nStopDecoding();

	public native boolean nSetAudioChannelMask(int nChannel, int nGain);

	public native boolean nDrawVideo(int nSurface);

	public native boolean nPushSetDevice(String DeviceID, int OnMask, String Identifier);

	public native boolean nPushQueryStatus(String Identifier);

	public native boolean nPushQueryEventList(String Identifier);
	
	/**
	 * Creates the instance lazily and returns an existing one unchanged. nInitMDSILib is not
	 * called here, so native initialization is not part of this path.
	 */
	public static MDSILib getInstance()
	{
		if (instance == null)
		{
			synchronized (MDSILib.class)
			{
				NLog.e(TAG, "MdsiLib getInstance is null");
				instance = new MDSILib();
			}
		}
		return instance;
	}

	/**
	 * Creates the instance lazily like getInstance(), but replaces appContext with context on
	 * every call, even when the instance already exists.
	 */
	public static MDSILib getInstance(Context context)
	{
		if (instance == null) {
			synchronized (MDSILib.class)
			{
				NLog.e(TAG, "MdsiLib getInstance is null");
				instance = new MDSILib();
			}
		}
		appContext = context;
		return instance;
	}

	/**
	 * Returns the current instance or null and never creates one.
	 */
	public static MDSILib getMDSIInstance() {
		if (instance == null)
			return null;
		else
			return instance;
	}
	
	/**
	 * On any existing instance, closes the live session, pauses and closes search, and closes
	 * setup. It then creates a new instance and initializes the native library with the core
	 * count. The site connection itself is not closed here, and the status flags keep their values
	 * until networkMessage changes them.
	 */
	public static MDSILib getNewInstance()
	{
		if (instance != null)	// 다른 인스턴스가 연결 되어 있을 경우...
		{
			// 연결 상태 출력
			NLog.e(TAG, "MdsiLib getNewInstance networkStatus ==> status_Live_ConnectedMDSI= %b,  status_Search_ConnectedMDSI = %b, status_Setup_ConnectedMDSI = %b, status_Site_ConnectedMDSI = %b",
					status_Live_ConnectedMDSI, status_Search_ConnectedMDSI,
					status_Setup_ConnectedMDSI, status_Site_ConnectedMDSI);
			
			// Live 세션 종료 ---------------------------------------------
			instance.nCloseLive();
			NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseLive is call ================ !!");

			// Search 세션 종료 -------------------------------------------
			instance.nSearchCommand(SearchPlayCommand.PAUSEPLAYBACK.getCommand());
			instance.nCloseSearch();
			NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseSearch is call ================ !!");
			 
			// Setup 세션 종료---------------------------------------------
			instance.nCloseSetup();
			NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseSetup is call ================ !!");

			// Until the new object is assigned below, callbacks see a null instance and return
			// without effect.
			instance = null;
		}
		
		synchronized (MDSILib.class)
		{
			instance = new MDSILib();
			instance.nInitMDSILib(getNumOfCores());
		}
		
		return instance;
	}
	
	/**
	 * Differs from getNewInstance() in two ways. When an instance exists and no network is
	 * available, it returns null and leaves the old instance and its sessions untouched. The new
	 * instance is created without calling nInitMDSILib. Callers must handle a null result.
	 */
	public static MDSILib getNewInstance(Context context)
	{
		if (instance != null)	// 다른 인스턴스가 연결 되어 있을 경우...
		{
			if(NNetworkUtils.isAvailableNetwork(context)) {
				// Live 세션 종료 ---------------------------------------------
				instance.nCloseLive();
				NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseLive is call ================ !!");

				// Search 세션 종료 -------------------------------------------
				instance.nSearchCommand(SearchPlayCommand.PAUSEPLAYBACK.getCommand());
				instance.nCloseSearch();
				NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseSearch is call ================ !!");
				// Setup 세션 종료---------------------------------------------
				instance.nCloseSetup();
				NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseSetup is call ================ !!");
	
				instance = null;				
			}
			else
			{
				NLog.e(TAG, "MdsiLib getNewInstance is not available Network (Wifi, 3/4G) !!");
				return null;
			}
		}
		
		synchronized (MDSILib.class)
		{
			instance = new MDSILib();
		}
		appContext = context;
		
		return instance;
	}


    /*
    * Gets the number of cores available in this device, across all processors.
    * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
    * @return The number of cores, or 1 if failed to get result
    */
    public static int getNumOfCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }      
        }
     
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Print exception
            e.printStackTrace();
            //Default to return 1 core
            return 1;
        }
    }

	/**
	 * Tears down only the live side: closes the live session, uninitializes the native library
	 * when the site flag is set, and drops the instance. It requires a non-null instance, and
	 * search and setup sessions stay open.
	 */
	public static void live_deleteInstance()
	{
		// Live session disconnect ==================================================
		// it call(nCloseLive()) in first 
		instance.nCloseLive();
		
		NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseLive is call ================ !!");
		
		// Site disconnect (Session connect state)
		if (status_Site_ConnectedMDSI)
		{
			instance.nUnInitMDSILib();
			NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nUnInitMDSILib is call ================ !!");
		}
		
		// destroy instance
		instance = null;
	}

	/**
	 * Counterpart of live_deleteInstance for the search and setup sessions. It pauses playback,
	 * closes search, closes setup, uninitializes when the site flag is set, then drops the
	 * instance. It requires a non-null instance.
	 */
	public static void search_deleteInstance()
	{
		// Search session disconnect ==================================================
		instance.nSearchCommand(SearchPlayCommand.PAUSEPLAYBACK.getCommand());
        instance.nCloseSearch();
        NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseSearch is call ================ !!");
         
		// Setup session disconnect ==================================================
        instance.nCloseSetup();
        NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nCloseSetup is call ================ !!");
		
		// Site disconnect (Session connect state)
		if (status_Site_ConnectedMDSI)
		{
			instance.nUnInitMDSILib();
			NLog.e(TAG, "MdsiLib getNewInstance status_Site_ConnectedMDSI -> nUnInitMDSILib is call ================ !!");
		}
		
		// destroy instance
		instance = null;
	}
	
	
	/**
	 * Static wrapper around nck_callback_register on the current instance, which must not be null.
	 */
	public static void setCallbackRegister() {
		instance.nck_callback_register();
	}

	/**
	 *
	 *
	 *
	 * 여기서 부터 callback fuction (.so -> java)
	 *
	 *
	 *
	 * **/
	public void networkMessage(int msgType)
	{
		/*현재 프래그먼트의 연결 상태 확인*/
		NLog.d(TAG, "MdsiLib networkMessage msgType = " + msgType);
		
		if (instance == null)
		{
			NLog.e(TAG, "MdsiLib networkMessage MdsiLib is null !!");
			return;
		}
		
		// msgType is compared with each SessionEvent value, so the explicit numbers in
		// SessionEvent must match the codes the native side sends.
		if(msgType == SessionEvent.SiteConnected.getValue())
		{
			status_Site_ConnectedMDSI = true;
			NLog.e(TAG, "MdsiLib NetworkMessag SiteConnected~~~~~");
		}
		else if(msgType == SessionEvent.SiteDisconnected.getValue())
		{
			status_Site_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag SiteDisconnected~~~~~");
		}
		else if(msgType == SessionEvent.LiveSessionConnected.getValue())
		{
			status_Live_ConnectedMDSI = true;
			NLog.e(TAG, "MdsiLib NetworkMessag LiveSessionConnected~~~~~");
		}
		else if(msgType == SessionEvent.LiveSessionDisconnected.getValue())
		{
			status_Live_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag LiveSessionDisconnected~~~~~");
		}
		else if(msgType == SessionEvent.SearchSessionConnected.getValue())
		{
			status_Search_ConnectedMDSI = true;
			NLog.e(TAG, "MdsiLib NetworkMessag SearchSessionConnected~~~~~");
		}
		else if(msgType == SessionEvent.SearchSessionDisconnected.getValue())
		{
			status_Search_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag SearchSessionDisconnected~~~~~");
		}
		else if(msgType == SessionEvent.SetupSessionConnected.getValue())
		{
			status_Setup_ConnectedMDSI = true;
			NLog.e(TAG, "MdsiLib NetworkMessag SetupSessionConnected~~~~~");
		}
		else if(msgType == SessionEvent.SetupSessionDisconnected.getValue())
		{
			status_Setup_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag SetupSessionDisconnected~~~~~");
		}
		else if(msgType == SessionEvent.LiveSessionDisconnectedByUser.getValue())
		{
			status_Live_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag LiveSessionDisconnectedByUser~~~~~");
		}
		else if(msgType == SessionEvent.SearchSessionDisconnectedByUser.getValue())
		{
			status_Search_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag SearchSessionDisconnectedByUser~~~~~");
		}
		else if(msgType == SessionEvent.SetupSessionDisconnectedByUser.getValue())
		{
			status_Setup_ConnectedMDSI = false;
			NLog.e(TAG, "MdsiLib NetworkMessag SetupSessionDisconnectedByUser~~~~~");
		}
		else if(msgType == SessionEvent.NetworkConnectError.getValue())
		{
			NLog.e(TAG, "MdsiLib NetworkMessag ==========> NetworkConnectError~~~~~ all true...");
		}
		else if(msgType == SessionEvent.OpenLiveSessionError.getValue())
		{
			NLog.e(TAG, "MdsiLib NetworkMessag OpenLiveSessionError~~~~~");
			nDisconnectSite();
		}
		else if(msgType == SessionEvent.OpenSearchSessionError.getValue())
		{
			NLog.e(TAG, "MdsiLib NetworkMessag OpenSearchSessionError~~~~~");
			nDisconnectSite();
		}
		else if(msgType == SessionEvent.OpenSetupSessionError.getValue())
		{
			NLog.e(TAG, "MdsiLib NetworkMessag OpenSetupSessionError~~~~~");
			nDisconnectSite();
		}
		
		// Fragment handler 설정 여부 확인 후 처리..
		if (!instance.readyFragment)
		{
			NLog.e(TAG, "MdsiLib networkMessage Fail ! => MdsiLib.readyFragment = " + instance.readyFragment);
			return;
		}
		else
		{
			if(msgType == SessionEvent.SiteConnected.getValue())
			{
				status_Site_ConnectedMDSI = true;
				Message msg = new Message();
				msg.what = Handler_Type.SiteConnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SiteConnected");
			}
			else if(msgType == SessionEvent.SiteDisconnected.getValue())
			{
				// Site disconnection only updates the flag; this mapping sends no message for it.
				status_Site_ConnectedMDSI = false;
				NLog.e(TAG, "MdsiLib NetworkMessag SiteDisconnected");
			}
			else if(msgType == SessionEvent.LiveSessionConnected.getValue())
			{
				status_Live_ConnectedMDSI = true;
				Message msg = new Message();
				msg.what = Handler_Type.LiveConnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag LiveSessionConnected");
			}
			else if(msgType == SessionEvent.LiveSessionDisconnected.getValue())
			{
				status_Live_ConnectedMDSI = false;
				Message msg = new Message();
				msg.what = Handler_Type.LiveDisconnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag LiveSessionDisconnected");
			}
			else if(msgType == SessionEvent.SearchSessionConnected.getValue())
			{
				status_Search_ConnectedMDSI = true;
				Message msg = new Message();
				msg.what = Handler_Type.PlaybackConnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SearchSessionConnected");
			}
			else if(msgType == SessionEvent.SearchSessionDisconnected.getValue())
			{
				status_Search_ConnectedMDSI = false;
				Message msg = new Message();
				msg.what = Handler_Type.PlaybackDisconnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SearchSessionDisconnected");
			}
			else if(msgType == SessionEvent.SetupSessionConnected.getValue())
			{
				status_Setup_ConnectedMDSI = true;
				Message msg = new Message();
				msg.what = Handler_Type.SetupConnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SetupSessionConnected");
			}
			else if(msgType == SessionEvent.SetupSessionDisconnected.getValue())
			{
				status_Setup_ConnectedMDSI = false;
				Message msg = new Message();
				msg.what = Handler_Type.SetupDisconnected.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SetupSessionDisconnected");
			}
			else if(msgType == SessionEvent.LiveSessionDisconnectedByUser.getValue())
			{
				status_Live_ConnectedMDSI = false;
				Message msg = new Message();
				msg.what = Handler_Type.LiveDisconnectedByUser.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag LiveSessionDisconnectedByUser");
			}
			else if(msgType == SessionEvent.SearchSessionDisconnectedByUser.getValue())
			{
				status_Search_ConnectedMDSI = false;
				Message msg = new Message();
				msg.what = Handler_Type.PlaybackDisconnectedByUser.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SearchSessionDisconnectedByUser");
			}
			else if(msgType == SessionEvent.SetupSessionDisconnectedByUser.getValue())
			{
				status_Setup_ConnectedMDSI = false;
				Message msg = new Message();
				msg.what = Handler_Type.SetupDisconnectedByUser.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag SetupSessionDisconnectedByUser");
			}
			else if(msgType == SessionEvent.NetworkConnectError.getValue())
			{
				Message msg = new Message();
				msg.what = Handler_Type.NetworkConnectError.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag ==========> NetworkConnectError");
			}
			else if(msgType == SessionEvent.OpenLiveSessionError.getValue())
			{
				Message msg = new Message();
				msg.what = Handler_Type.OpenLiveSessionError.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag OpenLiveSessionError");
			}
			else if(msgType == SessionEvent.OpenSearchSessionError.getValue())
			{
				Message msg = new Message();
				msg.what = Handler_Type.OpenSearchSessionError.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag OpenSearchSessionError");
			}
			else if(msgType == SessionEvent.OpenSetupSessionError.getValue())
			{
				Message msg = new Message();
				msg.what = Handler_Type.OpenSetupSessionError.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag OpenSetupSessionError");
			}
			else if(msgType == SessionEvent.OpenMobileSessionError.getValue())
			{
				Message msg = new Message();
				msg.what = Handler_Type.OpenMobileSessionError.getIndex();
				instance.responseHandler.sendMessage(msg);
				NLog.e(TAG, "MdsiLib NetworkMessag OpenMobileSessionError");
			}

		}
	}

	public void backupStatus(int status, int progress, int total)
	{
		NLog.e(TAG, "backupStatus is not used method.... ~~~");
	}
	
	public void receivePlaybackPaused()
	{
		NLog.e(TAG, "receivePlaybackPaused is not used method....~~~");
	}

	/**
	 * Forwards the native pause reason unchanged, boxed as an Integer in msg.obj.
	 */
	public void PlaybackPauseReason(int nReason)
	{
		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.PlaybackPauseReason.getIndex();
				msg.obj = nReason;
				instance.responseHandler.sendMessage(msg);

				NLog.d(TAG, "PlaybackPauseReason msgType = " + nReason);
			}
		}
	}

	/**
	 * Called once per pushed event entry. An entry is kept only when nTotal is non-zero and nFirst
	 * is below nTotal; the batch is reported once the list holds eventReceivedCount + nTotal
	 * entries. Example: with the count at 0 and nTotal 3, calls with nFirst 0, 1 and 2 grow the
	 * list to 3, so the third sends GetPushEventList with obj 3 and the count becomes 3. With
	 * nTotal 0 and no pending entries the sizes already match, so an empty result is reported at
	 * once.
	 */
	public void pushEventListReceived(int nTotal, int nFirst, int nType, short[] nDetail, int nChannel)
	{
		NLog.d(TAG, "pushEventListReceived");
		NLog.d(TAG, "totalCount = " + nTotal + " curCount = " + nFirst + " type = " + nType);
		NLog.d(TAG, "date = " + nDetail + " channel = " + nChannel);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "pushEventListReceived Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				if (nTotal != 0 && (nTotal > nFirst))
				{
					instance.eventList.add(new EventListInfo(nType, nDetail, nChannel));
				}

				// Last push event list 
				if (instance.eventList.size() == (eventReceivedCount + nTotal))
				{
					// The count advances before the message is sent, so the next batch is measured
					// from the new offset.
					eventReceivedCount += nTotal;

					Message msg = new Message();
					msg.what = Handler_Type.GetPushEventList.getIndex();
					msg.obj = nTotal;
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Forwards the identifier in obj and the event mask in arg1; the device token is only logged.
	 */
	public void pushStatusReceived(String deviceToken, String identifier, int eventMask)
	{
		NLog.d(TAG, "setRelayEvent");
		NLog.d(TAG, "deviceToken = " + deviceToken + " identifier = " + identifier + " eventMask = " + eventMask);
		
		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.GetPushStatus.getIndex();
				msg.obj = identifier;
				msg.arg1 = eventMask;
				instance.responseHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Collects one event day per call and reports once eventDayList holds nTotal entries. Unlike
	 * the event list, there is no running offset, so clearEventDayList has to run before each new
	 * request or leftover entries throw off the size comparison. With nTotal 0 and an empty list,
	 * GetEventCalendar with obj 0 is sent straight away.
	 */
	public void playbackEventCalendar(int nTotal, int nFirst, short year, short month, short day)
	{
		NLog.d(TAG, "playbackEventCalendar");

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				NLog.d(TAG, "totalCount = " + nTotal + " curCount = " + nFirst + " year = " + year + " month = " + month + " day = " + day);

				// Set Playback event day
				if (nTotal != 0 && (nTotal > nFirst))
				{
					// Packs the date into one int: month 7 and day 4 add 704 to year * 10000, so
					// ordering the ints orders the dates.
					instance.eventDayList.add(year * 10000 + month * 100 + day);
				}

				// Last playback event day
				if (instance.eventDayList.size() == nTotal)
				{
					Message msg = new Message();
					msg.what = Handler_Type.GetEventCalendar.getIndex();
					msg.obj = nTotal;
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Builds eventList one entry per call, using the same offset-based completion rule as
	 * pushEventListReceived, and sends GetEventList with obj nTotal when the page is complete.
	 * Each entry keeps the next and previous page flags, the type, the detail array and a 1-based
	 * channel number computed below.
	 */
	public void playbackEventList(int nTotal, int nFirst, boolean bNext, boolean bPrev, byte nType, short[] nDetail, int nChannel)
	{
		NLog.d(TAG, "playbackEventList");
		NLog.d(TAG, "totalCount = " + nTotal + " curCount = " + nFirst + " hasNext = " + bNext + " hasPrev = " + bPrev + " type = " + nType);
		NLog.d(TAG, "date = " + nDetail + " channelMsk = " + nChannel);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventList Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				System.out.println("typenum = " + Properties.mDVRTypeNum);
				if (nTotal != 0 && (nTotal > nFirst))
				{
					// a Legacy DVR sends a channel mask (lowest set bit -> 1-based number, 0 if none), others a 0-based index
					int channelNum = 0;
					int sum = 1;
					if (Properties.mDVRTypeNum == MDSIModelID.MDSI_MODELID_LEGACY.getType())
					{
						// Example for the Legacy branch: mask 4 (binary 100) shifts right twice
						// while sum goes 1, 2, 3; then bit 0 is set and channelNum becomes 3. In
						// the other branch, an index of 2 also gives 3.
						while (nChannel != 0)
						{
							if ((nChannel & 0x0001) != 0)
							{
								channelNum = sum;
								break;
							}
							nChannel = nChannel >> 1;
							sum++;
						}
					}
					else
						channelNum = nChannel + 1;

					instance.eventList.add(new EventListInfo(bNext, bPrev, nType, nDetail, channelNum));
				}

				// Last playback event list 
				if (instance.eventList.size() == (eventReceivedCount + nTotal)) {
					// The count advances before sending, so the next page is measured from the new
					// offset.
					eventReceivedCount += nTotal;

					Message msg = new Message();
					msg.what = Handler_Type.GetEventList.getIndex();
					msg.obj = nTotal;
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Only monthStatus reaches the handler, in arg1; year and month are only logged, so the
	 * handler has to know which month it asked for.
	 */
	public void playbackRecordMonthStatus(int monthStatus, int year, int month)
	{
		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackRecordMonthStatus Fail ! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.GetPlaybackMonthStatus.getIndex();
				msg.arg1 = monthStatus;
				instance.responseHandler.sendMessage(msg);

				NLog.d(TAG, "--> playbackRecordMonthStatus monthStatus = " + monthStatus + " year = " + year + " month = " + month);
			}
		}
	}
	
	/**
	 * Forwards the section status array as obj and nStartHour as arg1. pSectionStatus must be
	 * non-null, because the log after sending reads its length.
	 */
	public void playbackRecordDayStatus(byte[] pSectionStatus, int year, int month, int day, int nStartHour)
	{
		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackRecordDayStatus Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.GetPlaybackDayStatus.getIndex();
				msg.obj = pSectionStatus;
				msg.arg1 = nStartHour;
				instance.responseHandler.sendMessage(msg);

				NLog.d(TAG, "--> playbackRecordDayStatus dayStatus.length = " + pSectionStatus.length + " year = " + year + " month = " + month + " day = " + day + " sectionCount = " + nStartHour);
			}
		}
	}
	
	/**
	 * version must be non-null and non-empty, because the first log line reads version[0] before
	 * any other check. A fresh SiteInfo replaces the previous one on every call and keeps the
	 * caller's version array itself. Only a site with zero channels is reported here, as
	 * GetSiteInfo; otherwise channelInfo reports the result once the channels arrive.
	 */
	public void siteInfo(int nChannelCount, int nRelayCount, boolean bPTZAuth, boolean bSearchAuth, short nMaxFrame, short[] version)
	{
		NLog.d(TAG, "--> siteInfo channelCount = " + nChannelCount + " relayCount = " + nRelayCount + " ptzAuth = " + bPTZAuth + " searchAuth = " + bSearchAuth + " maxFrame = " + nMaxFrame + " version = " + version[0]);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "SiteInfo MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				// Set siteInfo
				instance.siteInfo = new SiteInfo();
				instance.siteInfo.channelCount = nChannelCount;
				instance.siteInfo.relayCount = nRelayCount;
				instance.siteInfo.ptzAuth = bPTZAuth;
				instance.siteInfo.searchAuth = bSearchAuth;
				instance.siteInfo.maxFrame = nMaxFrame;
				instance.siteInfo.version = version;

				NLog.d(TAG, "MdsiLib SiteInfo = " + instance.siteInfo);

				// Last site info, if no camera, return null camera list
				if (instance.siteInfo.channelCount == 0)
				{
					Message msg = new Message();
					msg.what = Handler_Type.GetSiteInfo.getIndex();
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}
	
	
	/**
	 * Stores the title in Properties.CameraName when the index fits that array, and appends a
	 * ChannelList either way. The reply is complete when the list size equals
	 * siteInfo.channelCount or when index 31 arrives. Example: channelCount 4 with indexes 0 to 3
	 * completes on the fourth call; channelCount 40 with indexes arriving in order completes at
	 * index 31, with 32 entries.
	 */
	public void channelInfo(int nIndex, int nExist, int nHidden, int nPtz, int nReserved, String szTitle)
	{
		NLog.d(TAG, "--> channelInfo : channel = " + nIndex + " channelExist = " + nExist + " channelHidden = " + nHidden + " channelPTZ = " + nPtz + " channelReserved = " + nReserved + " name = " + szTitle);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "--> channelInfo : MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				// channel max = 32
				if (nIndex >= 0 && nIndex < Properties.CameraName.length)
				{
					Properties.CameraName[nIndex] = szTitle;// for camera name
				}
				else
				{
					NLog.e(TAG, "--> channelInfo : channel index out of range = " + nIndex);
				}
				ChannelList channel = new ChannelList(nIndex, nExist, nHidden, nPtz, nReserved, szTitle);
				// Set channel list
				instance.channelList.add(channel);

				// Last channel info
				if ((instance.channelList.size() == instance.siteInfo.channelCount) || (nIndex == 31))
				{
					Message msg = new Message();
					msg.what = Handler_Type.GetChannelInfo.getIndex();
					// The delay is in milliseconds, so the handler sees GetChannelInfo about one
					// second after the last channel.
					instance.responseHandler.sendMessageDelayed(msg,1000);
				}
			}
		}
	}
	
	/**
	 * Appends one relay per call and reports GetAlarmList once alarmList reaches nTotal.
	 * clearAlarmList must run before a new request so that old entries do not throw off the count.
	 */
	public void setRelayList(int nTotal, int nIndex, String szTitle, boolean bStatus, boolean bEnable)
	{
		NLog.d(TAG, "setRelayList");
		NLog.d(TAG, "channel = " + nIndex + " relayName = " + szTitle + " bOn = " + bStatus + " enable = " + bEnable);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				instance.alarmList.add(new AlarmInfo(nIndex, szTitle, bStatus, bEnable));

				// Last alarm info
				if (instance.alarmList.size() == nTotal) {
					Message msg = new Message();
					msg.what = Handler_Type.GetAlarmList.getIndex();
					msg.obj = nTotal;
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Reports a single relay change: the on state, boxed as a Boolean, in obj and the channel in
	 * arg1. The relay name and enable flag are only logged.
	 */
	public void setRelayEvent(int nChannel, String szRelayName, boolean bOn, boolean bEnable)
	{
		NLog.d(TAG, "setRelayEvent");
		NLog.d(TAG, "channel = " + nChannel + " relayName = " + szRelayName + " bOn = " + bOn + " enable = " + bEnable);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.GetAlarmEvent.getIndex();
				msg.obj = bOn;
				msg.arg1 = nChannel;
				instance.responseHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Only the screen width and height reach the handler, in arg1 and arg2; the dialog rectangle
	 * is only logged.
	 */
	public void setupOSDSize(int nScreenWidth, int nScreenHeight, int left, int top, int nWidth, int nHeight)
	{
		NLog.d(TAG, "setupOSDSize screenWidth = " + nScreenWidth + " screenHeight = " + nScreenHeight);
		NLog.d(TAG, "dialogLeft = " + left + " dialogTop = " + top +" dialogWidth = " + nWidth + " dialogHeight = " + nHeight);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.GetSetupSize.getIndex();
				msg.arg1 = nScreenWidth;
				msg.arg2 = nScreenHeight;
				instance.responseHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * imageData must be non-null, because the log reads its length. nBits is not forwarded.
	 */
	public void setupOSDImage(byte[] imageData, int nBits, int nX, int nY)
	{
		NLog.d(TAG, "setupOSDImage data.length = " + imageData.length + " length = " + nBits + " offsetX = " + nX + " offsetY = " + nY);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "playbackEventCalendar Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				Message msg = new Message();
				msg.what = Handler_Type.GetSetupImage.getIndex();
				msg.obj = imageData;
				msg.arg1 = nX;
				msg.arg2 = nY;
				instance.responseHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * Sends the same PlaybackTimeUpdate message as PlaybackDateUpdate, with obj a six-element
	 * array of year, month, day, hour, minute and second. Unlike the other callbacks, it returns
	 * without logging when no handler is ready.
	 */
	public void AudioDateUpdate(int year, int month, int day, int hour, int minute, int second)
	{
		NLog.d(TAG, "AudioDateUpdate year = " + year + " month = " + month + " day = " + day);
		NLog.d(TAG, "AudioDateUpdate hour = " + hour + " minute = " + minute + " second = " + second);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				return;
			}
			else
			{
				int[] dateTime = {year, month, day, hour, minute, second};

				synchronized (instance.lock)
				{
					Message msg = new Message();
					msg.what = Handler_Type.PlaybackTimeUpdate.getIndex();
					msg.obj = dateTime;
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Same message as AudioDateUpdate, except that the readyFragment check and the send both
	 * happen while the lock is held.
	 */
	public void PlaybackDateUpdate(int year, int month, int day, int hour, int minute, int second)
	{
		if (instance == null)
		{
			return;
		}
		else
		{
			int[] dateTime = {year, month, day, hour, minute, second};

			synchronized (instance.lock)
			{
				// Fragment handler 설정 여부 확인 후 처리..
				if (!instance.readyFragment)
				{
					NLog.e(TAG, "PlaybackDateUpdate Fail! => MdsiLib.readyFragment = " + instance.readyFragment);
					return;
				}

				Message msg = new Message();
				msg.what = Handler_Type.PlaybackTimeUpdate.getIndex();
				msg.obj = dateTime;
				instance.responseHandler.sendMessage(msg);

				NLog.d(TAG, "--> PlaybackDateUpdate pDateTime = " + dateTime[5]);
			}
		}
	}

	/**
	 * Posts a Resize message carrying an ImageFrameInfo built from width, height, type and
	 * surface, in that order. A surface of -1 is only logged and sends nothing.
	 */
	public void decodedDataUpdate(int type, int width, int height, int surface)
	{
		NLog.d(TAG, "Received width = " + width + ", height = " + height + ", surfaceNum = " + surface);

		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "decodedDataUpdate Fail! => MdsiLib.readyFragment  = " + instance.readyFragment);
				return;
			}
			else
			{
				if (surface != -1)
				{
					NLog.d(TAG, "surfaceNum = " + surface);
					ImageFrameInfo imgInfo = new ImageFrameInfo(width, height, type, surface);

					synchronized (instance.lock)
					{
						Message msg = new Message();
						msg.what = Handler_Type.Resize.getIndex();
						msg.obj = imgInfo;
						instance.responseHandler.sendMessage(msg);
					}
				}
				else
				{
					NLog.d(TAG, "surfaceNum = " + surface);
				}
			}
		}
	}

	/**
	 * First posts PlaybackTimeUpdate when isUpdate is non-zero, then posts a Resize as
	 * decodedDataUpdate does, unless surfaceNum is -1. Its time array holds isUpdate where a year
	 * would go. A PlaybackTimeUpdate handler therefore receives element 0 as a year from
	 * AudioDateUpdate and PlaybackDateUpdate, but as this flag from here.
	 */
	public void decodedMediaDataUpdate(int type, int width, int height, int surfaceNum, int isUpdate, int month, int day, int hour, int minute, int second)
	{
		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "decodedMediaDataUpdate Fail ! => MdsiLib.readyFragment  = " + instance.readyFragment);
				return;
			}
			else
			{
				int[] pDateTime = {isUpdate, month, day, hour, minute, second};

				if (isUpdate != 0)
				{
					synchronized (instance.lock)
					{
						Message msg = new Message();
						msg.what = Handler_Type.PlaybackTimeUpdate.getIndex();
						msg.obj = pDateTime;
						instance.responseHandler.sendMessage(msg);
					}
				}

				// Fragment handler 설정 여부 확인 후 처리..
				if (instance.readyFragment)
				{
					if (surfaceNum != -1)
					{
						ImageFrameInfo imgInfo = new ImageFrameInfo(width, height, type, surfaceNum);

						synchronized (instance.lock)
						{
							Message msg = new Message();
							msg.what = Handler_Type.Resize.getIndex();
							msg.obj = imgInfo;
							instance.responseHandler.sendMessage(msg);
						}
					}
					else
					{
						NLog.d(TAG, " else surfaceNum = " + surfaceNum);
					}
				}
				else
				{
					NLog.e(TAG, "decodedMediaDataUpdate Fail! => MdsiLib.readyFragment  = " + instance.readyFragment);
				}
			}
		}
	}

	/**
	 * Writes the flag on the shared instance, which must be non-null. Turning it on only after
	 * setResponseHandler keeps callbacks from posting to a null handler.
	 */
	public void setReadyFragment(boolean isSet)
	{
		NLog.d(TAG, "MdsiLib.readyFragment setReadyFragment isSet = " + isSet);
		instance.readyFragment = isSet;
	}

	/**
	 * Does nothing when no instance exists. A new instance from getNewInstance starts without a
	 * handler, so the handler must be set again after each replacement.
	 */
	public void setResponseHandler(Handler responseHandler)
	{
		if (instance != null)
			instance.responseHandler = responseHandler;
	}

	/**
	 * Also replaces appContext, again only when an instance exists.
	 */
	public void setResponseHandler(Handler responseHandler, Context context)
	{
		if (instance != null)
		{
			instance.responseHandler = responseHandler;
			appContext = context;
		}
	}
	
	/**
	 * Records samplingRate in mSampleSize on this object, then posts AudioUpdate with the buffer
	 * in obj, the sample count in arg1 and the rate in arg2. The channel is not carried in the
	 * message: it goes to the static SharedPreferenceData.receive_audio_channel, written just
	 * before sending. totalCount and bFirst are not forwarded.
	 */
	public void audioDecodedDataUpdate(int channel, byte[] pBuffer, int totalCount, int samplingRate, int samples, boolean bFirst)
	{
		if (instance == null)
		{
			return;
		}
		else
		{
			// Fragment handler 설정 여부 확인 후 처리..
			if (!instance.readyFragment)
			{
				NLog.e(TAG, "audioDecodedDataUpdate Fail ! => MdsiLib.readyFragment = " + instance.readyFragment);
				return;
			}
			else
			{
				this.mSampleSize = samplingRate;

				// async를 위해 queue 사용
				synchronized (instance.lock)
				{
					// obtainMessage takes a recycled Message already targeted at this handler,
					// unlike the new Message() the other callbacks use; sendMessage delivers both
					// the same way.
					Message msg = instance.responseHandler.obtainMessage();
					msg.what = Handler_Type.AudioUpdate.getIndex();
					msg.obj = pBuffer;
					msg.arg1 = samples;
					msg.arg2 = samplingRate;
					SharedPreferenceData.receive_audio_channel = channel;
					instance.responseHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so later setRelayList calls keep appending to what the
	 * caller holds until clearAlarmList swaps in a new list.
	 */
	public ArrayList<AlarmInfo> getAlarmList()
	{
		return instance.alarmList;
	}

	public ArrayList<ChannelList> getChannel()
	{
		return instance.channelList;
	}

	public ArrayList<Integer> getEventDayList()
	{
		return instance.eventDayList;
	}

	public ArrayList<EventListInfo> getEventList()
	{
		return instance.eventList;
	}

	/**
	 * Empties the current list before installing a new one, so any reference obtained earlier from
	 * getAlarmList is left empty and stops receiving entries.
	 */
	public void clearAlarmList()
	{
		instance.alarmList.clear();
		instance.alarmList = null;
		instance.alarmList = new ArrayList<>();
	}

	/**
	 * Same emptying and replacement as clearAlarmList; playbackEventCalendar counts from zero
	 * again afterwards.
	 */
	public void clearEventDayList()
	{
		instance.eventDayList.clear();
		instance.eventDayList = null;
		instance.eventDayList = new ArrayList<>();
	}

	/**
	 * Also resets eventReceivedCount, the offset used by playbackEventList and
	 * pushEventListReceived, so the next reply is counted from zero. Lists handed out earlier are
	 * emptied and detached, as in clearAlarmList.
	 */
	public void clearEventList()
	{
		eventReceivedCount = 0;
		instance.eventList.clear();
		instance.eventList = null;
		instance.eventList = new ArrayList<>();
	}

	/**
	 * Codes the callbacks place in msg.what. Handlers compare against getIndex, so each value must
	 * stay unique and unchanged.
	 */
	public enum Handler_Type
	{
		Resize(1),
		SiteConnected(2),
		LiveConnected(3),
		LiveDisconnected(4),
		LiveDisconnectedByUser(5),
		OpenLiveSessionError(6),
		PlaybackConnected(7),
		PlaybackDisconnected(8),
		PlaybackDisconnectedByUser(9),
		OpenSearchSessionError(10),
		SetupConnected(11),
		SetupDisconnected(12),
		SetupDisconnectedByUser(13),
		OpenSetupSessionError(14),
		NetworkConnectError(15),
		GetSiteInfo(16),
		GetChannelInfo(17),
		GetPlaybackMonthStatus(18),
		GetPlaybackDayStatus(19),
		PlaybackTimeUpdate(20),
		PlaybackPauseReason(21),
		GetEventCalendar(22),
		GetEventList(23),
		GetAlarmList(24),
		GetAlarmEvent(25),
		GetSetupSize(26),
		GetSetupImage(27),
		ScreenCapture(28),
		PlaySpeedUpdate(29),
		AudioUpdate(30),
		GetPushStatus(31),
		GetPushEventList(32),
		OpenMobileSessionError(33);

		private final int index;

		Handler_Type(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return this.index;
		}
	}

	/**
	 * Per-model feature table; playbackEventList compares type with Properties.mDVRTypeNum, as it
	 * does for MDSI_MODELID_LEGACY. Each row reads, in order: type, name string resource, alarm
	 * control, notification service, sub stream, P2P service, event search, setup, and maximum
	 * play speed. For example, MDSI_MODELID_LEGACY has type 7, every flag on except P2P service,
	 * and a maximum play speed of 64.
	 */
	public enum MDSIModelID
	{
		MDSI_MODELID_NETSAFE	(1, R.string.netsafe, false, false, true, false, false, true, 64),
		MDSI_MODELID_TRIUM_H	(3, R.string.triumh, false, false, true, false, true, true, 64),
		MDSI_MODELID_ADNDX		(6, R.string.adndx, false, false, true, false, false, false, 64),
		MDSI_MODELID_LEGACY		(7, R.string.legacy, true, true, true, false, true, true, 64),
		MDSI_MODELID_NADATEL	(8,	R.string.cdeseries, false, false, true, true, false, true, 64),
		MDSI_MODELID_NCLEBO		(9, R.string.nclebo, true, false, true, false, false, false, 4),
		MDSI_MODELID_WOOHYUN	(11, R.string.woohyun, false, false, false, false, false, true, 64),
		MDSI_MODELID_P2P		(12, R.string.P2P, false, false, false, false, false, true, 64);

		private final int type;
		private final int nameRes;
        private final boolean alarmControl;
        private final boolean notificationService;
		private final boolean subStream;
		private final boolean p2pService;
		private final boolean eventSearch;
        private final boolean setup;
        private final int maxPlaySpeed;

		MDSIModelID(int type, int nameRes, boolean alarmControl, boolean notificationService, boolean subStream, boolean p2pService, boolean eventSearch, boolean setup, int maxPlaySpeed)
		{
			this.type = type;
			this.nameRes = nameRes;
            this.alarmControl = alarmControl;
            this.notificationService = notificationService;
			this.subStream = subStream;
			this.p2pService = p2pService;
			this.eventSearch = eventSearch;
            this.setup = setup;
			this.maxPlaySpeed = maxPlaySpeed;
		}

		public int getType()
		{
			return this.type;
		}

		public int getName()
		{
			return this.nameRes;
		}

		public boolean getAlarmControl() {
            return alarmControl;
        }

        public boolean getNotificationService() {
            return notificationService;
        }

		public boolean getSubStream() {
			return subStream;
		}

		public boolean getP2PService() {
			return p2pService;
		}

		public boolean getEventSearch() {
			return eventSearch;
		}

        public boolean getSetup() {
            return setup;
        }

		public int getMaxPlaySpeed() {
			return maxPlaySpeed;
		}
	}

	/**
	 * Event kinds with their masks and icons. Sensor is 1 and Motion 2 here, the reverse of
	 * SearchEventType, so a mask from one enum must not be used with the other.
	 */
	public enum NotiEventType
	{
		All(-1, 0),
		Sensor(1, R.drawable.event_sensor_icon),
		Motion(2, R.drawable.event_motion_icon),
		VideoLoss(4, R.drawable.event_videoloss_icon),
		Panic(-8, R.drawable.event_emergency_icon);

		private final int mask;
		private final int icon;

		NotiEventType(int mask, int icon)
		{
			this.mask = mask;
			this.icon = icon;
		}

		public int getMask()
		{
			return this.mask;
		}

		public int getIcon()
		{
			return this.icon;
		}
	}

	/**
	 * Search-side event masks: Motion 1, Sensor 2, VideoLoss 4, and All -1, which has every bit
	 * set.
	 */
	public enum SearchEventType
	{
		All(-1, 0),
		Motion(1, R.drawable.event_motion_icon),
		Sensor(2, R.drawable.event_sensor_icon),
		VideoLoss(4, R.drawable.event_videoloss_icon),
		Panic(-8, R.drawable.event_emergency_icon);

		private final int mask;
		private final int icon;

		SearchEventType(int mask, int icon)
		{
			this.mask = mask;
			this.icon = icon;
		}

		public int getMask()
		{
			return this.mask;
		}

		public int getIcon()
		{
			return this.icon;
		}
	}

	/**
	 * Reason codes 0 to 10 in declaration order. The PlaybackPauseReason callback forwards the
	 * native integer unchanged, so a handler can match it against getIndex.
	 */
	public enum PlaybackPauseReason
	{
		Unknown(0),
		UserRequest(1),
		NotFound(2),
		EndOfData(3),
		Step(4),
		Overwritten(5),
		ReadFail(6),
		NearJump(7),
		CancelAVI(8),
		NextRequest(9),
		EndofRequest(10);

		private final int index;

		PlaybackPauseReason(int index)
		{
			this.index = index;
		}

		public int getIndex()
		{
			return this.index;
		}
	}

	/**
	 * Codes 0 to 15 that networkMessage receives as msgType; it maps each one to a flag change, a
	 * Handler_Type message, or both.
	 */
	private enum SessionEvent {

		SiteConnected(0),
		SiteDisconnected(1),

		LiveSessionConnected(2),
		LiveSessionDisconnected(3),

		SearchSessionConnected(4),
		SearchSessionDisconnected(5),

		SetupSessionConnected(6),
		SetupSessionDisconnected(7),

		LiveSessionDisconnectedByUser(8),
		SearchSessionDisconnectedByUser(9),
		SetupSessionDisconnectedByUser(10),

		NetworkConnectError(11),
		OpenLiveSessionError(12),
		OpenSearchSessionError(13),
		OpenSetupSessionError(14),
		OpenMobileSessionError(15);

		private final int value;

		SessionEvent(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	private enum StreamType {

		LIVE_MAIN_STREAM(0),
		LIVE_SUB_STREAM(1);

		private final int value;

		StreamType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Each row carries an index, a speed multiplier and the native command value passed to
	 * nSearchCommand. In every row, command equals index minus 1, and the two rows for one speed
	 * share it. Example: NPLAYBACK4 is index 6, speed 4, command 5, and RPLAYBACK4 is index 7,
	 * speed 4, command 6.
	 */
	public enum SearchPlayCommand {

		PAUSEPLAYBACK(1, 0, 0),

		NPLAYBACK1(2, 1, 1),
		RPLAYBACK1(3, 1, 2),

		NPLAYBACK2(4, 2, 3),
		RPLAYBACK2(5, 2, 4),

		NPLAYBACK4(6, 4, 5),
		RPLAYBACK4(7, 4, 6),

		NPLAYBACK8(8, 8, 7),
		RPLAYBACK8(9, 8, 8),

		NPLAYBACK16(10, 16, 9),
		RPLAYBACK16(11, 16, 10),

		NPLAYBACK32(12, 32, 11),
		RPLAYBACK32(13, 32, 12),

		NPLAYBACK64(14, 64, 13),
		RPLAYBACK64(15, 64, 14),

		NSTEPPLAYBACK(16, 1, 15),
		RSTEPPLAYBACK(17, 1, 16),

		DAYENDPLAYBACK(18, 1, 17),
		DAYBEGINPLAYBACK(19, 1, 18);

		private final int index;
		private final int speed;
		private final int command;

		SearchPlayCommand(int index, int speed, int command) {
			this.index = index;
			this.speed = speed;
			this.command = command;
		}

		public int getIndex() {
			return this.index;
		}

		public int getSpeed() {
			return this.speed;
		}

		public int getCommand() {
			return this.command;
		}
	}

	/**
	 * PTZ operations numbered 0 to 15 in declaration order, with pSTOP at 0.
	 */
	public enum PTZ_Command {

		pSTOP(0),
		pUP(1),
		pDOWN(2),
		pLEFT(3),
		pRIGHT(4),
		pUP_RIGHT(5),
		pUP_LEFT(6),
		pDOWN_RIGHT(7),
		pDOWN_LEFT(8),
		pZOOM_IN(9),
		pZOOM_OUT(10),
		pFOCUS_IN(11),
		pFOCUS_OUT(12),
		pTOUR(13),
		pIRIS_CLOSE(14),
		pIRIS_OPEN(15);

		private final int value;

		PTZ_Command(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	private enum PresetAction {

		pSET(0),
		pMOVE(1);

		private final int value;

		PresetAction(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	private class RecordInfo {

		int slotIndex;
		int slotStart;
		int slotEnd;
		int slotFlags;
		int slotChannel;
		int slotType;
		int slotCount;
		int slotState;
	}

	private class PlaybackRange {

		int rangeStart;
		int rangeEnd;
		int rangeStep;
	}

	/**
	 * Holds the values from the latest siteInfo callback; channelInfo compares the channel list
	 * size against channelCount to find the last channel.
	 */
	private class SiteInfo {

		int channelCount;
		int relayCount;
		boolean ptzAuth;
		boolean searchAuth;
		short maxFrame;
		/**
		 * siteInfo replaces this default four-element array with the array it receives, whatever
		 * that array's length.
		 */
		short[] version = new short[4];

		/**
		 * Arrays.toString prints the version elements rather than the array's identity.
		 */
		@Override
		public String toString() {
			return "SiteInfo [channelCount=" + this.channelCount + ", relayCount=" + this.relayCount + ", ptzAuth=" + this.ptzAuth + ", searchAuth=" + this.searchAuth + ", maxFrame=" + this.maxFrame + ", version="
					+ Arrays.toString(this.version)
					+ "]";
		}
	}

}
