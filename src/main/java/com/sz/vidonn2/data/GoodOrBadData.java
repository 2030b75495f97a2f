/*
 * Collects friends' messages as mutable records. Callers build each record through
 * getGoodOrBadInfo, fill it and append it to goodOrBadInfoList.
 */
package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

/** Encouragements ("1") and provocations (any other type) that friends sent to the user. */
public class GoodOrBadData {

	public List<GoodOrBadInfo> goodOrBadInfoList = new ArrayList<GoodOrBadInfo>();

	/**
	 * Returns a fresh record tied to this object. It is not added to the list.
	 */
	public GoodOrBadInfo getGoodOrBadInfo() {
		return new GoodOrBadInfo();
	}

	public class GoodOrBadInfo {
		/**
		 * goodType defaults to "1", so a record whose type is never set counts as an
		 * encouragement.
		 */
		private String goodSupportUserId = "", goodNicname = "", goodType = "1";

		public String getGoodSupportUserId() { return goodSupportUserId; }
		public void setGoodSupportUserId(String goodSupportUserId) { this.goodSupportUserId = goodSupportUserId; }
		public String getGoodNicname() { return goodNicname; }
		public void setGoodNicname(String goodNicname) { this.goodNicname = goodNicname; }
		public String getGoodType() { return goodType; }
		public void setGoodType(String goodType) { this.goodType = goodType; }
	}
}
