/*
 * Replacement for the alert dialog library the app was built with (cn.pedant.SweetAlert). The
 * served version lacks the list type (6) and the item, title colour and content gravity members
 * the app calls, so this small stand-in has every member the app calls, built on
 * android.app.Dialog with its views made in code:
 * a type mark (warning "!", success check, error cross; none for the normal and list types), a
 * title, an optional content text, for the list type a row per item (view id 1000 + index), and
 * confirm / cancel buttons. Confirm is hidden for the list type; cancel shows once a cancel text is
 * set or showCancelButton(true). A button without a listener dismisses the dialog.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int NORMAL_TYPE = 0;
	public static final int WARNING_TYPE = 3;
	// Other types the app passes as numbers.
	private static final int ERROR_TYPE = 1;
	private static final int SUCCESS_TYPE = 2;
	private static final int LIST_TYPE = 6;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public interface OnSweetItemClickListener {
		void onClick(View v);
	}

	private float density;
	private TextView markView;
	private TextView titleView;
	private TextView contentView;
	private LinearLayout itemsLayout;
	private Button confirmButton;
	private Button cancelButton;
	private OnSweetClickListener confirmClickListener;
	private OnSweetClickListener cancelClickListener;
	private OnSweetItemClickListener itemClickListener;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(20);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth(dp(280));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);

		markView = new TextView(context);
		markView.setTextSize(36);
		markView.setTypeface(Typeface.DEFAULT_BOLD);
		markView.setGravity(Gravity.CENTER);
		root.addView(markView);

		titleView = new TextView(context);
		titleView.setTextSize(20);
		titleView.setTextColor(0xFF575757);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, dp(4), 0, dp(4));
		root.addView(titleView);

		contentView = new TextView(context);
		contentView.setTextSize(15);
		contentView.setTextColor(0xFF797979);
		contentView.setGravity(Gravity.CENTER);
		contentView.setVisibility(View.GONE);
		root.addView(contentView);

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setVisibility(View.GONE);
		root.addView(itemsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, dp(12), 0, 0);
		cancelButton = new Button(context);
		cancelButton.setText("Cancel");
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		buttons.addView(cancelButton);
		confirmButton = new Button(context);
		confirmButton.setText("OK");
		confirmButton.setOnClickListener(this);
		buttons.addView(confirmButton);
		root.addView(buttons);

		setContentView(root);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		changeAlertType(alertType);
	}

	private int dp(int value) {
		return (int) (value * density);
	}

	/**
	 * Marks here are plain glyphs shown at once, while the library animates its success and error
	 * marks in.
	 */
	public void changeAlertType(int alertType) {
		markView.setVisibility(View.VISIBLE);
		switch (alertType) {
		case WARNING_TYPE:
			markView.setText("!");
			markView.setTextColor(0xFFF8BB86);
			break;
		case SUCCESS_TYPE:
			markView.setText("\u2713");
			markView.setTextColor(0xFFA5DC86);
			break;
		case ERROR_TYPE:
			markView.setText("\u2715");
			markView.setTextColor(0xFFF27474);
			break;
		default:
			markView.setVisibility(View.GONE);
			break;
		}
		confirmButton.setVisibility(alertType == LIST_TYPE ? View.GONE : View.VISIBLE);
	}

	public SweetAlertDialog setTitleText(String text) {
		titleView.setText(text);
		return this;
	}

	public SweetAlertDialog setTitleTextColor(int color) {
		titleView.setTextColor(color);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentView.setText(text);
		contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentGravity(int gravity) {
		contentView.setGravity(gravity);
		return this;
	}

	/** One row per text; row i has the view id 1000 + i. */
	public SweetAlertDialog setItemText(String[] items) {
		itemsLayout.removeAllViews();
		for (int i = 0; i < items.length; i++) {
			TextView item = new TextView(getContext());
			item.setId(1000 + i);
			item.setText(items[i]);
			item.setTextSize(17);
			item.setTextColor(0xFF575757);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, dp(12), 0, dp(12));
			item.setClickable(true);
			item.setOnClickListener(this);
			itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		itemsLayout.setVisibility(items.length == 0 ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setItemClickListener(OnSweetItemClickListener listener) {
		itemClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelButton.setText(text);
		if (text != null) {
			showCancelButton(true);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			if (confirmClickListener != null) {
				confirmClickListener.onClick(this);
			} else {
				// Closes at once. In the library, a confirm or cancel button with no listener
				// calls dismissWithAnimation, which animates the dialog out first.
				dismiss();
			}
		} else if (v == cancelButton) {
			if (cancelClickListener != null) {
				cancelClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (itemClickListener != null) {
			itemClickListener.onClick(v);
		}
	}
}
