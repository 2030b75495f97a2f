/*
 * Binds the entries of a PKData list to rows showing both players' names, icons and steps, a
 * score, the remaining time and a win/lose/equal result. getCount and getView read only
 * pkData.PKList, which setPKData swaps in. setPKData does not refresh the list itself, so the
 * caller must trigger a redraw afterwards. Each row's child views are looked up once and cached in
 * a ViewHolder stored as the view's tag. The BluetoothDevice list behind addDevice, getDevice and
 * clear is kept apart from the rows and is never read by getView.
 */
package com.sz.vidonn2.listadpater;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.data.PKData;

import java.util.ArrayList;

public class PkListAdpater extends BaseAdapter {

	private Context context;
	private ArrayList<BluetoothDevice> mLeDevices;
	private LayoutInflater mInflator;
	private int sdk;
	private int color_win;
	private int color_lose;
	private int color_equal;
	private PKData pkData;

	private String myID;
	private String myName;

	/**
	 * The Context must be an Activity, because its layout inflater is taken through a cast. The
	 * three result colours are resolved once here, so getView does not look them up again for
	 * every row.
	 */
	public PkListAdpater(Context c, String id, String name) {
		context = c;
		myID = id;
		myName = name;
		this.mLeDevices = new ArrayList<BluetoothDevice>();
		mInflator = ((Activity) context).getLayoutInflater();
		sdk = Build.VERSION.SDK_INT;
		color_win = context.getResources().getColor(R.color.new_color7_pk_win);
		color_lose = context.getResources().getColor(R.color.new_color7_pk_lost);
		color_equal = context.getResources().getColor(R.color.new_color7_pk_equal);
	}

	public void setPKData(PKData data) {
		pkData = data;
	}

	/**
	 * Duplicates are judged by equals through contains, so adding a device that is already present
	 * leaves the list unchanged.
	 */
	public void addDevice(BluetoothDevice device) {
		if (!mLeDevices.contains(device)) {
			mLeDevices.add(device);
		}
	}

	public BluetoothDevice getDevice(int position) {
		return mLeDevices.get(position);
	}

	public void clear() {
		mLeDevices.clear();
	}

	@Override
	public int getCount() {
		// A null pkData yields zero rows, so the framework calls getItem and getView only after
		// data has been set.
		return pkData == null ? 0 : pkData.PKList.size();
	}

	@Override
	public PKData.PKItem getItem(int i) {
		// Reads pkData without a null check; it relies on getCount reporting zero until setPKData
		// has run.
		return pkData.PKList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position is the id, so ids are not stable when the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// General ListView optimization code.
		if (view == null) {
			// Runs only when there is no recycled row; the findViewById lookups below happen once
			// per created row and are kept in the tag.
			view = mInflator.inflate(R.layout.listitem_pkinfo, null);
			viewHolder = new ViewHolder();
			viewHolder.pkName = (TextView) view.findViewById(R.id.listitem_pkinfo_pkname_textView);
			viewHolder.mySteps = (TextView) view.findViewById(R.id.listitem_pkinfo_my_steps_textView);
			viewHolder.competitorSteps = (TextView) view.findViewById(R.id.listitem_pkinfo_competitor_steps_textView);
			viewHolder.myReslut = (TextView) view.findViewById(R.id.listitem_pkinfo_my_pkresult_textView);
			viewHolder.competitorReslut = (TextView) view.findViewById(R.id.listitem_pkinfo_competitor_result_textView);
			viewHolder.myName = (TextView) view.findViewById(R.id.listitem_pkinfo_my_name_textView);
			viewHolder.competitorName = (TextView) view.findViewById(R.id.listitem_pkinfo_competitor_name_textView);
			viewHolder.pkScore = (TextView) view.findViewById(R.id.listitem_pkinfo_pk_score_textView);
			viewHolder.pkRemainingTime = (TextView) view.findViewById(R.id.listitem_pkinfo_leave_time_textView);
			viewHolder.pkbgTextView = (TextView) view.findViewById(R.id.listitem_pkinfo_bg_textView);
			viewHolder.pkbgTextView1 = (TextView) view.findViewById(R.id.listitem_pkinfo_bg_textView1);
			viewHolder.myIcon = (ImageView) view.findViewById(R.id.listitem_pkinfo_my_icon_button);
			viewHolder.competitorIcon = (ImageView) view.findViewById(R.id.listitem_pkinfo_competitor_icon_button);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// All binding sits in one try block. An exception is only logged, and the row is returned
		// partly filled, so a recycled row can keep values from the entry it showed before.
		try {
			viewHolder.pkName.setText(pkData.PKList.get(i).getPKName());
			viewHolder.myName.setText(pkData.PKList.get(i).getMyName());
			// The user's own icon comes from the shared static MyAplication.myIcon. A placeholder
			// head is shown while it is null.
			if (MyAplication.myIcon == null) {
				viewHolder.myIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_user_head_nohead));
			} else {
				viewHolder.myIcon.setImageDrawable(MyAplication.myIcon);
			}
			viewHolder.mySteps.setText(pkData.PKList.get(i).getMySteps());
			// CompetitorName
			viewHolder.competitorName.setText(pkData.PKList.get(i).getCompName());
			if (pkData.PKList.get(i).getCompHead() == null) {
				viewHolder.competitorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_user_head_nohead));
			} else {
				viewHolder.competitorIcon.setImageDrawable(pkData.PKList.get(i).getCompHead());
			}
			viewHolder.competitorSteps.setText(pkData.PKList.get(i).getCompSteps());
			// PKEnergy
			viewHolder.pkScore.setText(pkData.PKList.get(i).getvScore());
			int mySteps;
			// check leave time , if it is 0 hours ,display PK is over, if the PK status is -1 ,display waiting PK.
			String remainingTimeString = pkData.PKList.get(i).getRemainingTime();
			// Only a one-character value is parsed. "0" becomes the game-over text. Any other
			// digit, such as "5", is left as it is, and so is a longer value such as "12". A
			// non-numeric single character makes parseInt throw, the exception is swallowed, and
			// the raw text stays.
			if (remainingTimeString != null && remainingTimeString.trim().length() == 1) {
				try {
					int remingtime = Integer.parseInt(remainingTimeString);
					if (remingtime == 0) {
						remainingTimeString = context.getResources().getString(R.string.PK_List_Tip_Game_Over);
					} else {
						remainingTimeString = pkData.PKList.get(i).getRemainingTime();
					}
				} catch (Exception ex) {
				}
			}
			// This check runs after the time check, so status "-1" overrides any remaining time
			// with the waiting text.
			if (pkData.PKList.get(i).getPKStatus().equals("-1")) {
				remainingTimeString = context.getResources().getString(R.string.PK_List_Tip_Waiting_PK);
			}
			viewHolder.pkRemainingTime.setText(remainingTimeString);
			// Step strings that cannot be parsed, such as an empty one, count as 0, so the
			// comparison below still completes.
			try {
				mySteps = Integer.parseInt(pkData.PKList.get(i).getMySteps());
			} catch (Exception ex) {
				mySteps = 0;
			}
			int compSteps;
			try {
				compSteps = Integer.parseInt(pkData.PKList.get(i).getCompSteps());
			} catch (Exception ex) {
				compSteps = 0;
			}
			// A result is shown only when the trimmed status is "2". Any other status clears both
			// result texts and paints both halves in the equal colour. Example: 8000 against 6000
			// shows win on the left in the win colour and lost on the right in the lose colour.
			if (!pkData.PKList.get(i).getPKStatus().trim().equals("2")) {
				viewHolder.myReslut.setText("");
				viewHolder.competitorReslut.setText("");
				viewHolder.pkbgTextView.setBackgroundColor(color_equal);
				viewHolder.pkbgTextView1.setBackgroundColor(color_equal);
			} else if (mySteps > compSteps) {
				viewHolder.myReslut.setText(context.getResources().getString(R.string.PK_List_Tip_Win));
				viewHolder.competitorReslut.setText(context.getResources().getString(R.string.PK_List_Tip_Lost));
				viewHolder.pkbgTextView.setBackgroundColor(color_win);
				viewHolder.pkbgTextView1.setBackgroundColor(color_lose);
			} else if (mySteps < compSteps) {
				viewHolder.myReslut.setText(context.getResources().getString(R.string.PK_List_Tip_Lost));
				viewHolder.competitorReslut.setText(context.getResources().getString(R.string.PK_List_Tip_Win));
				viewHolder.pkbgTextView.setBackgroundColor(color_lose);
				viewHolder.pkbgTextView1.setBackgroundColor(color_win);
			} else {
				viewHolder.myReslut.setText(context.getResources().getString(R.string.PK_List_Tip_Equal));
				viewHolder.competitorReslut.setText(context.getResources().getString(R.string.PK_List_Tip_Equal));
				viewHolder.pkbgTextView.setBackgroundColor(color_equal);
				viewHolder.pkbgTextView1.setBackgroundColor(color_equal);
			}
		} catch (Exception e) {
			System.out.println("PKListAdpater设置数据异常" + e.toString());
		}
		return view;
	}

	/**
	 * Holds the child views of one row so that a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView pkName;
		TextView myName;
		ImageView myIcon;
		TextView mySteps;
		TextView competitorReslut;

		TextView competitorName;
		ImageView competitorIcon;
		TextView competitorSteps;
		TextView myReslut;

		TextView pkScore;
		TextView pkRemainingTime;
		TextView pkbgTextView;
		TextView pkbgTextView1;
	}
}
