/*
 * Serializable record of one display channel: its number and name, integer flags for existence,
 * visibility and PTZ support, and a reserved value. The public fields are set in constructor
 * order, and toString prints them all.
 */
package com.renrarel.common;

import java.io.Serializable;

public class ChannelList implements Serializable {
	private static final long serialVersionUID = 1L;

	public int chNum; // Display channel
	public int bExist; // Existence of Device
	public int hidden; // Display
	public int bPTZ; // PTZ Avaliable
	public int reserved; // Reserved
	public String name; // Channel Name

	public ChannelList(int chNum, int bExist, int hidden, int bPTZ, int reserved, String name) {
        this.chNum = chNum;
        this.bExist = bExist;
        this.hidden = hidden;
        this.bPTZ = bPTZ;
        this.reserved = reserved;
        this.name = name;
    }

	@Override
	public String toString() {
		return "ChannelList [chNum=" + chNum + ", bExist=" + bExist + ", hidden=" + hidden + ", bPTZ=" + bPTZ
				+ ", reserved=" + reserved + ", name=" + name + "]";
	}
}
