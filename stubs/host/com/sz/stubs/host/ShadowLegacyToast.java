package com.sz.stubs.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The host's part in toasts: for an app that targets API 22, as this one does, Android's
 * Toast.makeText gives the toast its standard view, a LinearLayout holding the message, which the
 * app may add views to. Robolectric's toast shadow gives none; this one adds that view and keeps
 * the rest of Robolectric's toast record (ShadowToast.showedToast and the like).
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText(text);
		view.addView(message);
		toast.setView(view);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
