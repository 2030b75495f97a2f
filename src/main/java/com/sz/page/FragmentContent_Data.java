/*
 * Shows one day of step history at a time: a horizontal strip of daily totals from
 * MyAplication.trendData_Day, and a time chart of that day's steps built from the
 * BluetoothLeService_Vidonn2 history arrays. onCreateView builds the page in a fixed order: first
 * view lookups and the strip (which sets isInitView and fills the strip), then chart styling and a
 * first chart for MyAplication.standyDate[6], then click listeners and an entry animation. Picking
 * a day in the strip goes through setTrendData, which writes that day's totals and redraws the
 * chart for its date. setData redraws the chart for standyDate[6] and refills the strip.
 * setHandler must be called before either button is used, because both buttons post to that
 * handler without a null check.
 */
package com.sz.page;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn.modle.HorizontalScrollViewAdapter;
import com.sz.vidonn.modle.MyHorizontalScrollView;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentContent_Data extends Fragment implements View.OnClickListener {
	private View view;
	private MainActivity main;
	/**
	 * True while a network refresh is in flight. It blocks a second request until the 10-second
	 * reset in getNetData runs.
	 */
	private boolean isReflash = false;
	/**
	 * Spins the refresh button 360 degrees around its centre, one turn per second, repeating until
	 * cancel() is called.
	 */
	private RotateAnimation animation;// 刷新

	private ImageButton button_Back, button_reflesh;
	private RelativeLayout contentLayout_Achart;// 整个内容区域
	private TextView hintTextView, textView_Date, textView_All_Steps, textView_All_Distance, textView_All_Calories;

	private HorizontalScrollViewAdapter mAdapter;// 水平滚动数据适配器
	private MyHorizontalScrollView mHorizontalScrollView;// 水平滚动控件

	public TextView textView_TopSpace;// DataView的头部空余

	private Handler mHandler; // 与MainActicvity之间的消息传递
	private boolean isInitView = false;// 视图还未初始化
	private int color_bg_select;
	private AnimationSet animationSet_In;// 渐渐变大

	private static final int ANIMATIONEACHOFFSET = 500;// 动画时长(毫秒)

	/* Achart */
	private GraphicalView aChartView;
	/**
	 * Shared with the chart view once it is created. setDataToAchart rebuilds their contents in
	 * place instead of replacing these objects.
	 */
	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	// 保存所有单轨的样式,这样就可以加多条数据
	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;

	}

	public void setMain(MainActivity mainActivity) {
		main = mainActivity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frament_data, container, false);
		// Must run before initSetView: it sets isInitView, without which setDataToAchart does
		// nothing, and it fills the views that the chart code uses.
		initGetView(view);
		initSetView();
		initAction();
		showWaveAnimation();
		return view;
	}

	private void initGetView(View view) {
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());// 设置插入器
		animation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		animation.setFillAfter(true);
		animation.setDuration(1000);// 设置动画持续周期

		contentLayout_Achart = (RelativeLayout) view.findViewById(R.id.RelativeLayout_page_data_Context_Achart);// 波形框
		hintTextView = (TextView) view.findViewById(R.id.textView_page_data_Context_Achart);
		textView_TopSpace = (TextView) view.findViewById(R.id.textView_page_main_top_spacefor4);
		/* textView */
		button_reflesh = (ImageButton) view.findViewById(R.id.button_Data_reflesh);
		button_Back = (ImageButton) view.findViewById(R.id.Button_page_data_back);
		textView_Date = (TextView) view.findViewById(R.id.textView_Data_Date);// 开始日期
		textView_All_Steps = (TextView) view.findViewById(R.id.textView_Data_Steps);// 总量
		textView_All_Distance = (TextView) view.findViewById(R.id.textView_Data_Distance);// 总量
		textView_All_Calories = (TextView) view.findViewById(R.id.textView_Data_Calories);// 总量
		/* 水平滑动框 */
		color_bg_select = getResources().getColor(R.color.sport_selcetbg);
		mHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.page_frament_data_trend_view_sport_horizontalScrollView);
		mAdapter = new HorizontalScrollViewAdapter(getActivity(), MyAplication.trendData_Day);
		// Both strip callbacks highlight the chosen item and show that day. Exceptions are
		// swallowed, so a position outside trendDataList leaves the display unchanged.
		mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
			@Override
			public void onCurrentImgChanged(int position, View viewIndicator) {
				try {
					viewIndicator.setBackgroundColor(color_bg_select);
					setTrendData(position);
				} catch (Exception e) {
				}
			}
		});
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				try {
					view.setBackgroundColor(color_bg_select);
					setTrendData(position);
				} catch (Exception e) {
				}
			}
		});
		// This is set before setData_Day so that chart updates triggered from now on are allowed
		// to run.
		// A view made anew (the page added again) gets its own chart view in its own container.
		aChartView = null;
		isInitView = true;

		setData_Day();// 设置滚动视图数据
		animationSet_In = getNewAnimationSet();
	}

	private void initSetView() {
		// The renderer is styled first because setDataToAchart creates the chart view from it and
		// adds it to its container.
		inintAchart();
		setDataToAchart(MyAplication.standyDate[6]);
		try {
			if (MyAplication.sdkVersion > 18)
				textView_TopSpace.setVisibility(View.VISIBLE);
			else
				textView_TopSpace.setVisibility(View.GONE);

			if (MyAplication.trendData_Day == null)
				;
		} catch (Exception e) {
			System.out.println("data initSetView" + e.toString());
		}
	}

	private AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		// Scales only the height, from 10% to full, pivoting on the bottom edge so the view grows
		// upward.
		ScaleAnimation sa = new ScaleAnimation(
				// 从底部向上变大
				1.0f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		sa.setDuration(ANIMATIONEACHOFFSET);
		sa.setRepeatCount(0);
		as.setDuration(ANIMATIONEACHOFFSET);
		as.addAnimation(sa);
		return as;
	}

	public void showWaveAnimation() {
		if (mHorizontalScrollView != null) {
			// The same AnimationSet instance is started on both the strip and the chart area.
			mHorizontalScrollView.startAnimation(animationSet_In);
			contentLayout_Achart.startAnimation(animationSet_In);
		}
	}

	/**
	 * 设置滑动数据
	 */
	public void setData_Day() {
		if (mAdapter != null) {
			if (MyAplication.trendData_Day != null) {
				try {
					int size = MyAplication.trendData_Day.trendDataList.size();
					// 用当前运动数据更新最后一天
					MyAplication.trendData_Day.trendDataList.get(size - 1).setStep(MainActivity.dev_Data_CurrentSport[6] + "");
					MyAplication.trendData_Day.trendDataList.get(size - 1).setDistance(MainActivity.dev_Data_CurrentSport[7] + "");
					MyAplication.trendData_Day.trendDataList.get(size - 1).setCalorie(MainActivity.dev_Data_CurrentSport[8] + "");
				} catch (Exception e) {
				}
			}
			mAdapter.setData(MyAplication.trendData_Day);
		}
		if (mHorizontalScrollView != null) {
			mHorizontalScrollView.initDatas(mAdapter);

		}

	}

	public void setData() {
		setDataToAchart(MyAplication.standyDate[6]);
		setData_Day();
	}

	private void setTrendData(int id) {
		if (MyAplication.trendData_Day != null) {
			// id indexes trendDataList directly. An out-of-range id throws to the caller, which is
			// a strip listener that swallows it.
			String stepsString = MyAplication.trendData_Day.trendDataList.get(id).getStep();
			String distanceString = MyAplication.trendData_Day.trendDataList.get(id).getDistance();
			String caloriesString = MyAplication.trendData_Day.trendDataList.get(id).getCalorie();
			String dateString = MyAplication.trendData_Day.trendDataList.get(id).getActtime();
			textView_All_Steps.setText(stepsString);
			int distanceW = 0;// 忽略小数位
			try {
				// Distance is treated as whole metres. A value that is not an integer leaves
				// distanceW at 0.
				distanceW = Integer.parseInt(distanceString);
			} catch (Exception e) {
				System.out.println("textView_All_Distance异常" + e.toString());
			}
			if (MyAplication.isUnitMetric) {
				if (distanceW < 1000) {// 小于1千米
					textView_All_Distance.setText(distanceW + getResources().getString(R.string.Trend_View_Tip_Distance_M));
				} else {// 大于等于1千米
					// Kilometres rounded to two decimals. For example, 1234 m gives 1.234 * 100 =
					// 123.4, which rounds to 123 and divides back to 1.23.
					float tempF = Math.round((float) distanceW / 1000 * 100) / 100f;
					textView_All_Distance.setText(tempF + getResources().getString(R.string.Trend_View_Tip_Distance_KM));
				}
			} else {
				// Metres are converted to miles with two decimals. For example, 1234 m gives 0.77.
				float tempF = Math.round((float) (distanceW * 0.6213712) / 1000 * 100) / 100f;
				textView_All_Distance.setText(tempF + getResources().getString(R.string.Trend_View_Tip_Distance_Miles));
			}
			textView_All_Calories.setText(caloriesString + getResources().getString(R.string.Trend_View_Tip_Calorie));
			textView_Date.setText(dateString);

			/* 更新图表 */
			try {
				// The date text with its hyphens removed must parse to an int equal to one of the
				// standyDate entries. Otherwise setDataToAchart finds no matching day and shows
				// the hint.
				int dateTemp = Integer.parseInt(dateString.replace("-", ""));
				setDataToAchart(dateTemp);
			} catch (Exception e) {

			}

		}
	}

	private void initAction() {
		button_Back.setOnClickListener(this);
		button_reflesh.setOnClickListener(this);
	}

	private void inintAchart_Add() {
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		// 线的颜色
		xyRenderer.setColor(Color.WHITE);
		xyRenderer.setLineWidth(2.0f);
		renderer.addSeriesRenderer(xyRenderer);
	}

	public void inintAchart() {
		renderer.setApplyBackgroundColor(true);// 是否应用背景颜色
		renderer.setBackgroundColor(getResources().getColor(R.color.transparent));// 设置渲染图背景
		renderer.setMarginsColor(getResources().getColor(R.color.transparent)); // 设置外边背景
		renderer.setAxisTitleTextSize(30);
		renderer.setLabelsTextSize(30);
		renderer.setLegendTextSize(30);
		renderer.setAxesColor(Color.WHITE);
		renderer.setPanEnabled(false);// 设置图表是否允许拖动(x,y)
		renderer.setZoomEnabled(false, false);
		// 设置背景网络
		renderer.setShowGrid(true);

	}

	public void setDataToAchart(int dateInt) {
		// Calls made before initGetView has run are ignored. This matters because setData and
		// setDataToAchart are public and can be called before the view exists.
		if (isInitView) {
			if (BluetoothLeService_Vidonn2.historyDetail_Steps_All != null) {
				try {
					// Each call starts from an empty dataset and no series renderers.
					// inintAchart_Add then adds exactly one renderer, matching the single series
					// added below.
					dataset.clear();
					renderer.removeAllRenderers();
					hintTextView.setVisibility(View.INVISIBLE);
					int index = -1;
					// Finds the position of dateInt in standyDate. That position also indexes
					// historyDate_Map and historyDetail_Steps_All, so the three arrays must line
					// up day by day.
					for (int index1 = 0; index1 < MyAplication.standyDate.length; index1++) {
						if (dateInt == MyAplication.standyDate[index1]) {
							index = index1;
							break;
						}
					}
					// With no matching day, the cleared chart is redrawn and the hint text is
					// shown instead of a series.
					if (index == -1) {
						aChartView.invalidate();
						hintTextView.setVisibility(View.VISIBLE);
						return;
					}
					if (BluetoothLeService_Vidonn2.historyDate_Map != null) {
						String dateString = BluetoothLeService_Vidonn2.historyDate_Map[index][1] + "-" + BluetoothLeService_Vidonn2.historyDate_Map[index][2] + "-"
								+ BluetoothLeService_Vidonn2.historyDate_Map[index][3];
						textView_Date.setText(dateString);
					}
					TimeSeries series = new TimeSeries("");

					// j is the hour of the day. Every 5 slots (10 minutes) make one point, placed
					// at the end of its slots: slots 0-4 give minute 10, slots 25-29 minute 60.
					for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index].length; j++) {
						int temp_Steps = 0;
						for (int k = 0; k < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j].length; k++) {
							// Element 1 of each slot entry is summed as that slot's step count.
							temp_Steps = temp_Steps + BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j][k][1];
							if ((k + 1) % 5 == 0) {
								Date date = new Date();
								// Every point is placed on day 1, so only the hour and minute
								// matter on the "HH:mm" axis. setMinutes(60) rolls over to minute
								// 0 of the next hour.
								date.setDate(1);
								date.setHours(j);
								date.setMinutes((k + 1) * 2);
								series.add(date, temp_Steps);
								// Reset after each 5-slot group. Slots after the last full group
								// of 5 in an hour are never plotted.
								temp_Steps = 0;
							}
						}
					}
					inintAchart_Add();
					dataset.addSeries(series);
					// The chart view is built once per page view. Later calls change the shared dataset and
					// renderer and just invalidate it.
					if (aChartView == null) {
						aChartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, "HH:mm");
						contentLayout_Achart.addView(aChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					aChartView.invalidate();
				} catch (Exception e) {
					System.out.println("初始化图表异常" + e.toString());
				}
			}
		}
	}

	/**
	 * 点击事件:返回主页面或刷新网络数据
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_Data_reflesh:// 获取网络数据
			getNetData();
			break;
		case R.id.Button_page_data_back:// 返回主页面
			// Asks the host's handler to open the main page, with the Integer 0 as the message
			// object.
			mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 0).sendToTarget();
			break;
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	public void getNetData() {
		// Does nothing while a refresh is in flight, so repeated taps within 10 seconds send no
		// extra requests.
		if (isReflash == false) {
			if (MyAplication.netEnable) {
				isReflash = true;
				button_reflesh.startAnimation(animation);
				if (main != null) {
					// Requests the user's step data through the activity's net manager. Without a
					// MainActivity set, only the spinner runs.
					main.netManager.getUserStepData(MyAplication.userID, 1, null);
				}
				// After 10 seconds the spinner stops and refreshing is allowed again, whether or
				// not the request has finished.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animation.cancel();
						isReflash = false;
					}
				}, 10000);
			} else {
				// With no network, the toast is shown and the button spins for half a second.
				// isReflash is never set here, so the next tap is handled at once.
				Toast.makeText(getActivity(), getResources().getString(R.string.Comm_Tip_NetWork_Enable), Toast.LENGTH_SHORT).show();
				button_reflesh.startAnimation(animation);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animation.cancel();
					}
				}, 500);
			}

		}
	}
}
