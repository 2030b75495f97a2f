/*
 * Checks the app's HTTP client against the local server that AppServer runs. One test expects the
 * string "-3" for every kind of failure: no listener on the port, a non-200 status, or a malformed
 * URL. The other test registers a fresh account, logs in and reads the profile back, and parses
 * each answer with MyXmlPullParser. Each request body is built by fields, which appends a fixed
 * verCode pair. send then runs it through NetAsyncTask and drains the main looper before it reads
 * what onPostExecute received.
 */
package com.sz.vidonn2.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.sz.smartband.zx.R;
import com.sz.stubs.server.AppServer;
import com.sz.vidonn2.data.UserInfoData;

/** The transport's failure value, and one account round trip to the running server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {

	@Before
	public void server() {
		// Runs before every test, so both tests can reach the server at AppServer.port().
		AppServer.ensureRunning();
	}

	@Test
	public void anyFailureGivesMinusThree() throws Exception {
		int port;
		// Binding to port 0 takes a free port from the system, and the socket closes at the end of
		// the block. Requests to that port then find no listener and fail to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		List<NameValuePair> param = fields("LoginID", "a@b.com");
		// Both HttpToService, here with parameters, and HttpToServiceGet, here with null
		// parameters, must report a refused connection as "-3".
		assertEquals("-3", new NetService("http://127.0.0.1:" + port + "/api/UserLogin", "", param).HttpToService());
		assertEquals("-3", new NetService("http://127.0.0.1:" + port + "/api/AppVersion", "", null).HttpToServiceGet());
		// A status other than 200 is a failure too.
		assertEquals("-3", new NetService("http://127.0.0.1:" + AppServer.port() + "/api/NoSuchThing", "", param).HttpToService());
		// A string that is not a URL must give "-3" too, not throw.
		assertEquals("-3", new NetService("not a url", "", null).HttpToServiceGet());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		MyXmlPullParser parser = new MyXmlPullParser();
		// nanoTime makes the address new on each run, so the first registration cannot collide
		// with an account left on the server by an earlier run.
		String email = "user" + System.nanoTime() + "@test.example";
		// Nicknames are sent as UTF-8.
		assertEquals("true", parser.ParserUserLogin(send(R.string.Url_UseReguserUrl, "Nicname", "小明", "LoginID", email, "Password", "pw1")));
		// The same address in upper case must not be accepted as a new account: the answer has to
		// carry 12203, not success. A string without an @ must get 12202.
		assertTrue(send(R.string.Url_UseReguserUrl, "Nicname", "x", "LoginID", email.toUpperCase(), "Password", "pw").contains("12203"));
		assertTrue(send(R.string.Url_UseReguserUrl, "Nicname", "x", "LoginID", "not-an-email", "Password", "pw").contains("12202"));

		assertEquals("true", parser.ParserUserLogin(send(R.string.Url_UserLoginUrl, "LoginID", email, "Password", "pw1")));
		String wrong = send(R.string.Url_UserLoginUrl, "LoginID", email, "Password", "pw2");
		// A wrong password must give code 10019, and ParserUserLogin must not read that answer as
		// "true".
		assertTrue(wrong.contains("10019") && !parser.ParserUserLogin(wrong).equals("true"));
		// Prefixing "no" gives an address that was never registered.
		assertTrue(send(R.string.Url_UserLoginUrl, "LoginID", "no" + email, "Password", "pw1").contains("10004"));

		// A new account has no weight yet, which sends the app to the first-profile screen.
		UserInfoData user = parser.ParserUserIndo(send(R.string.Url_GetUserInfo, "LoginID", email));
		assertEquals("小明", user.getName());
		assertEquals("", user.getWeight());
	}

	private static List<NameValuePair> fields(String... kv) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			param.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		param.add(new BasicNameValuePair("verCode", "VD2013"));
		return param;
	}

	/** Runs one request through NetAsyncTask as the screens do, and returns what onPostExecute got. */
	private static String send(int url, String... kv) throws Exception {
		// A one-element array, because the anonymous task can capture only a final local. The
		// callback writes into the array instead.
		final String[] delivered = new String[1];
		NetAsyncTask task = new NetAsyncTask() {
			@Override
			protected void onPostExecute(String result) {
				delivered[0] = result;
			}
		};
		// url is a string resource id, resolved here to the address the screens use.
		task.execute(new AESXmlStr(RuntimeEnvironment.getApplication().getString(url), "", fields(kv)));
		// Waits at most 20 seconds for the background work and throws TimeoutException beyond
		// that.
		task.get(20, TimeUnit.SECONDS);
		// Under Robolectric the main looper does not run by itself, so onPostExecute stays queued
		// until idle(). Without this line, delivered[0] would still be null.
		shadowOf(Looper.getMainLooper()).idle();
		return delivered[0];
	}
}
