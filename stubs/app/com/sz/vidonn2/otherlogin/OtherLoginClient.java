package com.sz.vidonn2.otherlogin;

import android.os.Handler;
import android.os.Looper;

import com.sz.vidonn2.activity.login.LoginActivity;
import com.sz.vidonn2.activity.main.MyAplication;

/**
 * Stand-in for the third-party (QQ) sign-in service, which is not part of this code. LoginActivity
 * starts the sign-in here; the answer is the openid the app was opened with (kept by SplashPage in
 * MyAplication.qqInputOpenID). No nickname or sex comes with it, since no SDK supplies them. With no
 * openid the sign-in never answers, like a user who gives up.
 */
public class OtherLoginClient {

	public static void login(final LoginActivity activity) {
		final String openID = MyAplication.qqInputOpenID;
		if (openID == null || openID.equals(""))
			return;
		// Answers later on the main thread, as a sign-in screen would.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.otherLoginOK(openID, "", "");
			}
		});
	}
}
