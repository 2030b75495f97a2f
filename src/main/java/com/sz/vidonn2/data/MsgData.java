/*
 * Keeps pending requests as records. Callers build each through getMsgDataInfo, fill it with the
 * setters and append it to msgList.
 */
package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

/** Requests waiting for the user: friend requests (type 1) and PK invitations (other types). */
public class MsgData {

	public List<MsgDataInfo> msgList = new ArrayList<MsgDataInfo>();

	/**
	 * Returns a new inner record. It is not added to msgList.
	 */
	public MsgDataInfo getMsgDataInfo() {
		return new MsgDataInfo();
	}

	public class MsgDataInfo {
		private String nicname = "", loginID = "", PKID = "";
		/**
		 * Defaults to 1, so a record whose type is never set reads as a friend request.
		 */
		private int type = 1;

		public String getNicname() { return nicname; }
		public void setNicname(String nicname) { this.nicname = nicname; }
		public String getLoginID() { return loginID; }
		public void setLoginID(String loginID) { this.loginID = loginID; }
		public int getType() { return type; }
		public void setType(int type) { this.type = type; }
		public String getPKID() { return PKID; }
		public void setPKID(String PKID) { this.PKID = PKID; }
	}
}
