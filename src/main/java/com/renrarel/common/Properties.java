/*
 * Process-wide constants and shared state held in static members: build values, the selected site,
 * storage paths, base ids for views made in code, notification values and login details. The
 * mutable fields start at their declared defaults when the class loads, and every caller reads and
 * writes the same copies.
 */
package com.renrarel.common;

import android.os.Environment;

public class Properties {

	/**
	 * Each site has a name and a flag for whether a DVR type applies. The sites flagged false
	 * carry the type "Legacy", and the sites flagged true carry no type text.
	 */
	public static enum GetSite {
		INCON("INCON", true, ""),
		TOA("TOA", false, "Legacy"),
		TBT("TBT", false, "Legacy"),
		HELLOCCTV("HELLOCCTV", false, "Legacy"),
		TAKEX("TAKEX", true, "");

		private final String siteName;
		private final boolean dvrTypeUse;
		private final String dvrType;

		GetSite (String _siteName, boolean _dvrTypeUse, String _dvrType) {
			this.siteName = _siteName;
			this.dvrTypeUse = _dvrTypeUse;
			this.dvrType = _dvrType;
		}

		public String getDVRType(){
			return dvrType;
		}

		public boolean getDVRTypeUse(){
			return dvrTypeUse;
		}

		public String getsite(){
			return siteName;
		}
	}
	// ## App Version 관리
	public static final String AppVersion									= "1.1.32";
	public static final String AppUpdateDate								= "2021-09-06";
	// ## 사업자 설정
	public static final GetSite TargetSite 									= GetSite.INCON;
	// ## GCM 프로젝트 ID
	public static final String GCM_PROJECT_ID								= "YOUR_GCM_PROJECT_ID";

	//## Setting ###################################################################################################################################################################################
	public static final String CaptureFolder 						= "/advrvue/capture/";

		public static final String WebSetupAddr 						= "/cgi-bin/websetup.cgi";

	//## APP Directory / Resource ID
		public static final String External_STORAGE_DIR 				= Environment.getExternalStorageDirectory().getAbsolutePath();
	// 캡처 이미지 저장 폴더 경로
	public static final String AppImageFolder 					 	= External_STORAGE_DIR + CaptureFolder;

		public static int widthDpiSetIndex = 0;
		public static int WidthDpi = 0;
		public static int HeightDpi = 0;
		/**
		 * Base ids for views created in code, spaced 4096 apart from 16384 to 36864, so offsets
		 * below 4096 from one base never reach the next. ParentFragActivity gives its five
		 * soft-bar buttons this base plus 0 to 4, which is 16384 to 16388.
		 */
		public static final int DYNAMIC_SOFTBUTTON_VIEW_ID 	= 16384;
		public static final int DYNAMIC_LAYOUT_VIEW_ID 		= 20480;
		public static final int DYNAMIC_BUTTON_VIEW_ID 		= 24576;
		public static final int DYNAMIC_POPUP_VIEW_ID 		= 28672;
		public static final int DYNAMIC_TEXT_VIEW_ID 		= 32768;
		public static final int DYNAMIC_IMAGE_VIEW_ID 		= 36864;

	// ## 사용하고 있는 Activity의 패키지명과 Activity Class명
		public static String pakageName = "com.renrarel.advrvue";
		public static String baseClassName = "com.renrarel.advrvue.DVRVueMain";
		public static boolean NotiCheck = false;
	// # Notification 설정 값관리
		public static int noti_event_type = 11111;
		public static int noti_eventmsgcnt = 0;

	public static int mDVRTypeNum = -1;

	/**
	 * Has exactly 64 slots. Entries stay null until assigned, and any index outside 0 to 63 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] CameraName = new String[64];

	// ## Login 정보
	private static boolean loginPass = false;							//  로그인 성공/ 실패
	/**
	 * Login state is private and reached only through the static getters and setters below. ID and
	 * password start empty and loginPass false.
	 */
	private static String loginId = "";									//  입력 한 ID
	private static String loginPW = "";									//  입력 한 password
	private static String loginPermission = "";
	private static boolean dispRefresh = false;

	public static String getLoginPermission() {
		return loginPermission;
	}

	public static boolean getDispRefresh() {
		return dispRefresh;
	}

	public static String getLoginId() {
		return loginId;
	}

	public static String getLoginPW() {
		return loginPW;
	}

	public static boolean getLoginPass() {
		return loginPass;
	}

	public static void setLoginPermission(String loginPermission) {
		Properties.loginPermission = loginPermission;
	}

	public static void setDispRefresh(boolean dispRefresh) {
		Properties.dispRefresh = dispRefresh;
	}

	public static void setLoginId(String loginId) {
		Properties.loginId = loginId;
	}

	public static void setLoginPW(String loginPW) {
		Properties.loginPW = loginPW;
	}

	public static void setLoginPass(boolean loginPass) {
		Properties.loginPass = loginPass;
	}

	// ## 앱 정상 종료 여부
	public static boolean normalFinish = true;

	/**
	 * Returns the public normalFinish field, which callers can also write directly without this
	 * pair.
	 */
	public static boolean getAppNormalFinish() { return normalFinish; }

	public static void setAppNormalFinish(boolean normalF) { normalFinish = normalF; }

	public static final int RESULT_LIVEONE = 1111;

	// ## Activity 결과 값
	public static final int ACTIVITY_RESULT_BACK = 1;
	/**
	 * Together with ACTIVITY_RESULT_BACK, these equal Android's Activity.RESULT_FIRST_USER (1),
	 * RESULT_CANCELED (0) and RESULT_OK (-1), so they match the platform's result codes.
	 */
	public static final int ACTIVITY_RESULT_CANCEL = 0;
	public static final int ACTIVITY_RESULT_OK = -1;

	public static final int ENCRYPTION = 0;

	/**
	 * type() returns a fixed code, 1 for AddDrv and 2 for EditDrv, that does not depend on
	 * declaration order.
	 */
	public enum DrvEditType {
		AddDrv(1),
		EditDrv(2);

		private final int type;

		DrvEditType(int type) {
			this.type = type;
		}

		public int type() {
			return type;
		}
	}

	public enum SearchPlaybackMode {		// 날짜로 검색 / Event로 검색
		SearchDate(1), SearchEvent(2);

		private final int mode;

		SearchPlaybackMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}

	// ## 해상도 DPI 목록
	public enum DpiList {
		/**
		 * Each value() equals the constant's ordinal, from 0 for DPI_320 to 10 for DPI_800. A
		 * constant inserted mid-list would need the later codes renumbered to keep the two in
		 * step.
		 */
		DPI_320(0), DPI_360(1), DPI_400(2), DPI_480(3), DPI_533(4), DPI_569(5), DPI_600(6), DPI_640(7), DPI_682(8), DPI_720(9), DPI_800(10);

		private final int value;

		private DpiList(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}
}
