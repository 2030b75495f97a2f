package com.sz.vidonn2.net;

import android.graphics.drawable.BitmapDrawable;

/**
 * One head-icon download: where it comes from, which list entry it belongs to and, once loaded,
 * the image. Type 0/5 = own icon, 1 = friend, 2 = search result, 3 = top 3, 4 = top 50.
 */
public class DownImag {

	private int type;
	private int index;
	private String url;
	private String imgName;
	private String nicname;
	private BitmapDrawable imag;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setNicname(String nicname) {
		this.nicname = nicname;
	}

	public BitmapDrawable getImag() {
		return imag;
	}

	public void setImag(BitmapDrawable imag) {
		this.imag = imag;
	}
}
