/*
 * Carries an event type, a date held as a short array, a channel mask and the two flags hasNext
 * and hasPrev, all set through one private assign method.
 */
package com.renrarel.common;

import java.io.Serializable;
import java.util.Arrays;

public class EventListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int channelMask;
	public short[] date;
	public boolean hasNext;
	public boolean hasPrev;
	public int type;

	/**
	 * The short form leaves both hasNext and hasPrev false.
	 */
	public EventListInfo(int type, short[] date, int channelMask) {
		assign(false, false, type, date, channelMask);
	}

	public EventListInfo(boolean hasNext, boolean hasPrev, int type,
						 short[] date, int channelMask) {
		assign(hasNext, hasPrev, type, date, channelMask);
	}

	private void assign(boolean hasNext, boolean hasPrev, int type,
			short[] date, int channelMask) {
		this.hasNext = hasNext;
		this.hasPrev = hasPrev;
		this.type = type;
		// Only the array reference is kept, so later changes to the caller's array show through
		// this object.
		this.date = date;
		this.channelMask = channelMask;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the date element by element instead of as an array identity.
		return "EventListInfo [hasNext=" + hasNext + ", hasPrev=" + hasPrev
				+ ", type=" + type + ", date=" + Arrays.toString(date)
				+ ", channelMask=" + channelMask + "]";
	}
}
