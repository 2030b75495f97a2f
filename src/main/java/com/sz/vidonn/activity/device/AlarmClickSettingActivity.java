/*
 * Lets the user edit eight alarm slots by swapping two inflated pages in and out of one container:
 * a list of all alarms and an editor for a single alarm. Each slot is a five-int row in
 * data_AlarmClock (type code, enable flag, packed weekday mask, hour, minute), and names sit in
 * the parallel AlarmClockName array. The type spinner, weekday buttons and enable switches write
 * into the row as they change, while the name and time widgets are copied into the row only when
 * the editor is left by back. Save on the list page publishes both arrays to MyAplication and
 * posts u210_Set_AlarmClock to the static handler, which must be set through setHandler first.
 * pageType records which page is showing, and weekdays travel as a 7-bit int through weekTransform
 * and weekTransBackTo.
 */
package com.sz.vidonn.activity.device;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn.modle.SwitchButton;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;

public class AlarmClickSettingActivity extends Activity implements
		OnClickListener {
	// 主界面-头尾布局
	private View alarmClockView, alarmClockSetView;
	private LinearLayout myBraceletLayout;
	// 主界面-控件
	private TextView saveButton;
	private ImageButton backButton;
	// 主界面-闹钟
	private ListView alarmClockListView;
	private AlarmClockListAdpater alarmClockListAdpater;
	private AlarmClockListItemClick alarmClockListItemClick;
	/**
	 * Button i maps to entry i of the array from weekTransBackTo, which is bit 6 - i of the packed
	 * weekday mask.
	 */
	private TextView[] Enable_AlarmClockWeek_TextView;
	private Spinner clockTypeSpinner; // 闹钟模式Spinner
	private EditText clockNameEditText; // 闹钟名

	/**
	 * AlarmcClickListener compares backgrounds with these exact instances by reference, so weekday
	 * buttons must only ever be given these two objects.
	 */
	public Drawable checkDrawable, uncheckDrawable;
	/**
	 * pageType is 1 while the list shows and 11 while the editor shows; position_AlarmClock is the
	 * row open in the editor, and the spinner, weekday and back handlers all write to that row.
	 */
	private int pageType = 0, position_AlarmClock = 0;
	// 闹钟类型——[0]、闹钟使能——[1]、week Enable——[2],
	// Hour——[3],Minute——[4]
	private int[][] data_AlarmClock;
	private TimePicker alarmclock_Set_TimePicker; // 时间设置
	/**
	 * Set to false while getView calls setChecked, so the switch listener ignores changes made by
	 * code rather than by the user.
	 */
	private boolean isUserChange = true;

	private String[] AlarmClockName = { "Clock1", "Clock2", "Clock3",
			"Clock4", "Clock5", "Clock6", "Clock7", "Clock8" };
	/**
	 * Static and read without a null check when Save is pressed, so setHandler must run before
	 * this activity can save.
	 */
	private static Handler mHandler ;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_device_alarmclock);
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		// Above API 18 the status bar is made translucent and the spacer view is shown so the
		// header is not drawn under it.
		if (MyAplication.sdkVersion > 18) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		} else {
			textView_TopSpace.setVisibility(View.GONE);
		}
		// -头尾布局
		myBraceletLayout = (LinearLayout) this
				.findViewById(R.id.page_more_mybracelet_main_LinearLayout);
		// -头尾控件
		saveButton = (TextView) this
				.findViewById(R.id.page_more_mybracelet_main_Title_save_Button);
		backButton = (ImageButton) this
				.findViewById(R.id.activity_more_mybracelt_back_button);
		// - alarmClock view
		alarmClockView = getLayoutInflater().inflate(
				R.layout.page_device_alarmclock_main, null);
		// - alarm clock set view
		alarmClockSetView = getLayoutInflater().inflate(
				R.layout.page_device_alarmclock_set, null);

		// - alarmClock控件
		alarmClockListView = (ListView) alarmClockView
				.findViewById(R.id.page_more_mybracelet_alarmclock_listView);
		// 设置
		Enable_AlarmClockWeek_TextView = new TextView[7];
		checkDrawable = getResources().getDrawable(R.drawable.bg_shape_round_yes);
		uncheckDrawable = getResources().getDrawable(R.drawable.bg_shape_round_no);

		Enable_AlarmClockWeek_TextView[0] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_0_button);
		Enable_AlarmClockWeek_TextView[1] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_1_button);
		Enable_AlarmClockWeek_TextView[2] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_2_button);
		Enable_AlarmClockWeek_TextView[3] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_3_button);
		Enable_AlarmClockWeek_TextView[4] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_4_button);
		Enable_AlarmClockWeek_TextView[5] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_5_button);
		Enable_AlarmClockWeek_TextView[6] = (TextView) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_6_button);
		// -其他控件
		clockTypeSpinner = (Spinner) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_spinner);
		clockNameEditText = (EditText) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_name_editText);
		alarmclock_Set_TimePicker = (TimePicker) alarmClockSetView
				.findViewById(R.id.page_more_mybracelet_alarmclock_set_timePicker);
		// 24-hour mode keeps the picker hour in 0 to 23, the same range stored in row index 3.
		alarmclock_Set_TimePicker.setIs24HourView(true);

		AlarmcClickListener alarmcClickListener = new AlarmcClickListener();
		Enable_AlarmClockWeek_TextView[0].setOnClickListener(alarmcClickListener);
		Enable_AlarmClockWeek_TextView[1].setOnClickListener(alarmcClickListener);
		Enable_AlarmClockWeek_TextView[2].setOnClickListener(alarmcClickListener);
		Enable_AlarmClockWeek_TextView[3].setOnClickListener(alarmcClickListener);
		Enable_AlarmClockWeek_TextView[4].setOnClickListener(alarmcClickListener);
		Enable_AlarmClockWeek_TextView[5].setOnClickListener(alarmcClickListener);
		Enable_AlarmClockWeek_TextView[6].setOnClickListener(alarmcClickListener);

		// ===== Spinner =========
		String[] mItems;
		// Only DevType 0 offers the third type; spinner positions 0, 1, 2 map to type codes 1, 2,
		// 4 in the listener below.
		if (MyAplication.DevType == 0) {
			mItems = new String[] {
					getResources().getString(R.string.MyBracelet_AlarmClock_Tip_Type1),
					getResources().getString(R.string.MyBracelet_AlarmClock_Tip_Type2),
					getResources().getString(R.string.MyBracelet_AlarmClock_Tip_Type4) };
		} else {
			mItems = new String[] {
					getResources().getString(R.string.MyBracelet_AlarmClock_Tip_Type1),
					getResources().getString(R.string.MyBracelet_AlarmClock_Tip_Type2) };
		}
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		clockTypeSpinner.setAdapter(_Adapter);
		clockTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Writes into whichever row is open, for example selecting position 2
						// stores code 4; the callback also fires after onItemClick calls
						// setSelection, rewriting the same code.
						if (position == 0) {
							data_AlarmClock[position_AlarmClock][0] = 1;
						} else if (position == 1) {
							data_AlarmClock[position_AlarmClock][0] = 2;
						} else {
							data_AlarmClock[position_AlarmClock][0] = 4;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		if ((MyAplication.dev_Data_AlarmClock != null)
				&& (MyAplication.dev_Data_AlarmClock.length == 8)) {
			// Each row is copied as well, so edits made here reach MyAplication.dev_Data_AlarmClock
			// only on Save.
			// Only the outer length is checked, and every row must hold at least five entries,
			// indices 0 to 4.
			data_AlarmClock = MyAplication.dev_Data_AlarmClock.clone();
			for (int i = 0; i < 8; i++) {
				data_AlarmClock[i] = data_AlarmClock[i].clone();
			}
		} else {
			// Without eight valid rows from MyAplication, each slot defaults to type 1, disabled,
			// no weekdays, 07:00.
			data_AlarmClock = new int[8][5];
			for (int i = 0; i < 8; i++) {
				data_AlarmClock[i][0] = 1; // 闹钟属性
				data_AlarmClock[i][1] = 0; // 闹钟使能
				data_AlarmClock[i][2] = 0; // 闹钟重复
				data_AlarmClock[i][3] = 7; // Hour
				data_AlarmClock[i][4] = 0; // Minute
			}
		}

		// Names are replaced only when exactly eight are stored; otherwise the Clock1 to Clock8
		// defaults stay.
		if ((MyAplication.clockName != null) && (MyAplication.clockName.length == 8)) {
			AlarmClockName = MyAplication.clockName.clone();
		}

		alarmClockListAdpater = new AlarmClockListAdpater();
		alarmClockListItemClick = new AlarmClockListItemClick();
		alarmClockListView.setAdapter(alarmClockListAdpater);
		alarmClockListView.setOnItemClickListener(alarmClockListItemClick);

		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setVisibility(View.VISIBLE);
		// The activity always opens on the list page with Save visible.
		pageType = 1;
		myBraceletLayout.removeAllViews();
		myBraceletLayout.addView(alarmClockView);

	}

	@Override
	protected void onDestroy() {
		MainActivity.isOpenMoreChild = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_more_mybracelt_back_button: // - 返回
			// From the editor, back returns to the list and copies name, hour and minute into the
			// row; type and weekdays were already written by their own listeners.
			if (pageType == 11) {
				saveButton.setVisibility(View.VISIBLE);
				pageType = 1;
				myBraceletLayout.removeAllViews();
				myBraceletLayout.addView(alarmClockView);
				AlarmClockName[position_AlarmClock] = clockNameEditText
						.getText().toString();
				data_AlarmClock[position_AlarmClock][3] = alarmclock_Set_TimePicker
						.getCurrentHour();
				data_AlarmClock[position_AlarmClock][4] = alarmclock_Set_TimePicker
						.getCurrentMinute();
				// Redraws the list so the edited row shows its new name and time.
				alarmClockListAdpater.notifyDataSetChanged();
				
			} else {
				finish();
				overridePendingTransition(R.anim.exitanim_none,
						R.anim.exitanim_l_r);
			}
			break;
		case R.id.page_more_mybracelet_main_Title_save_Button:
			// Save is hidden while the editor shows, so this runs only from the list; MyAplication
			// is given these working arrays themselves, not copies, and finish follows so no later
			// edit reaches them.
			if (pageType == 1) {
				MyAplication.dev_Data_AlarmClock = data_AlarmClock;
				MyAplication.isUserUpdate_dev_Data_AlarmClock = true;
				MyAplication.clockName = AlarmClockName;
				mHandler.obtainMessage(MainHandler.u210_Set_AlarmClock).sendToTarget();
				Toast.makeText(
						AlarmClickSettingActivity.this,
						getResources().getString(
								R.string.MyBracelet_OtherSettings_Task_Process),
						Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		default:
			break;
		}
	}

	/*********************** listview Adapter *****************************/
	private class AlarmClockListAdpater extends BaseAdapter { // 闹钟Adapter
		private LayoutInflater mInflator;
		private String houtString, minuteString;

		public AlarmClockListAdpater() {
			mInflator = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return 8; // 设置总共8个闹钟
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = mInflator.inflate(R.layout.listitem_alarmclock,
						null);
				viewHolder = new ViewHolder();

				viewHolder.alarmClockName = (TextView) view
						.findViewById(R.id.listitem_alarmclock_Name_textView);
				viewHolder.alarmClockType = (TextView) view
						.findViewById(R.id.listitem_alarmclock_type_textView);
				viewHolder.alarmClockHour = (TextView) view
						.findViewById(R.id.listitem_alarmclock_hour_textView);
				viewHolder.alarmClockMinute = (TextView) view
						.findViewById(R.id.listitem_alarmclock_minute_textView);
				viewHolder.alarmClockEnable_Switch = (SwitchButton) view
						.findViewById(R.id.listitem_alarmclock_enable_switch);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// 列表项会被复用，每次按当前位置绑定开关监听
			SwitchCheckedChange swithCheckedChange = new SwitchCheckedChange(
					i);
			// A fresh listener holding the current index replaces the one left by the row's
			// earlier position.
			viewHolder.alarmClockEnable_Switch
					.setOnCheckedChangeListener(swithCheckedChange);

			// Pads to two digits, so 7 becomes "07" while 12 stays "12".
			if (data_AlarmClock[i][3] < 10) {
				houtString = "0" + data_AlarmClock[i][3];
			} else {
				houtString = data_AlarmClock[i][3] + "";
			}
			if (data_AlarmClock[i][4] < 10) {
				minuteString = "0" + data_AlarmClock[i][4];
			} else {
				minuteString = data_AlarmClock[i][4] + "";
			}
			// Any code other than 1 or 2 is shown with the Type4 label.
			if (data_AlarmClock[i][0] == 1) {
				viewHolder.alarmClockType
						.setText(getResources()
								.getString(
										R.string.MyBracelet_AlarmClock_Tip_Type1));
			} else if (data_AlarmClock[i][0] == 2) {
				viewHolder.alarmClockType
						.setText(getResources()
								.getString(
										R.string.MyBracelet_AlarmClock_Tip_Type2));
			} else {
				viewHolder.alarmClockType
						.setText(getResources()
								.getString(
										R.string.MyBracelet_AlarmClock_Tip_Type4));
			}
			if (AlarmClockName[i] != null)
				viewHolder.alarmClockName.setText(AlarmClockName[i]);
			viewHolder.alarmClockHour.setText(houtString);
			viewHolder.alarmClockMinute.setText(minuteString);

			// The flag stays false only around these setChecked calls, so a recycled switch with a
			// stale state cannot overwrite this row's enable flag.
			isUserChange = false;
			if (data_AlarmClock[i][1] == 1) {
				viewHolder.alarmClockEnable_Switch.setChecked(true);
			} else {
				viewHolder.alarmClockEnable_Switch.setChecked(false);
			}
			isUserChange = true;

			return view;
		}
	}

	/**
	 * Caches the item's child views in the row view's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	static class ViewHolder {
		TextView alarmClockName;
		TextView alarmClockType;
		TextView alarmClockHour;
		TextView alarmClockMinute;
		SwitchButton alarmClockEnable_Switch;
	}

	/******************** AlarmClock EnbleSwith **********************/
	/**
	 * <方法描述>:闹钟是否启用-Enable Switch Button
	 */
	private class SwitchCheckedChange implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Row index 0 to 7 whose enable flag, data_AlarmClock[id][1], this listener sets to 1 or
		 * 0.
		 */
		private int id; // 闹钟序号 0--7

		public SwitchCheckedChange(int id) {
			this.id = id;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Ignores changes made while getView binds the row.
			if (isUserChange == false) {
				return;
			}
			if (isChecked) { // 打开了闹钟
				data_AlarmClock[id][1] = 1;
			} else { // 关闭了闹钟
				data_AlarmClock[id][1] = 0;
			}
		}
	}

	/*********** AlarmClOck List Item Click (闹钟点击) ************/
	private class AlarmClockListItemClick implements
			ListView.OnItemClickListener {
		/**
		 * Scratch arrays refilled on every click; clockWeekEnable_bool has one entry per weekday
		 * button.
		 */
		private int[] clockWeekEnable_int;
		private boolean[] clockWeekEnable_bool = new boolean[7];

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int positon,
				long id) {
			saveButton.setVisibility(View.GONE);
			position_AlarmClock = positon;
			pageType = 11;
			// Unpacks the stored mask, for example 65 (binary 1000001) gives [1,0,0,0,0,0,1], so
			// buttons 0 and 6 are shown as selected.
			clockWeekEnable_int = weekTransBackTo(data_AlarmClock[positon][2]);

			for (int i = 0; i < 7; i++) {
				if (clockWeekEnable_int[i] == 1) {
					clockWeekEnable_bool[i] = true;
				} else
					clockWeekEnable_bool[i] = false;
			}
			clockNameEditText.setText(AlarmClockName[positon]);
			// Code 4 selects position 2; codes 1 and 2 select positions 0 and 1 by subtracting
			// one.
			if (data_AlarmClock[positon][0] == 4)
				clockTypeSpinner.setSelection(2);
			else
				clockTypeSpinner.setSelection(data_AlarmClock[positon][0] - 1);

			// Every button's background is reset from the mask, so state left from the previously
			// opened alarm does not carry over.
			for (int i = 0; i < clockWeekEnable_bool.length; i++) {
				if (clockWeekEnable_bool[i]) {
					Enable_AlarmClockWeek_TextView[i].setBackground(checkDrawable);
				}
				else
					Enable_AlarmClockWeek_TextView[i]
							.setBackground(uncheckDrawable);
			}

			// Set Time
			alarmclock_Set_TimePicker
					.setCurrentHour(data_AlarmClock[positon][3]);
			alarmclock_Set_TimePicker
					.setCurrentMinute(data_AlarmClock[positon][4]);
			// Swaps the editor in only after all its widgets hold this row's values.
			myBraceletLayout.removeAllViews();
			myBraceletLayout.addView(alarmClockSetView);
		}
	}

	public class AlarmcClickListener implements OnClickListener { // 星期按钮事件

		@Override
		public void onClick(View v) {
			// Reads the current mask of the open row, flips one weekday, then packs it back, so
			// the row always holds the latest selection.
			int clockWeekEnable_int[] = weekTransBackTo(data_AlarmClock[position_AlarmClock][2]);
			int want_int;
			// Reference comparison with uncheckDrawable decides the toggle: a button showing
			// uncheckDrawable becomes selected, any other background becomes unselected.
			if (v.getBackground() == uncheckDrawable) { // 没有使能
				v.setBackground(checkDrawable);
				want_int = 1;
			} else {
				v.setBackground(uncheckDrawable);
				want_int = 0;
			}

			switch (v.getId()) {
			case R.id.page_more_mybracelet_alarmclock_set_0_button:
				clockWeekEnable_int[0] = want_int;
				break;
			case R.id.page_more_mybracelet_alarmclock_set_1_button:
				clockWeekEnable_int[1] = want_int;
				break;
			case R.id.page_more_mybracelet_alarmclock_set_2_button:
				clockWeekEnable_int[2] = want_int;
				break;
			case R.id.page_more_mybracelet_alarmclock_set_3_button:
				clockWeekEnable_int[3] = want_int;
				break;
			case R.id.page_more_mybracelet_alarmclock_set_4_button:
				clockWeekEnable_int[4] = want_int;
				break;
			case R.id.page_more_mybracelet_alarmclock_set_5_button:
				clockWeekEnable_int[5] = want_int;
				break;
			case R.id.page_more_mybracelet_alarmclock_set_6_button:
				clockWeekEnable_int[6] = want_int;
				break;
			}
			 
			data_AlarmClock[position_AlarmClock][2] = weekTransform(clockWeekEnable_int);
		}

	}
	
	/**
	 * Packs seven 0 or 1 flags into bits 6 down to 0, so [1,0,0,0,0,0,1] gives 64 | 1 = 65; each
	 * entry must be 0 or 1, since a larger value would spill into its neighbours' bits.
	 */
	public int weekTransform(int clockWeekEnable_int[]) {
		int week0,week1,week2,week3,week4,week5,week6;
		int weekTransform = 0;
		week0 = clockWeekEnable_int[0];
		week1 = clockWeekEnable_int[1];
		week2 = clockWeekEnable_int[2];
		week3 = clockWeekEnable_int[3];
		week4 = clockWeekEnable_int[4];
		week5 = clockWeekEnable_int[5];
		week6 = clockWeekEnable_int[6];

		weekTransform = (week0 << 6) | (week1 << 5) | (week2 << 4)
				| (week3 << 3) | (week4 << 2) | (week5 << 1)  
				| (week6);
		return weekTransform;
		
	}

	/**
	 * Inverse of weekTransform: entry k is bit 6 - k of the mask, and bits above 6 are ignored.
	 */
	public int[] weekTransBackTo(int weekTransform) {
		int week0,week1,week2,week3,week4,week5,week6;
		week0 = (weekTransform >> 6) & 0x01;
		week1 = (weekTransform >> 5) & 0x01;
		week2 = (weekTransform >> 4) & 0x01;
		week3 = (weekTransform >> 3) & 0x01;
		week4 = (weekTransform >> 2) & 0x01;
		week5 = (weekTransform >> 1) & 0x01;
		week6 = (weekTransform) & 0x01;
		return new int[] { week0, week1, week2,week3, week4, week5, week6 }; // 返回星期使能情况大小为7，便于处理
	}
	
	/*********************** 快捷方法 *****************************/
	@Override
	public void onBackPressed() {
		// Behaves like the header back button: from the editor it stores name and time and returns
		// to the list; from the list it closes without saving.
		if (pageType == 11) {
			saveButton.setVisibility(View.VISIBLE);
			pageType = 1;
			myBraceletLayout.removeAllViews();
			myBraceletLayout.addView(alarmClockView);
			AlarmClockName[position_AlarmClock] = clockNameEditText
					.getText().toString();
			data_AlarmClock[position_AlarmClock][3] = alarmclock_Set_TimePicker
					.getCurrentHour();
			data_AlarmClock[position_AlarmClock][4] = alarmclock_Set_TimePicker
					.getCurrentMinute();
			alarmClockListAdpater.notifyDataSetChanged();
		} else {
			pageType = 0;
			saveButton.setVisibility(View.GONE);
			finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		}
	}

}
