/*
 * Feeds MyXmlPullParser server replies in two shapes, a single <string> value and a <root> of
 * <item> records, plus the bare "-3" reply. value() and root() build those shapes behind the XML
 * header. On failure the methods differ: they return null, an empty string, an empty array, false,
 * or an empty but non-null object. The last test checks that downloaded detail, heart-rate and
 * alarm records come back in the layouts the app uses.
 */
package com.sz.vidonn2.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.PKData;
import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;
import com.sz.vidonn2.data.UserInfoData;
import com.sz.vidonn2.data.X6DetailData;

/** The server's two reply shapes, and the "-3" failure reply that every caller also parses. */
@RunWith(RobolectricTestRunner.class)
public class MyXmlPullParserTest {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private final MyXmlPullParser parser = new MyXmlPullParser();

	private static String value(String v) {
		return HEAD + "<string>" + v + "</string>";
	}

	private static String root(String items) {
		return HEAD + "<root>" + items + "</root>";
	}

	@Test
	public void resultReplies() {
		// A <string> reply yields its text as is, whether a result word or a code.
		assertEquals("true", parser.ParserUserLogin(value("true")));
		assertEquals("10019", parser.ParserUserLogin(value("10019")));
		// LoginActivity compares the parsed text first, then tests the raw reply for "-3".
		assertEquals("-3", parser.ParserUserLogin("-3"));

		assertEquals("22#8", parser.ParserSleepTime(value("22#8")));
		assertNull(parser.ParserSleepTime("-3"));
		// The &amp; entity is decoded to &.
		assertEquals("A & B", parser.ParserServiceMSG(value("A &amp; B")));
		assertEquals("", parser.ParserServiceMSG("-3"));
		// The failure reply and an empty value both give an empty string.
		assertEquals("", parser.ParserServiceMSG(value("")));

		// LoginID and Password are joined with "-".
		assertEquals("qqABC-pw", parser.ParserOtherLogin(root("<item><LoginID>qqABC</LoginID><Password>pw</Password></item>")));
		// A <string> reply has no item, so the result is null.
		assertNull(parser.ParserOtherLogin(value("false")));

		String[] app = parser.ParserUPSData(root("<item><VersionCode>2</VersionCode><VersionName>1.1</VersionName>"
				+ "<Url>http://h/files/app_2.apk</Url><Description_cn>c</Description_cn><Description_en>e</Description_en></item>"));
		// Fields come back in element order: VersionCode, VersionName, Url, Description_cn,
		// Description_en.
		assertArrayEquals(new String[] { "2", "1.1", "http://h/files/app_2.apk", "c", "e" }, app);
		// Failure gives an empty array here, not null.
		assertEquals(0, parser.ParserUPSData("-3").length);

		assertArrayEquals(new String[] { "V1.1", "http://h/files/firmware_x6.bin" },
				parser.parserFirmwareVersion_X6(root("<item><Version>V1.1</Version><Url>http://h/files/firmware_x6.bin</Url></item>")));
		assertNull(parser.parserFirmwareVersion_X6(value("10003")));
		assertArrayEquals(new int[] { 9000, 6300, 380 },
				parser.parserHistoryBest(root("<item><Step>9000</Step><Distance>6300</Distance><Calorie>380</Calorie></item>")));
		assertEquals(0, parser.parserHistoryBest("-3").length);
	}

	@Test
	public void recordReplies() {
		UserInfoData user = parser.ParserUserIndo(root("<item><Nicname>Ann</Nicname><UheadImg>head_default.png</UheadImg>"
				+ "<Usex>1</Usex><Uheight>170</Uheight><Uweight></Uweight><GroupID>-1</GroupID><Sedentary>45</Sedentary></item>"));
		assertEquals("Ann", user.getName());
		assertEquals("head_default.png", user.getHeadImgUrl());
		// A blank weight sends the user to the first-profile screen.
		assertEquals("", user.getWeight());
		// Sedentary is parsed to an int, while the other profile fields stay strings.
		assertEquals(45, user.getSedentary());

		FriendsData friends = parser.ParserFriendsData(root("<item><LoginID>b@x.com</LoginID><Nicname>Bob</Nicname><Step>3030</Step></item>"
				+ "<item><LoginID>a@x.com</LoginID><Nicname>Ann</Nicname><Step>620</Step></item>"));
		assertEquals(2, friends.friendsList.size());
		assertEquals("b@x.com", friends.friendsList.get(0).getLoginID());
		assertEquals("620", friends.friendsList.get(1).getStep());
		// An empty root gives an empty list, where "-3" gives null.
		assertEquals(0, parser.ParserFriendsData(root("")).friendsList.size());

		TrendData hours = parser.ParserTrendData(root("<item><acttime>2015-03-07 09:00:00</acttime><step>500</step>"
				+ "<distance>400</distance><calorie>24</calorie><sleep>0</sleep><storey>0</storey></item>"));
		assertEquals("2015-03-07 09:00:00", hours.trendDataList.get(0).getActtime());
		assertEquals("400", hours.trendDataList.get(0).getDistance());

		PKData pk = parser.ParserPKData(root("<item><PKID>1</PKID><PKName>Duel</PKName><MySteps>10</MySteps><CompID>b@x.com</CompID>"
				+ "<vScore>20</vScore><RemainingTime>0</RemainingTime><PKStatus>2</PKStatus></item>"));
		assertEquals("2", pk.PKList.get(0).getPKStatus());
		// The item has no CompSteps element, and the getter reports "0".
		assertEquals("0", pk.PKList.get(0).getCompSteps());

		SleepData sleep = parser.ParserSleepData(root("<item><Date_Start>2015-03-06 22:00:00</Date_Start>"
				+ "<Date_Stop>2015-03-07 08:00:00</Date_Stop><Date>2015-03-07</Date><Rolls>20,100,5</Rolls></item>"));
		assertEquals("2015-03-07 08:00:00", sleep.sleepList.get(0).getDate_Stop());
		// The comma-separated Rolls text is split into ints.
		assertArrayEquals(new int[] { 20, 100, 5 }, sleep.sleepList.get(0).getRolls());

		assertEquals(1, parser.ParserFriendApplyList(root("<item><LoginID>a@x.com</LoginID><Type>1</Type></item>")).msgList.get(0).getType());
		assertEquals("7", parser.ParserPKMessage(root("<item><PKID>7</PKID><Type>2</Type></item>")).msgList.get(0).getPKID());

		// The failure reply gives null lists, except the top 3, which the caller uses at once.
		assertNull(parser.ParserUserIndo("-3"));
		assertNull(parser.ParserFriendsData("-3"));
		assertNull(parser.ParserFriendSSsData(value("false")));
		assertNull(parser.ParserTrendData("-3"));
		assertNull(parser.ParserPKData("-3"));
		assertNull(parser.ParserSleepData("-3"));
		assertNull(parser.ParserFriendApplyList("-3"));
		assertNull(parser.ParserPKMessage("-3"));
		assertNull(parser.parserRankingTop50("-3"));
		assertNull(parser.parserGoodOrBadData("-3"));
		assertNull(parser.ParserTrendDataDetail_X6("-3"));
		assertNull(parser.ParserDetailData_HeartRate("-3"));
		assertNull(parser.ParserDeviceID("-3"));
		assertFalse(parser.ParserAlarmClockData("-3"));
		// Failure gives empty arrays, not null.
		assertEquals(0, parser.ParserTop3Ranking("-3").getName().length);
		assertEquals("False", parser.ParserTop3Ranking(root("<item><Userid>a</Userid><Name>A</Name><IsFriend>False</IsFriend></item>"))
				.getIsFriend()[0]);
	}

	@Test
	public void downloadsMirrorTheUploads() {
		// Per-slot detail comes back as uploaded ("steps,distance,calories,type"); the app keeps {type, steps}.
		X6DetailData detail = parser.ParserTrendDataDetail_X6(root("<item><a>2015-03-07 09:00:00</a><s>30</s>"
				+ "<de>10,7,0,1_20,14,1,1_5,0,0,0</de></item>"));
		X6DetailData.X6DetailItem hour = detail.x6DetailList.get(0);
		assertEquals(9, hour.getDate().get(Calendar.HOUR_OF_DAY));
		// Month 03 in the text reads as 2 because Calendar months start at 0.
		assertEquals(2, hour.getDate().get(Calendar.MONTH));
		// "_" separates slots and "," separates fields. Slot "20,14,1,1" becomes {last field,
		// first field} = {1, 20}, and "5,0,0,0" becomes {0, 5}.
		assertArrayEquals(new int[] { 1, 20 }, hour.getHourData()[1]);
		assertArrayEquals(new int[] { 0, 5 }, hour.getHourData()[2]);

		// Heart-rate rows take the uploaded shape {yyyymmdd, hour, readings...}.
		List<int[]> rows = parser.ParserDetailData_HeartRate(root("<item><time>2015-03-07 09:00:00</time>"
				+ "<data>60,0,80</data><Avg>70</Avg></item>"));
		// The time splits into yyyymmdd and hour, the data values follow, and Avg is left out of
		// the row.
		assertArrayEquals(new int[] { 20150307, 9, 60, 0, 80 }, rows.get(0));

		// Alarm week flags Sunday..Saturday become the band's mask, bit 6 = Sunday.
		assertEquals(true, parser.ParserAlarmClockData(root("<item><Aname>Wake</Aname><AType>1</AType><IsClose>0</IsClose>"
				+ "<AWeek>1,0,0,0,0,0,1</AWeek><Ahour>7</Ahour><AMinute>30</AMinute></item>")));
		// Flags for Sunday and Saturday set bits 6 and 0, giving the mask 0x41 at index 2,
		// followed by hour and minute.
		assertArrayEquals(new int[] { 1, 0, 0x41, 7, 30 }, parser.getDev_Data_AlarmClock()[0]);
		// Names are kept apart from the int records, in a separate array with the same index.
		assertEquals("Wake", parser.getClockName()[0]);
	}
}
