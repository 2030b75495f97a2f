/*
 * Holds a list of users as mutable records. Callers create each entry through getFriendInfo, fill
 * it with the setters and add it to friendsList themselves. Every text field starts as empty text
 * or "0", so only the picture can be null on an entry that was never filled.
 */
package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.BitmapDrawable;

/** A list of users: the friends ranking (in rank order) or a search result. */
public class FriendsData {

	/**
	 * The list is public and mutable, and its order is the order of adding, so rank order holds
	 * only if callers add entries in that order.
	 */
	public List<FriendInfo> friendsList = new ArrayList<FriendInfo>();

	/**
	 * FriendInfo is an inner class, so each record is created through a FriendsData instance. The
	 * new record is not put into friendsList.
	 */
	public FriendInfo getFriendInfo() {
		return new FriendInfo();
	}

	public class FriendInfo {
		private String loginID = "", nicname = "", uheadImgUrl = "", step = "0", userLevelEn = "", userScore = "0";
		/**
		 * Null until a caller sets it.
		 */
		private BitmapDrawable drawableImg;

		public String getLoginID() { return loginID; }
		public void setLoginID(String loginID) { this.loginID = loginID; }
		public String getNicname() { return nicname; }
		public void setNicname(String nicname) { this.nicname = nicname; }
		public String getUheadImgUrl() { return uheadImgUrl; }
		public void setUheadImgUrl(String uheadImgUrl) { this.uheadImgUrl = uheadImgUrl; }
		public String getStep() { return step; }
		public void setStep(String step) { this.step = step; }
		public String getUserLevelEn() { return userLevelEn; }
		public void setUserLevelEn(String userLevelEn) { this.userLevelEn = userLevelEn; }
		public String getUserScore() { return userScore; }
		public void setUserScore(String userScore) { this.userScore = userScore; }
		public BitmapDrawable getDrawableImg() { return drawableImg; }
		public void setDrawableImg(BitmapDrawable drawableImg) { this.drawableImg = drawableImg; }
	}
}
