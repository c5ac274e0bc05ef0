package com.renrarel.common;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarel.advrvue.R;

/**
 * @brief	[common]
 * Fragment 생성 및 레이아웃 틀을 가지고 있는 공통 부모 클래스
 * Fragment 레이아웃[softbar, titlebar] 컨트롤을 담당한다.
 *
 */
public abstract class ParentFragActivity extends FragmentActivity {
	/**
	 * The bars and their buttons are looked up only when setTitleBar or setSoftBar runs, so these
	 * fields stay null until then.
	 */
	private Softbar	softBar;
	private View	titleBar;

	private Button backButton;
	private Button menuButton;
	private Button titleButton1;
	private Button titleButton2;

	private Button softBarButton1;
	private Button softBarButton2;
	private Button softBarButton3;
	private Button softBarButton4;
	private Button softBarButton5;

	// 해당 버튼 위치에 보여 줄 버튼 여부 [보이기/보이지않기]
	protected final int USE_BUTTON		= 1;
	/**
	 * In a softbar slot, 0 adds a disabled blank button and -1 adds nothing. In the title bar,
	 * back and menu show only when the value is exactly 1.
	 */
	protected final int UNUSE_BUTTON	= 0;

	/**
	 * @brief	Fragment가 추가된 후 서브 클래스에서 Activity를 초기화한다.
	 */
	protected abstract void initActivity();

	/**
	 * @brief	서브 클래스에서 Fragment를 종료시키는 역할을 한다.
	 */
	protected abstract void closeFragment();

	/**
	 * @brief	해당 값(position)에 맞는 Fragment를 서브 클래스에서 생성하고 Return 해준다.
	 * @param	_position[in] 서브 Fragment 구분 값
	 * @return	생성된 Fragment
	 */
	protected abstract Fragment getFragment(int _position);

	/**
	 * @brief	getFragment(int _position)를 통해서 전달 받은 Fragment를 FragmentTransaction을 이용하여 추가 시켜준다.
	 * @param	_position[in] 서브 Fragment 구분 값
	 */
	private void loadFragment(int _position) {
		Fragment f = getFragment(_position);

		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(R.id.llFragment, f);
		// The back-stack entry makes Back pop this fragment first, leaving the activity open.
		trans.addToBackStack(null);
		trans.commit();

		// commit() only schedules the transaction, so the fragment's views may not exist yet when
		// initActivity runs.
		initActivity();
	}

	/**
	 * @brief	[softBar]
	 * softBar 버튼 추가, 백그라운드 그림, onclick리스너 설정
	 * @param intArg_buttonCnt[in] 버튼개수
	 * @param intArg_softbuttonID1[in] 버튼1 백그라운드 그림 리소스
	 * @param intArg_softbuttonID2[in] 버튼2 백그라운드 그림 리소스
	 * @param intArg_softbuttonID3[in] 버튼3 백그라운드 그림 리소스
	 * @param intArg_softbuttonID4[in] 버튼4 백그라운드 그림 리소스
	 * @param intArg_softbuttonID5[in] 버튼5 백그라운드 그림 리소스
	 * @param OnClickListener[in] 버튼클릭 리스너
	 */
	private void buildSoftBar(int intArg_buttonCnt,
			int intArg_softbuttonID1, int intArg_softbuttonID2, int intArg_softbuttonID3, int intArg_softbuttonID4, int intArg_softbuttonID5,
			View.OnClickListener OnClickListener) {
		// removeAllViews drops the buttons from any earlier build before the new set is added.
		softBar = (Softbar) findViewById(R.id.SoftBar);
		LinearLayout mSoftBarBG = (LinearLayout) softBar.findViewById(R.id.softbarBG);
		mSoftBarBG.removeAllViews();

		// The weight sum equals the count passed in and each added view has weight 1, so the views
		// split the width evenly. For example, three buttons give a sum of 3 and each takes a
		// third.
		mSoftBarBG.setWeightSum(intArg_buttonCnt);
		LinearLayout.LayoutParams lLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		lLayoutParam.weight = 1;

		// Slot rule: UNUSE_BUTTON (0) adds a disabled blank that takes a share of the width but is
		// kept in no field. -1 skips the slot. Any other value is the drawable id of a live
		// button.
		if (intArg_softbuttonID1 == UNUSE_BUTTON) {
			Button lButton = new Button(ParentFragActivity.this);
			lButton.setBackgroundResource(R.drawable.softbar_empty_nor);
			mSoftBarBG.addView(lButton, lLayoutParam);
			lButton.setFocusable(false);
			lButton.setEnabled(false);
		} else if (intArg_softbuttonID1 != -1) {
			softBarButton1 = new Button(ParentFragActivity.this);
			// Ids run from 16384 to 16388 for slots 1 to 5, so a shared listener can tell the
			// buttons apart by getId().
			softBarButton1.setId(Properties.DYNAMIC_SOFTBUTTON_VIEW_ID);
			softBarButton1.setBackgroundResource(intArg_softbuttonID1);
			softBarButton1.setGravity(Gravity.CENTER);
			softBarButton1.setTextColor(getResources().getColor(R.color.white_default));
			softBarButton1.setOnClickListener(OnClickListener);
			mSoftBarBG.addView(softBarButton1, lLayoutParam);
		}

		if (intArg_softbuttonID2 == UNUSE_BUTTON) {
			Button lButton = new Button(ParentFragActivity.this);
			lButton.setBackgroundResource(R.drawable.softbar_empty_nor);
			mSoftBarBG.addView(lButton, lLayoutParam);
			lButton.setFocusable(false);
			lButton.setEnabled(false);
		} else if (intArg_softbuttonID2 != -1) {
			softBarButton2 = new Button(ParentFragActivity.this);
			softBarButton2.setId(Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + 1);
			softBarButton2.setBackgroundResource(intArg_softbuttonID2);
			softBarButton2.setGravity(Gravity.CENTER);
			softBarButton2.setTextColor(getResources().getColor(R.color.white_default));
			softBarButton2.setOnClickListener(OnClickListener);
			mSoftBarBG.addView(softBarButton2, lLayoutParam);
		}

		if (intArg_softbuttonID3 == UNUSE_BUTTON) {
			Button lButton = new Button(ParentFragActivity.this);
			lButton.setBackgroundResource(R.drawable.softbar_empty_nor);
			mSoftBarBG.addView(lButton, lLayoutParam);
			lButton.setFocusable(false);
			lButton.setEnabled(false);
		} else if (intArg_softbuttonID3 != -1) {
			softBarButton3 = new Button(ParentFragActivity.this);
			softBarButton3.setId(Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + 2);
			softBarButton3.setBackgroundResource(intArg_softbuttonID3);
			softBarButton3.setGravity(Gravity.CENTER);
			softBarButton3.setTextColor(getResources().getColor(R.color.white_default));
			softBarButton3.setOnClickListener(OnClickListener);
			mSoftBarBG.addView(softBarButton3, lLayoutParam);
		}

		if (intArg_softbuttonID4 == UNUSE_BUTTON) {
			Button lButton = new Button(ParentFragActivity.this);
			lButton.setBackgroundResource(R.drawable.softbar_empty_nor);
			mSoftBarBG.addView(lButton, lLayoutParam);
			lButton.setFocusable(false);
			lButton.setEnabled(false);
		} else if (intArg_softbuttonID4 != -1) {
			softBarButton4 = new Button(ParentFragActivity.this);
			softBarButton4.setId(Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + 3);
			softBarButton4.setBackgroundResource(intArg_softbuttonID4);
			softBarButton4.setGravity(Gravity.CENTER);
			softBarButton4.setTextColor(getResources().getColor(R.color.white_default));
			softBarButton4.setOnClickListener(OnClickListener);
			mSoftBarBG.addView(softBarButton4, lLayoutParam);
		}

		if (intArg_softbuttonID5 == UNUSE_BUTTON) {
			Button lButton = new Button(ParentFragActivity.this);
			lButton.setBackgroundResource(R.drawable.softbar_empty_nor);
			mSoftBarBG.addView(lButton, lLayoutParam);
			lButton.setFocusable(false);
			lButton.setEnabled(false);
		} else if (intArg_softbuttonID5 != -1) {
			softBarButton5 = new Button(ParentFragActivity.this);
			softBarButton5.setId(Properties.DYNAMIC_SOFTBUTTON_VIEW_ID + 4);
			softBarButton5.setBackgroundResource(intArg_softbuttonID5);
			softBarButton5.setGravity(Gravity.CENTER);
			softBarButton5.setTextColor(getResources().getColor(R.color.white_default));
			softBarButton5.setOnClickListener(OnClickListener);
			mSoftBarBG.addView(softBarButton5, lLayoutParam);
		}
	}

	/**
	 * @brief	[softBar]
	 * edit버튼 이미지를 눌림 상태에 따라 변경
	 * @param boolArg_edit[in] 버튼누름상태
	 */
	protected void changeSoftBarButtonImage(boolean boolArg_edit) {
		// softBarButton1 is null until slot 1 has been built with a drawable id, so calling this
		// before then throws NullPointerException.
		if (boolArg_edit) {
			softBarButton1.setBackgroundResource(R.drawable.softbar_edit_ro);
		} else {
			softBarButton1.setBackgroundResource(R.drawable.softbar_edit_nor);
		}
	}

	/**
	 * @brief	[TitleBar]
	 * 타이틀 바의 타이틀을 갱신
	 * @param intArg_titleID[in] 화면 타이틀 String RID
	 */
	protected void changeTitle(int intArg_titleID) {
		((TextView)titleBar.findViewById(R.id.PageTitle)).setText(intArg_titleID);
	}

	/**
	 * @brief	 ParentFragActivity 기본 생성자
	 */
	public ParentFragActivity() {  }

	/**
	 * @brief	공통 layout을 적용하고, 해당 layout의 llFragment에 값 1로 Fragment를 추가 해준다.
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not restored: loadFragment adds a fresh one with its callback, and a
		// restored copy would stay under it.
		super.onCreate(null);
		// The layout must be set before loadFragment, which adds into R.id.llFragment inside it.
		setContentView(R.layout.common_fragmentactivity);
		// Every subclass must return a fragment from getFragment for position 1.
		loadFragment(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @brief	[공통]
	 * 해당 layout의 타이틀바의 버튼과, softBar의 버튼을 Enable값을 통해서 조절해준다.
	 * @param boolArg_isEnabled ENABLE[true]/DISABLE[false]
	 */
	protected void setAllButtonEnable(boolean boolArg_isEnabled) {
		// The blank softbar buttons are kept in no field, so they stay disabled whatever is passed
		// here.
		if(backButton != null)
			backButton.setEnabled(boolArg_isEnabled);

		if(menuButton != null)
			menuButton.setEnabled(boolArg_isEnabled);

		if(titleButton1 != null)
			titleButton1.setEnabled(boolArg_isEnabled);

		if(titleButton2 != null)
			titleButton2.setEnabled(boolArg_isEnabled);

		if(softBarButton1 != null)
			softBarButton1.setEnabled(boolArg_isEnabled);

		if(softBarButton2 != null)
			softBarButton2.setEnabled(boolArg_isEnabled);

		if(softBarButton3 != null)
			softBarButton3.setEnabled(boolArg_isEnabled);

		if(softBarButton4 != null)
			softBarButton4.setEnabled(boolArg_isEnabled);

		if(softBarButton5 != null)
			softBarButton5.setEnabled(boolArg_isEnabled);
	}

	/**
	 * @brief	[softBar]
	 * softBar 안보이게 처리
	 */
	protected void setSoftBar() {
		// This only hides the bar. The button fields keep their views, so setAllButtonEnable still
		// reaches them.
		softBar = (Softbar) findViewById(R.id.SoftBar);
		softBar.setVisibility(View.GONE);
	}

	/**
	 * @brief	[softBar]
	 * softBar 버튼 3개 활성화, 백그라운드 그림, onclick리스너 설정
	 * @param intArg_softbuttonID1[in] 버튼1 백그라운드 그림 리소스
	 * @param intArg_softbuttonID2[in] 버튼2 백그라운드 그림 리소스
	 * @param intArg_softbuttonID3[in] 버튼3 백그라운드 그림 리소스
	 * @param OnClickListener[in] 버튼클릭 리스너
	 */
	protected void setSoftBar(int intArg_softbuttonID1, int intArg_softbuttonID2, int intArg_softbuttonID3,
			View.OnClickListener OnClickListener) {
		// Slots 4 and 5 are skipped, so the three buttons go into fields 1 to 3.
		buildSoftBar(3, intArg_softbuttonID1, intArg_softbuttonID2, intArg_softbuttonID3, -1, -1, OnClickListener);
	}

	/**
	 * @brief	[softBar]
	 * softBar 버튼 2개 활성화, 백그라운드 그림, onclick리스너 설정
	 * @param intArg_softbuttonID1[in] 버튼1 백그라운드 그림 리소스
	 * @param intArg_softbuttonID2[in] 버튼2 백그라운드 그림 리소스
	 * @param OnClickListener[in] 버튼클릭 리스너
	 */
	protected void setSoftBar(int intArg_softbuttonID1, int intArg_softbuttonID2, View.OnClickListener OnClickListener) {
		// The two-button bar uses slots 4 and 5, not 1 and 2. Later image or text changes must go
		// through the fourth and fifth arguments, and the ids are 16387 and 16388.
		buildSoftBar(2, -1, -1, -1, intArg_softbuttonID1, intArg_softbuttonID2, OnClickListener);
	}

	/**
	 * @brief	[softBar]
	 * softBar 버튼 1개 활성화, 백그라운드 그림, onclick리스너 설정
	 * @param intArg_softbuttonID1[in] 버튼1 백그라운드 그림 리소스
	 * @param OnClickListener[in] 버튼클릭 리스너
	 */
	protected void setSoftBar(int intArg_softbuttonID1, View.OnClickListener OnClickListener) {
		// A single button with weight sum 1 fills the bar and gets id 16384.
		buildSoftBar(1, intArg_softbuttonID1, -1, -1, -1, -1, OnClickListener);
	}

	/**
	 * @brief	[softBar]
	 * 버튼 이미지 설정
	 * @param intArg_softbuttonID1[in] 버튼1 백그라운드 그림 리소스
	 * @param intArg_softbuttonID2[in] 버튼2 백그라운드 그림 리소스
	 * @param intArg_softbuttonID3[in] 버튼3 백그라운드 그림 리소스
	 * @param intArg_softbuttonID4[in] 버튼4 백그라운드 그림 리소스
	 * @param intArg_softbuttonID5[in] 버튼5 백그라운드 그림 리소스
	 */
	protected void setSoftBarImage(int intArg_softbuttonID1, int intArg_softbuttonID2, int intArg_softbuttonID3,
			int intArg_softbuttonID4, int intArg_softbuttonID5) {
		// A value of 0 leaves that slot's image unchanged. A nonzero value for a slot that was
		// never built throws NullPointerException.
		if (intArg_softbuttonID1 != 0) {
			softBarButton1.setBackgroundResource(intArg_softbuttonID1);
		}
		if (intArg_softbuttonID2 != 0) {
			softBarButton2.setBackgroundResource(intArg_softbuttonID2);
		}
		if (intArg_softbuttonID3 != 0) {
			softBarButton3.setBackgroundResource(intArg_softbuttonID3);
		}
		if (intArg_softbuttonID4 != 0) {
			softBarButton4.setBackgroundResource(intArg_softbuttonID4);
		}
		if (intArg_softbuttonID5 != 0) {
			softBarButton5.setBackgroundResource(intArg_softbuttonID5);
		}
	}

	/**
	 * @brief	[softBar]
	 * 버튼 텍스트 설정
	 * @param intArg_softbuttonTextID1[in] 버튼1 텍스트 String 리소스
	 * @param intArg_softbuttonTextID2[in] 버튼2 텍스트 String 리소스
	 * @param intArg_softbuttonTextID3[in] 버튼3 텍스트 String 리소스
	 * @param intArg_softbuttonTextID4[in] 버튼4 텍스트 String 리소스
	 * @param intArg_softbuttonTextID5[in] 버튼5 텍스트 String 리소스
	 */
	protected void setSoftBarText(int intArg_softbuttonTextID1, int intArg_softbuttonTextID2, int intArg_softbuttonTextID3,
			int intArg_softbuttonTextID4, int intArg_softbuttonTextID5) {
		// A value of 0 leaves that slot's text unchanged. A nonzero value for a slot that was
		// never built throws NullPointerException.
		if (intArg_softbuttonTextID1 != 0) {
			softBarButton1.setText(intArg_softbuttonTextID1);
		}
		if (intArg_softbuttonTextID2 != 0) {
			softBarButton2.setText(intArg_softbuttonTextID2);
		}
		if (intArg_softbuttonTextID3 != 0) {
			softBarButton3.setText(intArg_softbuttonTextID3);
		}
		if (intArg_softbuttonTextID4 != 0) {
			softBarButton4.setText(intArg_softbuttonTextID4);
		}
		if (intArg_softbuttonTextID5 != 0) {
			softBarButton5.setText(intArg_softbuttonTextID5);
		}
	}

	/**
	 * @brief	[TitleBar]
	 * title바 sStringArg_pageTitleID, 뒤로가기버튼, 메뉴버튼, 버튼1, 버튼2 설정, 
	 * @param sStringArg_pageTitleID[in] String 값
	 * @param intArg_backbtn[in] 백버튼 보이기/안보이기
	 * @param intArg_btnmenu[in] 메뉴버튼 보이기/안보이기
	 * @param intArg_menubgimg1[in] 버튼1 백그라운드 그림 리소스
	 * @param intArg_menubgimg2[in] 버튼2 백그라운드 그림 리소스
	 * @param OnClickListener[in] 버튼클릭 리스너
	 */
	protected void setTitleBar(int sStringArg_pageTitleID, int intArg_backbtn, int intArg_btnmenu,
			int intArg_menubgimg1, int intArg_menubgimg2, View.OnClickListener OnClickListener) {
		// getString throws Resources.NotFoundException for an unknown id.
		String sStringArg_pageTitle = getString(sStringArg_pageTitleID);
		setTitleBar(sStringArg_pageTitle, intArg_backbtn, intArg_btnmenu, intArg_menubgimg1, intArg_menubgimg2, OnClickListener);
	}

	/**
	 * @brief	[TitleBar]
	 * title바 sStringArg_pageTitleID, 뒤로가기버튼, 메뉴버튼, 버튼1, 버튼2 설정
	 * @param sStringArg_pageTitle[in] String 값
	 * @param intArg_backbtn[in] 백버튼 보이기/안보이기
	 * @param intArg_btnmenu[in] 메뉴버튼 보이기/안보이기
	 * @param intArg_menubgimg1[in] 버튼1 백그라운드 그림 리소스
	 * @param intArg_menubgimg2[in] 버튼2 백그라운드 그림 리소스
	 * @param OnClickListener[in] 버튼클릭 리스너
	 */
	protected void setTitleBar(String sStringArg_pageTitle, int intArg_backbtn, int intArg_btnmenu,
			int intArg_menubgimg1, int intArg_menubgimg2, View.OnClickListener OnClickListener) {
		// The buttons are stored here so that setAllButtonEnable can reach them later.
		titleBar = (View) findViewById(R.id.TitleBar);
		((TextView)titleBar.findViewById(R.id.PageTitle)).setText(sStringArg_pageTitle);

		backButton = (Button) titleBar.findViewById(R.id.titlebtnback);
		menuButton = (Button) titleBar.findViewById(R.id.titlebtnmenu);
		titleButton1 = (Button) titleBar.findViewById(R.id.titlebtn1);
		titleButton2 = (Button) titleBar.findViewById(R.id.titlebtn2);

		// Only exactly 1 (USE_BUTTON) shows the button; 0 or any other value hides it.
		if(intArg_backbtn == USE_BUTTON) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(OnClickListener);
		}
		else
			backButton.setVisibility(View.GONE);
		
		if(intArg_btnmenu == USE_BUTTON) {
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setOnClickListener(OnClickListener);
		}
		else
			menuButton.setVisibility(View.GONE);
		
		// A nonzero drawable id both shows the button and sets its image, and 0 hides it. All four
		// title buttons share one listener.
		if(intArg_menubgimg1 != 0) {
			titleButton1.setVisibility(View.VISIBLE);
			titleButton1.setBackgroundResource(intArg_menubgimg1);
			titleButton1.setOnClickListener(OnClickListener);
		}
		else
			titleButton1.setVisibility(View.GONE);

		if(intArg_menubgimg2 != 0) {
			titleButton2.setVisibility(View.VISIBLE);
			titleButton2.setBackgroundResource(intArg_menubgimg2);
			titleButton2.setOnClickListener(OnClickListener);
		}
		else
			titleButton2.setVisibility(View.GONE);
	}

	/**
	 * @brief	버튼들을 비활성화하고 0.5초 후 다시 활성화한다.
	 *
	 */
	public class ButtonEnableAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * An optional extra view toggled along with the bar buttons; null is allowed.
		 */
		View targetView = null;

		public ButtonEnableAsyncTask(View _targetView) {
			super();
			targetView = _targetView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// This runs off the UI thread, so the 500 ms wait does not block input. If
				// interrupted, it returns early and the buttons come back sooner.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread and re-enables every bar button, including any that were
			// disabled before the task started.
			setAllButtonEnable(true);
			if(targetView != null)
				targetView.setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// execute() calls this on the calling thread before it returns, so the buttons are
			// already disabled when the background wait begins.
			setAllButtonEnable(false);
			if(targetView != null)
				targetView.setEnabled(false);
			super.onPreExecute();
		}
	}
}
