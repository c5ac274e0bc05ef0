/*
 * Holds one DVR entry as a serializable record of public String fields. All of them are set
 * together by the one constructor, and toString prints every field.
 */
package com.renrarel.common;

import java.io.Serializable;

public class DvrInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets a serialized instance be read back by another build, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String pKey;
	public String DvrType;
	public String DvrName;
	public String DvrIp;
	public String DvrPort;
	public String DvrPortEx;
	public String DvrId;
	public String DvrPwd;
	public String AutoLogin;
	public String SetChannel;
	public String isAddModify;
	public String p2pContents;
	public String setNoti;

	/**
	 * The parameter order differs from the field order: DvrPortEx comes last, after setNoti. A
	 * call that passes values in field order therefore shifts them into the wrong fields.
	 */
	public DvrInfo(String pKey, String DvrType, String DvrName, String DvrIp,
			String DvrPort, String DvrId, String DvrPwd, String AutoLogin,
			String SetChannel, String isAddModify, String p2pContents, String setNoti, String DvrPortEx) {
		this.pKey = pKey;
		this.DvrType = DvrType;
		this.DvrName = DvrName;
		this.DvrIp = DvrIp;
		this.DvrPort = DvrPort;
		this.DvrId = DvrId;
		this.DvrPwd = DvrPwd;
		this.AutoLogin = AutoLogin;
		this.SetChannel = SetChannel;
		this.isAddModify = isAddModify;
		this.p2pContents = p2pContents;
		this.setNoti = setNoti;
		this.DvrPortEx = DvrPortEx;
	}

	@Override
	public String toString() {
		// DvrPortEx is printed under the label DvrWebPort, so log lines show that name rather than
		// the field name.
		return "DvrInfo [pKey=" + pKey + ", DvrType=" + DvrType + ", DvrName="
				+ DvrName + ", DvrIp=" + DvrIp + ", DvrPort=" + DvrPort + ", DvrWebPort=" + DvrPortEx + ", DvrId=" + DvrId
				+ ", DvrPwd=" + DvrPwd + ", AutoLogin=" + AutoLogin
				+ ", SetChannel=" + SetChannel + ", isAddModify=" + isAddModify
				+ ", p2pContents=" + p2pContents + ", setNoti=" + setNoti
				+ "]";
	}
}
