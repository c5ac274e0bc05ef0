/*
 * Holds one notification row as strings. pKey comes first, then IP, port, event, channel number
 * and date-time, the same order as the table's columns, so NotiDBManager can fill it straight from
 * cursor columns 0 to 5.
 */
package com.renrarel.common;

import java.io.Serializable;

public class NotificationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String pKey;
	public String NotiIp;
	public String NotiPort;
	public String NotiEvent;
	public String NotiChannelNum;
	public String NotiDateTime;

	/**
	 * All values stay strings; a numeric event arrives as its decimal text, for example 3 as "3".
	 */
	public NotificationInfo(String pKey, String NotiIp, String NotiPort,
			String NotiEvent, String NotiChannelNum, String NotiDateTime) {
		this.pKey = pKey;
		this.NotiIp = NotiIp;
		this.NotiPort = NotiPort;
		this.NotiEvent = NotiEvent;
		this.NotiChannelNum = NotiChannelNum;
		this.NotiDateTime = NotiDateTime;
	}

	@Override
	public String toString() {
		return "NotificationInfo [pKey=" + pKey + ", NotiIp=" + NotiIp
				+ ", NotiPort=" + NotiPort + ", NotiEvent=" + NotiEvent
				+ ", NotiChannelNum=" + NotiChannelNum + ", NotiDateTime="
				+ NotiDateTime + "]";
	}
}
