/*
 * Mutable row model for list adapters: six string slots, an int, a string array and two booleans,
 * each with a plain getter and setter. CustomPopupAdapter reads Item1 and Item2 as a row's name
 * and value and uses bCheckBox as the row's checked state. toString prints every field, expanding
 * Item8 with Arrays.toString.
 */
package com.renrarel.common;

import java.util.Arrays;

public class ContentListInfo {
	private String Item1;
	private String Item2;
	private String Item3;
	private String Item4;
	private String Item5;
	private String Item6;
	
	/**
	 * Item8 is stored and returned as the same array reference, so changes made through either
	 * side are shared.
	 */
	private String[] Item8;
	private int Item7;
	private boolean bCheckBox;
	private boolean bFlag;
	
	/**
	 * getBoolItem and setBoolItem read and write bFlag, which is separate from the checkbox state.
	 */
	public boolean getBoolItem() {
		return bFlag;
	}

	public boolean getCheckBox() {
		return bCheckBox;
	}
	
	public String getItem1() {
		return Item1;
	}
	public String getItem2() {
		return Item2;
	}

	public String getItem3() {
		return Item3;
	}

	public String getItem4() {
		return Item4;
	}
	
	public String getItem5() {
		return Item5;
	}
	
	public String getItem6() {
		return Item6;
	}

	public int getItem7() {
		return Item7;
	}
	
	public String[] getItem8() {
		return Item8;
	}
	
	public void setBoolItem(boolean flag) {
		this.bFlag = flag;
	}
	
	public void setCheckBox(boolean flag) {
		this.bCheckBox = flag;
	}
	
	public void setItem1(String item1) {
		this.Item1 = item1;
	}

	public void setItem2(String item2) {
		this.Item2 = item2;
	}

	public void setItem3(String item3) {
		this.Item3 = item3;
	}

	public void setItem4(String item4) {
		this.Item4 = item4;
	}

	public void setItem5(String item5) {
		this.Item5 = item5;
	}

	public void setItem6(String item6) {
		this.Item6 = item6;
	}
	
	public void setItem7(int item7) {
		this.Item7 = item7;
	}
	
	public void setItem8(String[] item8) {
		this.Item8 = item8;
	}
	
	@Override
	public String toString() {
		return "ContentListInfo [Item1=" + Item1 + ", Item2=" + Item2
				+ ", Item3=" + Item3 + ", Item4=" + Item4 + ", Item5=" + Item5 +", Item6=" + Item6 +", Item8=" + Arrays.toString(Item8) +
				", Item7=" + Item7 + ", bCheckBox=" + bCheckBox + ", bFlag=" + bFlag +  "]";
	}

}
