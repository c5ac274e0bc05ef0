/*
 * Holds a frame's width and height together with the two counters decodeNum and surfaceNum as a
 * serializable value.
 */
package com.renrarel.common;

import java.io.Serializable;

public class ImageFrameInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int iWidth;
	public int iHeight;
	public int decodeNum;
	public int surfaceNum;

	public ImageFrameInfo(int iWidth, int iHeight, int decodeNum, int surfaceNum) {
		this.iWidth = iWidth;
		this.iHeight = iHeight;
		this.decodeNum = decodeNum;
		this.surfaceNum = surfaceNum;
	}

	@Override
	public String toString() {
		// The decoderBuffer part is constant text; this class has no field by that name.
		return "ImageFrameInfo [iWidth=" + iWidth + ", iHeight=" + iHeight
				+ ", decodeNum=" + decodeNum + ", surfaceNum=" + surfaceNum
				+ ", decoderBuffer= blablabla" + "]";
	}
}
