/*
 * A flat profile record made of text fields with getters and setters, plus one int field,
 * sedentary. Every text field starts non-null, most as empty text or "0". A few have fixed
 * defaults: birthday "1990-01-01", height "175", groupID "-1" and scoreTaget "10000". Callers
 * parse the numeric text themselves, so a value that is not a number shows up only when it is
 * parsed.
 */
package com.sz.vidonn2.data;

/**
 * The user's profile as the server and the local store keep it. Numbers are held as text, as
 * the server sends them.
 */
public class UserInfoData {

	/**
	 * These defaults are what a profile reads before it is filled. weight starts empty rather than
	 * "0", so code that parses it must handle empty text, while height parses to 175 when unset.
	 */
	private String email = "", mobile = "", name = "", headImgUrl = "", score = "0", level = "0",
			levelEn = "", introduce = "", sex = "0", birthday = "1990-01-01", height = "175",
			weight = "", deviceID = "", createDate = "", lastLoginDate = "", loginCount = "0",
			groupID = "-1", scoreTaget = "10000";
	/**
	 * The only field held as an int, so it has to be converted when it moves to or from the
	 * server's text values.
	 */
	private int sedentary = 0;

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getHeadImgUrl() { return headImgUrl; }
	public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
	public String getScore() { return score; }
	public void setScore(String score) { this.score = score; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getLevelEn() { return levelEn; }
	public void setLevelEn(String levelEn) { this.levelEn = levelEn; }
	public String getIntroduce() { return introduce; }
	public void setIntroduce(String introduce) { this.introduce = introduce; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	/**
	 * The default is in "yyyy-MM-dd" form, but nothing here checks the format of a value that is
	 * set.
	 */
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
	public String getDeviceID() { return deviceID; }
	public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
	public String getCreateDate() { return createDate; }
	public void setCreateDate(String createDate) { this.createDate = createDate; }
	public String getLastLoginDate() { return lastLoginDate; }
	public void setLastLoginDate(String lastLoginDate) { this.lastLoginDate = lastLoginDate; }
	public String getLoginCount() { return loginCount; }
	public void setLoginCount(String loginCount) { this.loginCount = loginCount; }
	/**
	 * Defaults to "-1" rather than empty text, so an unset group still parses as a number.
	 */
	public String getGroupID() { return groupID; }
	public void setGroupID(String groupID) { this.groupID = groupID; }
	/**
	 * Defaults to "10000"; like the other numbers, it is text until a caller parses it.
	 */
	public String getScoreTaget() { return scoreTaget; }
	public void setScoreTaget(String scoreTaget) { this.scoreTaget = scoreTaget; }
	public int getSedentary() { return sedentary; }
	public void setSedentary(int sedentary) { this.sedentary = sedentary; }
}
