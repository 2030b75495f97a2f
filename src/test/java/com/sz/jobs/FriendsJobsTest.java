/*
 * Drives the Friends page of MainActivity through Robolectric against a live server, covering
 * rankings, friend search, QR add, friend requests, PK challenges and encourage/provoke
 * evaluations. Each test first builds accounts and relations with direct server posts (newUser,
 * user, befriend), then calls openFriends, and only then works the page's lists and dialogs. Rows
 * are read by asking each list's adapter for a fresh view, so rows that are off screen still
 * count. Toasts are awaited and then cleared, so each check sees only the toast it waits for.
 * Server state is checked again by posting to the list URLs.
 */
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
import com.sz.vidonn2.activity.main.MyAplication;

/** The Friends page (J31-J37): rankings, friends, PK challenges and evaluations, against the server replacement. */
public class FriendsJobsTest extends AppJobTest {

	/**
	 * Resource ids of the name text in a ranking or search row and in a message row. texts() and
	 * rowOf() look rows up by these.
	 */
	private static final int NAME = R.id.listitem_friendsinfo_friends_name_TextView, MSG_NAME = R.id.listitem_msg_username_TextView;
	private MainActivity main;
	private FragmentContent_Friends page;
	/**
	 * Unique nickname prefix per test instance, up to eight digits after "Zq", so searches and
	 * list checks only match this run's accounts.
	 */
	private final String tag = "Zq" + System.nanoTime() % 100000000;
	/**
	 * Seconds since the epoch, so a later run's top is higher than an earlier run's.
	 */
	private final long top = System.currentTimeMillis() / 1000; // weekly steps above any other account's

	/** A new account whose week holds these steps, uploaded for the given hour ago. */
	private String user(String nick, long steps, int hoursAgo) {
		// The account gets this run's tag in front of its nick, so user("b", ...) is named tag +
		// "b".
		String id = newUser(tag + nick);
		// Truncates to the start of the hour, e.g. hoursAgo 2 gives the hour two hours back; the L
		// makes the product long, so large hour counts cannot overflow int.
		String hour = new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
		post(R.string.Url_SyncData, "LoginID", id, "DataXML", "<root><item><acttime>" + hour + "</acttime><step>" + steps + "</step></item></root>");
		return id;
	}

	/**
	 * a asks b, then b confirms with a's id; the confirm must come second, since it answers the
	 * pending request.
	 */
	private void befriend(String a, String b) {
		post(R.string.Url_FriendAdd, "LoginID", a, "FriendLoginID", b);
		post(R.string.Url_FriendConfirm, "LoginID", b, "FriendUID", a, "CType", "1");
	}

	/** Logs the user in (with a band), starts the app and opens the Friends page from the main page. */
	private void openFriends(String me) throws Exception {
		// Must run before startMain, so the app starts already logged in.
		loggedIn(me, "X6-0001", 1);
		main = startMain();
		main.findViewById(R.id.RelativeLayout_Main_Friends).performClick();
		page = main.fragmentContent_Friends;
		// the page is built and the app has found the network (its timer's first check)
		assertTrue(until(() -> page.isInitView && MyAplication.netEnable));
	}

	private View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row, which reads a position whether
		// or not the list has laid it out.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Collects one text per adapter position, in adapter order and trimmed; an empty adapter gives
	 * an empty list.
	 */
	private List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(row(list, i), id).trim());
		return out;
	}

	private void clickRow(ListView list, int i) {
		// Position and id are both i, which is what the page's item listener is given.
		list.performItemClick(row(list, i), i, i);
	}

	/** Taps the view showing the text in the dialog shown last. */
	private void tap(int string) {
		// Looks only in the most recent dialog; if no shown view carries exactly that text, the
		// assertion fails and names the text.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(string));
		assertNotNull(app.getString(string), v);
		v.performClick();
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text matches
	 * and which is shown, or null.
	 */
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

	/**
	 * Resolves the string resource and awaits that exact toast text.
	 */
	private void toast(int string) {
		toast(app.getString(string));
	}

	private void toast(final String s) {
		// Waits until such a toast has been shown, then resets the record, so a later check with
		// the same text cannot pass on this one.
		assertTrue(until(() -> ShadowToast.showedToast(s)));
		ShadowToast.reset();
	}

	/**
	 * The head counts as downloaded once its drawable is no longer the default no-head image
	 * resource.
	 */
	private boolean downloaded(ImageView icon) {
		return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_user_head_nohead;
	}

	/**
	 * Posts with the id as both LoginID and UserId and returns the raw reply, which callers search
	 * for ids or names.
	 */
	private String server(int url, String me) {
		return post(url, "LoginID", me, "UserId", me);
	}

	@Test
	public void j31_rankingListWithAvatarsPodiumAndPullToRefresh() throws Exception {
		// me uploads nothing, so its week is 0. b and c sit above every older account, and d is
		// higher still but never befriended.
		String me = newUser(tag + "me"), b = user("b", top + 2, 0), c = user("c", top + 1, 0);
		user("d", top + 3, 0);
		befriend(me, b);
		// The friendship is made in both directions of asking (me asks b, c asks me), and both
		// must show in me's list.
		befriend(c, me);
		openFriends(me);
		final ListView list = page.page2_Friends_ListView;
		// Three rows (b, c, me), sorted by weekly steps. The wait also covers the downloaded head
		// of the last row.
		assertTrue(until(() -> list.getAdapter().getCount() == 3 && downloaded((ImageView) row(list, 2).findViewById(R.id.listitem_friendsinfo_friends_icon_Button))));
		assertEquals(List.of(tag + "b", tag + "c", tag + "me"), texts(list, NAME));
		assertEquals(List.of("" + (top + 2), "" + (top + 1), "0"), texts(list, R.id.listitem_friendsinfo_friends_weeksteps_TextView));
		// the podium: the three best weeks of all accounts, with their heads and whether they are friends
		assertTrue(until(() -> downloaded(page.page2_Ranking_Top3_third_Icon_TextView) && downloaded(page.page2_Ranking_Top3_first_Icon_TextView)));
		assertEquals(tag + "d", page.page2_Ranking_Top3_first_Name_TextView.getText().toString());
		assertEquals(tag + "b", page.page2_Ranking_Top3_second_Name_TextView.getText().toString());
		assertEquals(app.getString(R.string.Friends_Ranking_Search_Tip_Add_Friend), page.page2_Ranking_Top3_first_IsFriend_TextView.getText().toString());
		assertEquals(app.getString(R.string.Friends_Ranking_Search_Tip_isFriend), page.page2_Ranking_Top3_third_IsFriend_TextView.getText().toString());
		// a pull shows a new friend; a second pull at once is refused
		befriend(user("e", 5, 0), me);
		// Waits for a second between 6 and 49, so both pulls below fall well inside one minute.
		assertTrue(until(() -> Calendar.getInstance().get(Calendar.SECOND) > 5 && Calendar.getInstance().get(Calendar.SECOND) < 50));
		pull(page.page2_Ranking_SwipeLayout);
		assertTrue(until(() -> list.getAdapter().getCount() == 4));
		assertEquals(tag + "e", texts(list, NAME).get(2));
		// The second pull comes right after the first, and the page answers with the too-often
		// toast rather than reloading.
		pull(page.page2_Ranking_SwipeLayout);
		toast(R.string.Main_Tip_PleaseNotRefresh_Too_Often);
	}

	@Test
	public void j32_top50() throws Exception {
		// f (top+2, a friend) and s (top+1, not one) are the two highest weeks, so they head the
		// top-50 list.
		String me = newUser(tag + "me"), f = user("f", top + 2, 0), s = user("s", top + 1, 0);
		befriend(me, f);
		openFriends(me);
		// The second podium icon opens the top-50 view.
		page.page2_Ranking_Top3_second_Icon_TextView.performClick();
		final ListView list = (ListView) page.page2_Friends_Top50_View.findViewById(R.id.page_friends_ranking_top50_listview);
		assertTrue(list.isShown());
		// At least f, s and me; older accounts may add rows below.
		assertTrue(until(() -> list.getAdapter().getCount() >= 3));
		View first = row(list, 0);
		assertEquals("1", text(first, R.id.listitem_top50info_friends_listid_TextView));
		assertEquals(tag + "f", text(first, R.id.listitem_top50info_friends_name_TextView).trim());
		assertEquals("" + (top + 2), text(first, R.id.listitem_top50info_friends_weeksteps_TextView));
		assertEquals(app.getString(R.string.More_Personal_Tip_Woman), text(first, R.id.listitem_top50info_friends_sex_TextView));
		assertEquals(tag + "s", text(row(list, 1), R.id.listitem_top50info_friends_name_TextView).trim());
		// a friend's row only says so; another's row asks to be friends
		clickRow(list, 0);
		toast(R.string.Friends_Ranking_Search_Tip_isFriend);
		// s is no friend: the row opens a confirm dialog, and Sure sends s a request, checked on
		// s's apply list.
		clickRow(list, 1);
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_OK);
		assertTrue(server(R.string.Url_FriendApplyList, s).contains(me));
		// The top-50 view's back button returns to the ranking list.
		main.findViewById(R.id.Button_page_data_back).performClick();
		assertTrue(page.page2_Friends_ListView.isShown());
	}

	/**
	 * Types the key and presses the search button, as a user would.
	 */
	private void search(String key) {
		page.page2_Ranking_SearchFriends_EditText.setText(key);
		page.page2_Ranking_SearchFriends_Button.performClick();
	}

	@Test
	public void j33_searchAndAddFriend() throws Exception {
		// ann and fr upload nothing, and p (top+1) is meant to be the podium's first.
		String me = newUser(tag + "me"), ann = newUser(tag + "Ann"), fr = newUser(tag + "Fr"), p = user("p", top + 1, 0);
		befriend(me, fr);
		openFriends(me);
		// The key is lower case while the nick is tag + "Ann", so the match must ignore case.
		search(tag.toLowerCase() + "ann");
		toast(R.string.Friends_Ranking_Tip_Click_Can_Add_Friend);
		final ListView found = page.page2_SearchResult_ListView;
		assertTrue(until(() -> found.getAdapter().getCount() == 1));
		assertEquals(tag + "Ann", texts(found, NAME).get(0));
		// the row shown in the page has room for the name
		assertTrue(until(() -> found.getChildCount() == 1));
		View name = found.getChildAt(0).findViewById(NAME);
		assertTrue(name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
		clickRow(found, 0);
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_OK);
		assertTrue(server(R.string.Url_FriendApplyList, ann).contains(me));
		// a friend already: the server refuses
		search(tag + "Fr");
		assertTrue(until(() -> found.getAdapter().getCount() == 1 && texts(found, NAME).get(0).equals(tag + "Fr")));
		clickRow(found, 0);
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_Fail);
		// nobody found
		search(tag + "nobody");
		// An unknown key ends the search with the no-user text shown in place of rows.
		final String over = app.getString(R.string.Scan_Tip_SearchOver);
		assertTrue(until(() -> page.page2_Friends_SearchResult_NoUser_TextView.getText().toString().equals(over)));
		assertTrue(page.page2_Friends_SearchResult_NoUser_TextView.isShown());
		// from the podium
		page.page2_Friends_SearchResult_Close_Button.performClick();
		assertTrue(until(() -> page.page2_Ranking_Top3_first_Name_TextView.getText().toString().equals(tag + "p")));
		page.page2_Ranking_Top3_first_IsFriend_TextView.performClick();
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_Ranking_Tip_Add_Friend_OK);
		assertTrue(server(R.string.Url_FriendApplyList, p).contains(me));
	}

	private void scan(String qr) throws Exception {
		// Encodes the text as a 240x240 QR matrix and paints it black on white into a PNG named
		// camera.png in the app's files folder, then presses the QR search button.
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
		// The QR text is the account id, a dash, then the nick.
		scan(q + "-" + tag + "Q");
		toast(R.string.page_friends_send_ok);
		assertTrue(until(() -> server(R.string.Url_FriendApplyList, q).contains(me)));
		// No account has the id "nobody", so the app shows the no-user toast and stays on
		// MainActivity.
		scan("nobody-" + tag);
		toast(R.string.Login_Tip_No_User);
		assertTrue(host.current() instanceof MainActivity);
	}

	@Test
	public void j35_friendRequestsAcceptRefuseAndDelete() throws Exception {
		// Four accounts: f will be a friend, and x and y send me requests that me never confirms.
		String me = newUser(tag + "me"), f = newUser(tag + "F"), x = newUser(tag + "X"), y = newUser(tag + "Y");
		befriend(me, f);
		post(R.string.Url_FriendAdd, "LoginID", x, "FriendLoginID", me);
		post(R.string.Url_FriendAdd, "LoginID", y, "FriendLoginID", me);
		openFriends(me);
		final ListView friends = page.page2_Friends_ListView, asks = page.page2_Msg_FriendsApply_ListView;
		// me and f make the two rows before any request is answered.
		assertTrue(until(() -> friends.getAdapter().getCount() == 2));
		page.page2_Friends_Msg_Button.performClick();
		assertTrue(until(() -> asks.getAdapter().getCount() == 2));
		// Passes a row built for the second message as convertView. The adapter must rewrite every
		// field, so the name shows X, not Y.
		View first = asks.getAdapter().getView(0, row(asks, 1), asks); // a row recycled from the second message
		// Message rows show the nick, a colon, then the id.
		assertEquals(tag + "X:" + x, text(first, MSG_NAME));
		assertEquals(app.getString(R.string.Friends_Msg_Btn_Type_Add_Friends), text(first, R.id.listitem_msg_mgstype_TextView));
		first.findViewById(R.id.listitem_msg_agree_button).performClick();
		// Agreeing moves X from the requests to the friends, in the app and on the server.
		assertTrue(until(() -> asks.getAdapter().getCount() == 1 && friends.getAdapter().getCount() == 3));
		assertTrue(texts(friends, NAME).contains(tag + "X"));
		assertTrue(server(R.string.Url_FriendList, me).contains(x));
		// Refusing leaves y neither pending nor a friend.
		row(asks, 0).findViewById(R.id.listitem_msg_refuse_button).performClick();
		assertTrue(until(() -> asks.getAdapter().getCount() == 0));
		assertFalse(server(R.string.Url_FriendApplyList, me).contains(y));
		assertFalse(server(R.string.Url_FriendList, me).contains(y));
		// delete a friend from the ranking list
		page.page2_Friends_Ranking_Button.performClick();
		clickRow(friends, texts(friends, NAME).indexOf(tag + "F"));
		tap(R.string.Friends_Ranking_Tip_Item_Del_Friend);
		tap(R.string.Comm_Btn_Sure);
		assertTrue(until(() -> friends.getAdapter().getCount() == 2));
		assertFalse(texts(friends, NAME).contains(tag + "F"));
		assertFalse(server(R.string.Url_FriendList, me).contains(f));
	}

	/**
	 * Minute precision. A negative count gives a future time, e.g. ago(-30) is thirty hours ahead.
	 */
	private String ago(int hours) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - hours * 3600000L));
	}

	/**
	 * Waits until some row shows the text, then returns the index of the first row that does.
	 */
	private int rowOf(ListView list, int id, String text) {
		assertTrue(until(() -> texts(list, id).contains(text)));
		return texts(list, id).indexOf(text);
	}

	/** Opens the PK choices for the friend's row of the ranking list. */
	private void pkWith(String nick) {
		// The ranking button first, so the friend list is the one shown when the row is clicked.
		page.page2_Friends_Ranking_Button.performClick();
		clickRow(page.page2_Friends_ListView, rowOf(page.page2_Friends_ListView, NAME, tag + nick));
		tap(R.string.Friends_Ranking_Tip_Item_PK_Friend);
	}

	/** Picks the day for the start or stop date field of the PK form. */
	private void date(final TextView field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String shown = year + "-" + (month + 1) + "-" + day;
		assertTrue(until(() -> field.getText().toString().equals(shown)));
	}

	@Test
	public void j36_pkChallenges() throws Exception {
		// f's 700 steps fall two hours back, inside the finished PK's span below.
		String me = newUser(tag + "me"), f = user("F", 700, 2);
		befriend(me, f);
		// A PK from 30 hours ago to 1 hour ago, so it is over; the next one lies wholly in the
		// future.
		post(R.string.Url_PKAdd, "LoginID", f, "InviteUser", me, "ActScore", "10", "StartTime", ago(30), "EndTime", ago(1), "PKName", tag + "done");
		post(R.string.Url_PKAdd, "LoginID", f, "InviteUser", me, "ActScore", "10", "StartTime", ago(-30), "EndTime", ago(-50), "PKName", tag + "no");
		openFriends(me);
		// invitations: accept the first, refuse the second
		page.page2_Friends_Msg_Button.performClick();
		final ListView invites = page.page2_Msg_PK_ListView, pks = page.page2_Pk_ListView;
		assertTrue(until(() -> invites.getAdapter().getCount() == 2));
		assertEquals(tag + "F:" + f, text(row(invites, 0), MSG_NAME));
		assertEquals(app.getString(R.string.Friends_Msg_Btn_Type_Add_PK), text(row(invites, 0), R.id.listitem_msg_mgstype_TextView));
		// Accepting the first invitation makes the PK list show both PKs. The finished one is
		// judged by the steps in its span: me 0 against f's 700.
		row(invites, 0).findViewById(R.id.listitem_msg_agree_button).performClick();
		// the list: a finished PK shows its result, an unanswered one waits
		View done = row(pks, rowOf(pks, R.id.listitem_pkinfo_pkname_textView, tag + "done"));
		assertEquals("0", text(done, R.id.listitem_pkinfo_my_steps_textView));
		assertEquals("700", text(done, R.id.listitem_pkinfo_competitor_steps_textView));
		assertEquals(app.getString(R.string.PK_List_Tip_Lost), text(done, R.id.listitem_pkinfo_my_pkresult_textView));
		assertEquals(app.getString(R.string.PK_List_Tip_Win), text(done, R.id.listitem_pkinfo_competitor_result_textView));
		assertEquals(app.getString(R.string.PK_List_Tip_Game_Over), text(done, R.id.listitem_pkinfo_leave_time_textView));
		View waiting = row(pks, rowOf(pks, R.id.listitem_pkinfo_pkname_textView, tag + "no"));
		assertEquals(app.getString(R.string.PK_List_Tip_Waiting_PK), text(waiting, R.id.listitem_pkinfo_leave_time_textView));
		// Back to the messages, where only the second invitation is left to refuse.
		page.page2_Friends_Msg_Button.performClick();
		assertTrue(until(() -> invites.getAdapter().getCount() == 1));
		row(invites, 0).findViewById(R.id.listitem_msg_refuse_button).performClick();
		// Once refused, the future PK drops off me's PK list on the server.
		assertTrue(until(() -> !server(R.string.Url_NewPKItemList, me).contains(tag + "no")));
		// one-key PK
		pkWith("F");
		// Item 0 is the one-key PK, whose name is the one-key label followed by the score 10 in
		// brackets.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toast(R.string.Friends_PK_Tip_PK_Add_OK);
		assertTrue(server(R.string.Url_NewPKItemList, me).contains(app.getString(R.string.Friends_PK_Tip_One_Key) + "(10)"));
		// custom PK: it starts tomorrow at the earliest, ends after its start, and may cross a year end
		pkWith("F");
		// Item 3 opens the custom form with the friend's id already filled in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(f, page.page2_PK_Set_Competitor_ID_EditText.getText().toString());
		page.page2_PK_Set_Name_EditText.setText(tag + "year");
		page.page2_PK_Set_Score_EditText.setText("30");
		Calendar now = Calendar.getInstance();
		TextView start = page.page2_PK_Set_StartDate_EditText;
		// A start of today is refused; the start must come later than now.
		date(start, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		page.page2_PK_Set_Sure_Button.performClick();
		toast(R.string.Friends_PK_Tip_Set_PKStartTime_Before_Now);
		date(start, 2040, 11, 31); // counted in int (before the mend) this start wrapped below now and was refused
		page.page2_PK_Set_Sure_Button.performClick(); // the stop is still the one set with the form, in three days
		toast(R.string.Friends_PK_Tip_Set_PKStopTime_Before_StartTime);
		// Moving the stop past the start, into the next year, lets the PK be saved.
		date(page.page2_PK_Set_StopDate_EditText, 2041, 0, 5);
		page.page2_PK_Set_Sure_Button.performClick();
		toast(R.string.Friends_PK_Tip_PK_Add_OK);
		assertTrue(server(R.string.Url_NewPKItemList, me).contains(tag + "year"));
		// delete
		clickRow(pks, rowOf(pks, R.id.listitem_pkinfo_pkname_textView, tag + "done"));
		tap(R.string.Comm_Btn_Sure);
		toast(R.string.Friends_PK_Tip_Set_Delet_PK_Success);
		assertFalse(server(R.string.Url_NewPKItemList, me).contains(tag + "done"));
	}

	@Test
	public void j37_encourageProvokeAndEvaluations() throws Exception {
		// f is the friend to rate. x and y have rated me beforehand (Type 1, then Type 0), so they
		// fill the evaluation list.
		String me = newUser(tag + "me"), f = newUser(tag + "F"), x = newUser(tag + "X"), y = newUser(tag + "Y");
		befriend(me, f);
		post(R.string.Url_SetGoodOrBad, "SupportUserId", x, "UserId", me, "Type", "1");
		post(R.string.Url_SetGoodOrBad, "SupportUserId", y, "UserId", me, "Type", "0");
		openFriends(me);
		final ListView friends = page.page2_Friends_ListView, evaluations = page.page2_Msg_Evaluation_ListView;
		clickRow(friends, rowOf(friends, NAME, tag + "F"));
		tap(R.string.Friends_Ranking_Tip_Item_Encourage);
		toast(app.getString(R.string.Friends_Ranking_Tip_Good) + " " + app.getString(R.string.Friends_Ranking_Tip_OK));
		clickRow(friends, rowOf(friends, NAME, tag + "F"));
		tap(R.string.Friends_Ranking_Tip_Item_Provocation);
		toast(app.getString(R.string.Friends_Ranking_Tip_Bad) + " " + app.getString(R.string.Friends_Ranking_Tip_OK));
		// F's evaluations must hold an entry from me with GoodType 0, followed by nick and type,
		// plus a GoodType 1 entry.
		String got = post(R.string.Url_GetGoodOrBadList, "UserId", f);
		assertTrue(got, got.contains(me + "</GoodSupportUserId><GoodNicname>" + tag + "me</GoodNicname><GoodType>0") && got.contains("<GoodType>1"));
		// the evaluations of me, newest first; deleting one
		page.page2_Friends_Msg_Button.performClick();
		assertTrue(until(() -> evaluations.getAdapter().getCount() == 2));
		// y's Type 0 shows as provocation in row 0, and x's Type 1 as encouragement in row 1. y
		// was posted last, so newest comes first.
		assertEquals(tag + "Y:" + y, text(row(evaluations, 0), MSG_NAME));
		assertEquals(app.getString(R.string.Friends_Msg_Btn_Item_Provocation), text(row(evaluations, 0), R.id.listitem_msg_mgstype_TextView));
		assertEquals(app.getString(R.string.Friends_Msg_Btn_Item_Encourage), text(row(evaluations, 1), R.id.listitem_msg_mgstype_TextView));
		// The refuse button on an evaluation row deletes it on the server as well.
		row(evaluations, 1).findViewById(R.id.listitem_msg_refuse_button).performClick();
		assertTrue(until(() -> evaluations.getAdapter().getCount() == 1));
		assertEquals(tag + "Y:" + y, text(row(evaluations, 0), MSG_NAME));
		assertFalse(post(R.string.Url_GetGoodOrBadList, "UserId", me).contains(x));
	}

	/**
	 * Calls the private startRefresh by reflection, as a finger's pull would. The public
	 * setRefreshing does not call the refresh listener.
	 */
	private void pull(SwipeRefreshLayout layout) throws Exception {
		Method start = SwipeRefreshLayout.class.getDeclaredMethod("startRefresh");
		start.setAccessible(true);
		start.invoke(layout);
	}
}
