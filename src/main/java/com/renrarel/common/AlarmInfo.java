/*
 * Serializable record of one alarm channel, its name and two flags, with a toString that prints
 * every field.
 */
package com.renrarel.common;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean bEnable;
	public boolean bOn;
	public int channel; // alarm channel
	public String alarmName; // alarm name

	/**
	 * Argument order puts bOn before bEnable, the reverse of the field declaration order.
	 */
	public AlarmInfo(int channel, String alarmName, boolean bOn, boolean bEnable) {
        this.channel = channel;
        this.alarmName = alarmName;
        this.bOn = bOn;
        this.bEnable = bEnable;
    }

	
	@Override
	public String toString() {
		return "AlarmInfo [channel=" + channel + ", alarmName=" + alarmName + ", bOn=" + bOn + ", bEnable="
				+ bEnable + "]";
	}
}
