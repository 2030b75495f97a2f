/*
 * Keeps the top users as four parallel text arrays plus an icon array of matching size. All of
 * them are empty until setData is called.
 */
package com.sz.vidonn2.data;

import android.graphics.drawable.BitmapDrawable;

/** The three best users of the week, as parallel arrays (empty when the server gave none). */
public class RankingTop3 {

	private String[] userid = new String[0], name = new String[0], iconUrl = new String[0], isFriend = new String[0];
	private BitmapDrawable[] icon = new BitmapDrawable[0];

	public String[] getUserid() { return userid; }
	public String[] getName() { return name; }
	public String[] getIconUrl() { return iconUrl; }
	public String[] getIsFriend() { return isFriend; }
	public BitmapDrawable[] getIcon() { return icon; }

	/**
	 * Stores the arrays as given and rebuilds icon with the length of userid, so any icons set
	 * earlier are dropped. The other arrays must be as long as userid for their indexes to line
	 * up. A null userid throws NullPointerException.
	 */
	public void setData(String[] userid, String[] name, String[] iconUrl, String[] isFriend) {
		this.userid = userid;
		this.name = name;
		this.iconUrl = iconUrl;
		this.isFriend = isFriend;
		this.icon = new BitmapDrawable[userid.length];
	}

	/**
	 * An index out of range is ignored; for example, index 3 with three users does nothing. So an
	 * icon that arrives after setData has resized the array cannot throw.
	 */
	public void setIcon(BitmapDrawable icon, int index) {
		if (index >= 0 && index < this.icon.length) {
			this.icon[index] = icon;
		}
	}
}
