package com.sz.vidonn2.otherlogin;

import java.security.SecureRandom;
import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.sz.vidonn2.activity.login.LoginActivity;
import com.sz.vidonn2.activity.main.MyAplication;

/**
 * Stand-in for the third-party (QQ) sign-in service, which is not part of this code. LoginActivity
 * starts the sign-in here; the answer is what a sign-in service grants: the openid the app was
 * opened with (kept by SplashPage in MyAplication.qqInputOpenID), an access token made here and its
 * lifetime in seconds. No nickname or sex comes with it, since no SDK supplies them. With no openid
 * the sign-in never answers, like a user who gives up.
 */
public class OtherLoginClient {

	/** Lifetime of a granted token: 90 days. */
	private static final String EXPIRES_IN = "7776000";

	private static final SecureRandom random = new SecureRandom();

	public static void login(final LoginActivity activity) {
		final String openID = MyAplication.qqInputOpenID;
		if (openID == null || openID.equals(""))
			return;
		final String token = String.format(Locale.US, "%016X%016X", random.nextLong(), random.nextLong());
		// Answers later on the main thread, as a sign-in screen would.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.otherLoginAuthOK(openID, token, EXPIRES_IN);
				activity.otherLoginOK(openID, "", "");
			}
		});
	}
}
