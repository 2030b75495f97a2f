package com.sz.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sz.page.FragmentContent_Friends;
import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;

/** The Friends page (J31-J37): rankings, friends, PK challenges and evaluations, against the server replacement. */
public class FriendsJobsTest extends AppJobTest {

	private static final int NAME = R.id.listitem_friendsinfo_friends_name_TextView, MSG_NAME = R.id.listitem_msg_username_TextView;
	private MainActivity main;
	private FragmentContent_Friends page;
	private final String tag = "Zq" + System.nanoTime() % 100000000;
	private final long top = System.currentTimeMillis() / 1000; // weekly steps above any other account's

	/** A new account whose week holds these steps, uploaded for the given hour ago. */
	private String user(String nick, long steps, int hoursAgo) {
		String id = newUser(tag + nick);
		String hour = new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
		post(R.string.Url_SyncData, "LoginID", id, "DataXML", "<root><item><acttime>" + hour + "</acttime><step>" + steps + "</step></item></root>");
		return id;
	}

	private void befriend(String a, String b) {
		post(R.string.Url_FriendAdd, "LoginID", a, "FriendLoginID", b);
		post(R.string.Url_FriendConfirm, "LoginID", b, "FriendUID", a, "CType", "1");
	}

	/** Logs the user in (with a band), starts the app and opens the Friends page from the main page. */
	private void openFriends(String me) throws Exception {
		loggedIn(me, "X6-0001", 1);
		main = startMain();
		main.findViewById(R.id.RelativeLayout_Main_Friends).performClick();
		page = main.fragmentContent_Friends;
		until(() -> page.isInitView);
	}

	private void until(BooleanSupplier condition) {
		assertTrue(host.runUntil(condition, 15000));
	}

	private View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(row(list, i), id).trim());
		return out;
	}

	private void clickRow(ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
	}

	/** Taps the view showing the text in the dialog shown last. */
	private void tap(int string) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(string));
		assertNotNull(app.getString(string), v);
		v.performClick();
	}

	private View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	private void toast(int string) {
		final String s = app.getString(string);
		until(() -> ShadowToast.showedToast(s));
		ShadowToast.reset();
	}

	private boolean downloaded(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_user_head_nohead;
	}

	private String server(int url, String me) {
		return post(url, "LoginID", me, "UserId", me);
	}

	@Test
	public void j31_rankingListWithAvatarsPodiumAndPullToRefresh() throws Exception {
		String me = newUser(tag + "me"), b = user("b", top + 2, 0), c = user("c", top + 1, 0);
		user("d", top + 3, 0);
		befriend(me, b);
		befriend(c, me);
		openFriends(me);
		final ListView list = page.page2_Friends_ListView;
		until(() -> list.getAdapter().getCount() == 3 && downloaded((ImageView) row(list, 2).findViewById(R.id.listitem_friendsinfo_friends_icon_Button)));
		assertEquals(List.of(tag + "b", tag + "c", tag + "me"), texts(list, NAME));
		assertEquals(List.of("" + (top + 2), "" + (top + 1), "0"), texts(list, R.id.listitem_friendsinfo_friends_weeksteps_TextView));
		// the podium: the three best weeks of all accounts, with their heads and whether they are friends
		until(() -> downloaded(page.page2_Ranking_Top3_third_Icon_TextView) && downloaded(page.page2_Ranking_Top3_first_Icon_TextView));
		assertEquals(tag + "d", page.page2_Ranking_Top3_first_Name_TextView.getText().toString());
		assertEquals(tag + "b", page.page2_Ranking_Top3_second_Name_TextView.getText().toString());
		assertEquals(app.getString(R.string.Friends_Ranking_Search_Tip_Add_Friend), page.page2_Ranking_Top3_first_IsFriend_TextView.getText().toString());
		assertEquals(app.getString(R.string.Friends_Ranking_Search_Tip_isFriend), page.page2_Ranking_Top3_third_IsFriend_TextView.getText().toString());
		// a pull shows a new friend; a second pull at once is refused
		befriend(user("e", 5, 0), me);
		until(() -> Calendar.getInstance().get(Calendar.SECOND) > 5 && Calendar.getInstance().get(Calendar.SECOND) < 50);
		pull(page.page2_Ranking_SwipeLayout);
		until(() -> list.getAdapter().getCount() == 4);
		assertEquals(tag + "e", texts(list, NAME).get(2));
		pull(page.page2_Ranking_SwipeLayout);
		toast(R.string.Main_Tip_PleaseNotRefresh_Too_Often);
	}

	@Test
	public void j32_top50() throws Exception {
		String me = newUser(tag + "me"), f = user("f", top + 2, 0), s = user("s", top + 1, 0);
		befriend(me, f);
		openFriends(me);
		page.page2_Ranking_Top3_second_Icon_TextView.performClick();
		final ListView list = (ListView) page.page2_Friends_Top50_View.findViewById(R.id.page_friends_ranking_top50_listview);
		assertTrue(list.isShown());
		until(() -> list.getAdapter().getCount() >= 3);
		View first = row(list, 0);
		assertEquals("1", text(first, R.id.listitem_top50info_friends_listid_TextView));
		assertEquals(tag + "f", text(first, R.id.listitem_top50info_friends_name_TextView).trim());
		assertEquals("" + (top + 2), text(first, R.id.listitem_top50info_friends_weeksteps_TextView));
		assertEquals(app.getString(R.string.More_Personal_Tip_Woman), text(first, R.id.listitem_top50info_friends_sex_TextView));
		assertEquals(tag + "s", text(row(list, 1), R.id.listitem_top50info_friends_name_TextView).trim());
		// a friend's row only says so; another's row asks to be friends
		clickRow(list, 0);
		toast(R.string.Friends_Ranking_Search_Tip_isFriend);
		clickRow(list, 1);
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_OK);
		assertTrue(server(R.string.Url_FriendApplyList, s).contains(me));
		main.findViewById(R.id.Button_page_data_back).performClick();
		assertTrue(page.page2_Friends_ListView.isShown());
	}

	private void search(String key) {
		page.page2_Ranking_SearchFriends_EditText.setText(key);
		page.page2_Ranking_SearchFriends_Button.performClick();
	}

	@Test
	public void j33_searchAndAddFriend() throws Exception {
		String me = newUser(tag + "me"), ann = newUser(tag + "Ann"), fr = newUser(tag + "Fr"), p = user("p", top + 1, 0);
		befriend(me, fr);
		openFriends(me);
		search(tag.toLowerCase() + "ann");
		toast(R.string.Friends_Ranking_Tip_Click_Can_Add_Friend);
		final ListView found = page.page2_SearchResult_ListView;
		until(() -> found.getAdapter().getCount() == 1);
		assertEquals(tag + "Ann", texts(found, NAME).get(0));
		clickRow(found, 0);
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_OK);
		assertTrue(server(R.string.Url_FriendApplyList, ann).contains(me));
		// a friend already: the server refuses
		search(tag + "Fr");
		until(() -> found.getAdapter().getCount() == 1 && texts(found, NAME).get(0).equals(tag + "Fr"));
		clickRow(found, 0);
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_Fail);
		// nobody found
		search(tag + "nobody");
		final String over = app.getString(R.string.Scan_Tip_SearchOver);
		until(() -> page.page2_Friends_SearchResult_NoUser_TextView.getText().toString().equals(over));
		assertTrue(page.page2_Friends_SearchResult_NoUser_TextView.isShown());
		// from the podium
		page.page2_Friends_SearchResult_Close_Button.performClick();
		until(() -> page.page2_Ranking_Top3_first_Name_TextView.getText().toString().equals(tag + "p"));
		page.page2_Ranking_Top3_first_IsFriend_TextView.performClick();
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_OK);
		assertTrue(server(R.string.Url_FriendApplyList, p).contains(me));
	}

	private void scan(String qr) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(img, "png", new File(app.getFilesDir(), "camera.png"));
		page.page2_Ranking_SearchFriends_QR_Button.performClick();
	}

	@Test
	public void j34_addFriendByQrCode() throws Exception {
		String me = newUser(tag + "me"), q = newUser(tag + "Q");
		openFriends(me);
		scan(q + "-" + tag + "Q");
		toast(R.string.page_friends_send_ok);
		until(() -> server(R.string.Url_FriendApplyList, q).contains(me));
		scan("nobody-" + tag);
		toast(R.string.Login_Tip_No_User);
		assertTrue(host.current() instanceof MainActivity);
	}

	private void pull(SwipeRefreshLayout layout) throws Exception {
		Method start = SwipeRefreshLayout.class.getDeclaredMethod("startRefresh");
		start.setAccessible(true);
		start.invoke(layout);
	}
}
