/*
 * Holds PK challenges as mutable records. Callers build each through getPKItem, set its fields and
 * append it to PKList. Step counts, score and remaining time are kept as text with "0" defaults. A
 * new item starts with PKStatus "-1", so until it is set it reads as waiting for acceptance.
 */
package com.sz.vidonn2.data;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.BitmapDrawable;

/** The user's PK challenges. PKStatus "-1" waits for acceptance, "2" is finished. */
public class PKData {

	/**
	 * The list is public and mutable, and its order is the order in which callers add items.
	 */
	public List<PKItem> PKList = new ArrayList<PKItem>();

	/**
	 * PKItem is an inner class, so items are created through a PKData instance. The new item is
	 * not added to PKList.
	 */
	public PKItem getPKItem() {
		return new PKItem();
	}

	public class PKItem {
		/**
		 * All text fields start non-null, so a partly filled item can be read without null checks.
		 */
		private String PKID = "", PKName = "", myName = "", mySteps = "0", compID = "", compName = "",
				compSteps = "0", vScore = "0", remainingTime = "0", PKStatus = "-1";
		/**
		 * The only field that starts null, and it stays null until a caller sets it.
		 */
		private BitmapDrawable compHead;

		public String getPKID() { return PKID; }
		public void setPKID(String PKID) { this.PKID = PKID; }
		public String getPKName() { return PKName; }
		public void setPKName(String PKName) { this.PKName = PKName; }
		public String getMyName() { return myName; }
		public void setMyName(String myName) { this.myName = myName; }
		public String getMySteps() { return mySteps; }
		public void setMySteps(String mySteps) { this.mySteps = mySteps; }
		public String getCompID() { return compID; }
		public void setCompID(String compID) { this.compID = compID; }
		public String getCompName() { return compName; }
		public void setCompName(String compName) { this.compName = compName; }
		public String getCompSteps() { return compSteps; }
		public void setCompSteps(String compSteps) { this.compSteps = compSteps; }
		public String getvScore() { return vScore; }
		public void setvScore(String vScore) { this.vScore = vScore; }
		public String getRemainingTime() { return remainingTime; }
		public void setRemainingTime(String remainingTime) { this.remainingTime = remainingTime; }
		public String getPKStatus() { return PKStatus; }
		public void setPKStatus(String PKStatus) { this.PKStatus = PKStatus; }
		public BitmapDrawable getCompHead() { return compHead; }
		public void setCompHead(BitmapDrawable compHead) { this.compHead = compHead; }
	}
}
