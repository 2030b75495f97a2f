/*
 * Holds ranking entries as mutable records. Callers create each through getRankingInfo, fill it
 * and append it to rankingList. The list keeps insertion order, so best-first holds only if
 * entries are added that way. Text fields default to empty text or "0", friends defaults to false
 * and the picture to null.
 */
package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.BitmapDrawable;

/** The fifty best users of the week, best first. */
public class RankingTop50 {

	/**
	 * The list is public, so any holder of this object can reorder or change it.
	 */
	public List<RankingInfo> rankingList = new ArrayList<RankingInfo>();

	/**
	 * Returns a new record tied to this object. It is not yet in rankingList.
	 */
	public RankingInfo getRankingInfo() {
		return new RankingInfo();
	}

	public class RankingInfo {
		private String num = "", loginID = "", name = "", step = "0", usex = "0", uheadImgUrl = "";
		/**
		 * False until a caller sets it.
		 */
		private boolean friends;
		/**
		 * Null until a caller sets it.
		 */
		private BitmapDrawable drawableImg;

		public String getNum() { return num; }
		public void setNum(String num) { this.num = num; }
		public String getLoginID() { return loginID; }
		public void setLoginID(String loginID) { this.loginID = loginID; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getStep() { return step; }
		public void setStep(String step) { this.step = step; }
		public String getUsex() { return usex; }
		public void setUsex(String usex) { this.usex = usex; }
		public String getUheadImgUrl() { return uheadImgUrl; }
		public void setUheadImgUrl(String uheadImgUrl) { this.uheadImgUrl = uheadImgUrl; }
		public boolean getFriends() { return friends; }
		public void setFriends(boolean friends) { this.friends = friends; }
		public BitmapDrawable getDrawableImg() { return drawableImg; }
		public void setDrawableImg(BitmapDrawable drawableImg) { this.drawableImg = drawableImg; }
	}
}
