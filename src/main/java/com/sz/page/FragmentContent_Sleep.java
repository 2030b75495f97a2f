/*
 * Shows one night of sleep on an Android page: a horizontal strip of nights from
 * MyAplication.sleepData, a time chart of two-minute step samples from
 * BluetoothLeService_Vidonn2.historyDetail_Steps_All, and fields for start and stop date and time
 * and for deep, mid and light hours. Choosing a night in the strip, or reloading the data, runs
 * setTrendData. It reads that night's window hours, maps the list position to one of seven day
 * slots and calls setDataToAchart. That method refills the shared dataset and renderer, runs
 * smartSleep to classify ten-minute groups of samples and fill the text fields, and builds the
 * chart view once per view. smartSleep keeps each slot's result in the public arrays and reuses it
 * on later calls. setHandler must be called before the back or refresh buttons are used, since
 * both post to that handler.
 */
package com.sz.page;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn.modle.HorizontalScrollViewSleepAdapter;
import com.sz.vidonn.modle.MyHorizontalScrollView;
import com.sz.vidonn.modle.MyHorizontalScrollViewSleep;
import com.sz.vidonn.modle.SleepTrendView_Pillar;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Also the click listener for the back, help and refresh buttons; onClick tells them apart by view
 * id.
 */
public class FragmentContent_Sleep extends Fragment implements
		View.OnClickListener {

	
	/**
	 * Set while a network refresh's 10-second spinner runs; getNetData ignores taps while it is
	 * true.
	 */
	private boolean isReflash=false;//正在刷新标志
	private RotateAnimation animation;
	private View view;
	/**
	 * Length in milliseconds of the vertical scale-in animation and of the set that holds it.
	 */
	private static final int ANIMATIONEACHOFFSET = 500;
	private AnimationSet animationSet_In;
	private HorizontalScrollViewSleepAdapter mAdapter;
	private MyHorizontalScrollViewSleep mHorizontalScrollView; 
	private ImageButton button_Back;
	private ImageButton button_About; 
	private ImageButton button_reflesh; 
	private TextView textView_Date_Start;
	private TextView textView_Date_Stop;
	private TextView textView_Hour_Start;
	private TextView textView_Hour_Stop;
	private TextView textView_Sleep_Deep;
	private TextView textView_Sleep_Mid;
	private TextView textView_Sleep_Light;
	public TextView textView_TopSpace;
	private RelativeLayout contentLayout_Achart;
	/**
	 * Read from resources in initGetView and painted behind the strip item that is chosen or
	 * tapped.
	 */
	private int color_bg_select;// 滚动条选中时背景颜色
	private Handler mHandler;
	private MainActivity main;
	private boolean isInitView=false;//初始化view
	private TextView hintTextView;
	private  GraphicalView aChartView;
	private String fullStartDate;
	private String fullStopDate;
	private String stopDate;
	private String startDate;
	private String startTime;
	private String stopTime;
	/**
	 * Window hours, 0 to 23. A start later than the end means the window crosses midnight, as with
	 * the defaults 22 and 8.
	 */
	private int sleep_Start=22;//开始时间点
	private int sleep_End=8;//结束时间点 
	/**
	 * Both are handed to the chart view when it is built and are then cleared and refilled in
	 * place on each redraw, so they must never be swapped for new objects.
	 */
	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * Indexed by day slot 0 to 6, where 6 is the newest night: [0] is 1 once computed, [1] and [2]
	 * are the start hour and two-minute slot, [3] and [4] the end hour and slot.
	 */
	public int[][] sleepTime_All = new int[7][5];// 全部睡眠时间数据
	/**
	 * Per slot: [0] light (active), [1] mid and [2] deep sleep hours, rounded to one decimal.
	 */
	public float[][] sleepTimeStand_All = new float[7][3];// 全部睡眠时间标准数据
	/**
	 * Per slot: [0] the scaled sleep length and [1] the scaled no-data count; when [1] is larger,
	 * the three hour fields show the no-record text.
	 */
	private int[][] sleepTimeStand_Nodata = new int[7][2];// 数据缺失标准

	/**
	 * Receives the back-button message and runs the refresh spinner timers, so it must be set
	 * before those buttons are used.
	 */
	public void setHandler(Handler handler){
		mHandler=handler;
	}
	/**
	 * May stay null; a refresh then skips the network request but still runs the spinner.
	 */
	public void setMain(MainActivity mainActivity){
		main=mainActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initGetView must run first: it finds the views and sets isInitView, which
		// setDataToAchart needs. Through setData_Day it already draws the newest night before
		// initSetView styles the renderer.
		view = inflater.inflate(R.layout.frament_sleep, container, false);
		initGetView(view);
		initSetView();
		initAction();
		showWaveAnimation();
		return view;
	}

	private void initGetView(View view) {
		//刷新动画
		animation =new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator()); // 不停顿
		animation.setRepeatCount(Animation.INFINITE); // 重复次数
		animation.setFillAfter(true); // 停在最后位置
		animation.setDuration(1000); // 动画时间

		contentLayout_Achart = (RelativeLayout) view.findViewById(R.id.RelativeLayout_page_sleep_Context_Achart);
		hintTextView = (TextView) view.findViewById(R.id.textView_page_sleep_Context_Achart);
		textView_TopSpace = (TextView) view.findViewById(R.id.textView_page_main_top_spacefor4);
		button_reflesh = (ImageButton) view.findViewById(R.id.button_Sleep_reflesh);
		button_Back = (ImageButton) view.findViewById(R.id.Button_page_sleep_back);
		button_About = (ImageButton) view.findViewById(R.id.Button_page_sleep_about);
		textView_Date_Start = (TextView) view.findViewById(R.id.textView_sleep_date_start);
		textView_Date_Stop = (TextView) view.findViewById(R.id.textView_sleep_date_stop);
		textView_Hour_Start = (TextView) view.findViewById(R.id.textView_sleep_time_start);
		textView_Hour_Stop = (TextView) view.findViewById(R.id.textView_sleep_time_stop);
		textView_Sleep_Deep = (TextView) view.findViewById(R.id.textView_sleep_deep);
		textView_Sleep_Mid = (TextView) view.findViewById(R.id.textView_sleep_mid);
		textView_Sleep_Light = (TextView) view.findViewById(R.id.textView_sleep_light);
		
		color_bg_select=this.getResources().getColor(R.color.sport_selcetbg);
		mHorizontalScrollView = (MyHorizontalScrollViewSleep) view.findViewById(R.id.page_frament_sleep_trend__horizontalScrollView);
		// The adapter is built over the same sleepData object that setTrendData reads, so strip
		// positions index sleepList directly.
		mAdapter = new HorizontalScrollViewSleepAdapter(getActivity(), MyAplication.sleepData);
		// 设置布局图片改变的监听
		mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
			@Override
			public void onCurrentImgChanged(int position, View viewIndicator) {
				try {
					//当前项目被选择
					viewIndicator.setBackgroundColor(color_bg_select);
					SleepTrendView_Pillar mText = (SleepTrendView_Pillar) viewIndicator.findViewById(R.id.listitem_trend_sleep_TextView);
					int TimeArry[] = mText.getData_Sleep();
					setHours(TimeArry[0], TimeArry[1], TimeArry[2]);
					setTrendData(position);
				} catch (Exception e) {
				}
			}
		});
		// 添加点击
		mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				try {
					// Same steps as the image-change listener, run when an item is tapped.
					view.setBackgroundColor(color_bg_select);
					SleepTrendView_Pillar mText = (SleepTrendView_Pillar) view.findViewById(R.id.listitem_trend_sleep_TextView);
					int TimeArry[] = mText.getData_Sleep();
					setHours(TimeArry[0], TimeArry[1], TimeArry[2]);
					setTrendData(position);
				} catch (Exception e) {
				}
			}
		});
		aChartView=null;// a view made anew (the page added again) gets its own chart view
		isInitView=true;		
		setData_Day();
		animationSet_In = getNewAnimationSet();
	}

	private void initSetView() {
		// Styles the shared renderer, then draws slot 6 with the current window. setDataToAchart
		// adds the chart view to its container when it builds it.
		inintAchart();
		setDataToAchart(6,sleep_Start,sleep_End);
		try {
			// The top spacer is shown only when MyAplication.sdkVersion is above 18 and is removed
			// from layout otherwise.
			if (MyAplication.sdkVersion > 18) {
				textView_TopSpace.setVisibility(View.VISIBLE);
			} else {
				textView_TopSpace.setVisibility(View.GONE);
			}
			if(MyAplication.trendData_Day==null){
			}
		} catch (Exception e) {
			System.out.println("sleep initSetView"+e.toString());
		}
	}
	
	private AnimationSet getNewAnimationSet() {
		AnimationSet animSet = new AnimationSet(true);
		// Grows the view vertically from 10% to full height about its bottom edge; width stays 1
		// to 1, so the x pivot has no effect. It plays once.
		ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 0.1f, 1f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				1f);
		scaleAnim.setDuration(ANIMATIONEACHOFFSET);
		scaleAnim.setRepeatCount(0);
		animSet.setDuration(ANIMATIONEACHOFFSET);
		animSet.addAnimation(scaleAnim);
		return animSet;
	}
	
	// Animation
	public void showWaveAnimation() {
		// Null only before onCreateView has run. One AnimationSet instance is started on both
		// views.
		if (mHorizontalScrollView != null) {
			mHorizontalScrollView.startAnimation(animationSet_In);
			contentLayout_Achart.startAnimation(animationSet_In);
		}
	}
	//显示深度 中度 轻度睡眠
	private void setHours(int deep,int mid,int light){
		// Values are whole hours followed by "h".
		textView_Sleep_Deep.setText((deep)+"h");
		textView_Sleep_Mid.setText((mid)+"h");
		textView_Sleep_Light.setText((light)+"h");
	}

	public void setData_Day() {
		try {
			if (mAdapter != null) {
				// Reloads the adapter and strip, then selects the newest night, the last list
				// position. An empty list gives -1 and selects nothing, leaving the previous
				// fields. A null sleepData throws, and the exception is caught and printed.
				mAdapter.setData(MyAplication.sleepData);
				if (mHorizontalScrollView != null) {
					mHorizontalScrollView.initDatas(mAdapter);
				}
				int id = MyAplication.sleepData.sleepList.size() - 1;
				if(id>-1){
					setTrendData(id);
				}
			}
		} catch (Exception e) {
			System.out.println("fragment_sleep_setData_Day异常"+e.toString());
		}
	}

	public void setData() {
		// Redraws slot 6 with the window from the last selection, then reloads the strip.
		// setData_Day redraws again for the newest night when the list is not empty.
		setDataToAchart(6,sleep_Start,sleep_End);
		setData_Day();
	}
	
	private void setTrendData(int id){
		if(MyAplication.sleepData!=null){
			// id must be a valid sleepList position.
			fullStartDate=MyAplication.sleepData.sleepList.get(id).getDate_Start();//完整的开始日期时间
			fullStopDate=MyAplication.sleepData.sleepList.get(id).getDate_Stop();//完整的结束日期时间
			// Expects date-time strings of at least 13 characters: the first ten are taken as the
			// date and characters 11 and 12 as the hour. A shorter string throws to the caller.
			startDate=fullStartDate.substring(0, 10);//开始日期
			startTime=fullStartDate.substring(11, 13);//开始时间
			stopDate=fullStopDate.substring(0, 10);//结束日期
			stopTime=fullStopDate.substring(11, 13);//结束时间			
			try {
				// An hour that does not parse falls back to the default 22 (start) or 8 (end).
				sleep_Start=Integer.parseInt(startTime);
			} catch (Exception e) {
				sleep_Start=22;
			}
			try {
				sleep_End=Integer.parseInt(stopTime);
			} catch (Exception e) {
				sleep_End=8;
			}
			// A zero-length window is replaced by the default 22-to-8 window.
			if(sleep_Start==sleep_End){
				sleep_Start=22;
				sleep_End=8;
			}
			if(stopDate==null){
				stopDate="";
			}
			textView_Date_Start.setText(""+startDate);
			textView_Date_Stop.setText(""+stopDate);
			// Whole hours here; smartSleep may replace them with hour:minute values.
			textView_Hour_Start.setText(""+sleep_Start);
			textView_Hour_Stop.setText(""+sleep_End);
			int idtemp=MyAplication.sleepData.sleepList.size()-id;//睡眠表当前点距离最右边的距离，也就是我们正常睡眠表绘制样式下的数组标识
			// With 10 nights, the newest (id 9) gives 10-9=1 and slot 6, and id 5 gives 10-5=5 and
			// slot 2. id 2 gives 8 and slot -1, so the chart is cleared and the hint is shown.
			idtemp=7-idtemp;
			setDataToAchart(idtemp,sleep_Start,sleep_End);
		}
	}	


	private void initAction() {
		button_Back.setOnClickListener(this);
		button_About.setOnClickListener(this);
		button_reflesh.setOnClickListener(this);		
	}

	
	
	private void inintAchart_Add() {
		// One series renderer per series. setDataToAchart removes all renderers before adding,
		// which keeps the single series and its renderer paired.
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		xyRenderer.setColor(Color.WHITE);// 折线的颜色
		xyRenderer.setLineWidth(2);//显示的线宽度
		renderer.addSeriesRenderer(xyRenderer);
	}
	
	public void inintAchart() {// 设置样式
		// 设置是否显示背景色
		renderer.setApplyBackgroundColor(true);
		// 设置背景色
		renderer.setBackgroundColor(getResources().getColor(R.color.transparent));
		// 图表四周边距的颜色
		renderer.setMarginsColor(getResources().getColor(R.color.transparent));
		// 坐标轴名称大小
		renderer.setAxisTitleTextSize(30);
		// 坐标数值大小
		renderer.setLabelsTextSize(30);
		// 图例文字大小
		renderer.setLegendTextSize(30);
		renderer.setAxesColor(Color.WHITE);
		// Fixed y-axis maximum of 70, with panning and zooming off, so the shown range never
		// changes.
		renderer.setYAxisMax(70);
		renderer.setPanEnabled(false);		
		renderer.setZoomEnabled(false, false);
		renderer.setShowGrid(true);
	}
	
	/**
	 * Rebuilds the chart for day slot index (0 to 6) and the given window hours. Does nothing
	 * until initGetView has set isInitView.
	 */
	public void setDataToAchart(int index,int sleepStart,int sleepEnd) {// 最近7天	
		try {
			if(isInitView){
				if(index<=6 && index>=0){// 有效的日期标识
					dataset.clear();
					renderer.removeAllRenderers();
					hintTextView.setVisibility(View.INVISIBLE);
					// Runs before the series is built and only fills the text fields and the
					// per-slot cache.
					smartSleep(index,sleepStart,sleepEnd);		
					if(sleepStart<=sleepEnd){//同一天内				
						TimeSeries series = new TimeSeries("");//创建TimeSeries对象并设置它的名称
						// Takes hours sleepStart to sleepEnd inclusive and stops at the first hour
						// past the end, since j only rises.
						for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index].length; j++) {
							if (j >= sleepStart) {
								if (j <= sleepEnd) {
									for (int k = 0; k < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j].length; k++) {
										Date date = new Date();
										// Every point gets the same day, so only hour and minute
										// place it on the "HH:mm" axis.
										date.setDate(1);//同一天设置为固定
										date.setHours(j);
										// Sample k sits at minute 2k, and its value is element 1
										// of that sample.
										date.setMinutes(k * 2);
										series.add(date, BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j][k][1]);
									}
								}else{
									break;
								}
							}
						}
						// The view is built once per page view and keeps references to dataset and renderer, so
						// later changes only need invalidate().
						if (aChartView == null) {// Now we create the graphical view:
							aChartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, "HH:mm");
							contentLayout_Achart.addView(aChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						}
						inintAchart_Add();
						dataset.addSeries(series);
						aChartView.invalidate();								
					}else{//圈中有不同天
						dataset.clear();
						if (BluetoothLeService_Vidonn2.historyDetail_Steps_All != null) {
							TimeSeries series = new TimeSeries("");//创建TimeSeries对象并设置它的名称
							// Slot 0 has no earlier slot, so only midnight to sleepEnd of the same
							// slot is drawn.
							if(index==0){//最早一天，没有前一天数据
								for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index].length; j++) {
									if(j<=sleepEnd){
										for (int k = 0; k < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j].length; k++) {
											Date date = new Date();
											date.setDate(1);//同一天设置为固定
											date.setHours(j);
											date.setMinutes(k * 2);
											series.add(date, BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j][k][1]);
										}
									}else{
										break;
									}
								}	
							}else{//从前天到今天
								// The earlier slot supplies the hours from sleepStart to the end
								// of its day.
								for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index-1].length; j++) {
									if (j >= sleepStart) {
										for (int k = 0; k < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index-1][j].length; k++) {
											Date date = new Date();
											// The previous day is placed on day 1 and the current
											// day on day 2, so the time axis runs on
											// past midnight in order.
											date.setDate(1);//前一天设置为固定
											date.setHours(j);
											date.setMinutes(k * 2);
											series.add(date, BluetoothLeService_Vidonn2.historyDetail_Steps_All[index-1][j][k][1]);
										}
									}
								}					
								for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index].length; j++) {
									if(j<=sleepEnd){
										for (int k = 0; k < BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j].length; k++) {
											Date date = new Date();
											date.setDate(2);//后一天设置为固定
											date.setHours(j);
											date.setMinutes(k * 2);
											series.add(date, BluetoothLeService_Vidonn2.historyDetail_Steps_All[index][j][k][1]);
										}
									}else{
										break;
									}
								}	
							}
							inintAchart_Add();
							dataset.addSeries(series);
							if (aChartView == null) {// Now we create the graphical view:
								aChartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, "HH:mm");
								contentLayout_Achart.addView(aChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							}
							aChartView.invalidate();
						}						
					}				
				} else{
					// For a slot outside 0 to 6, the chart is emptied and the hint text is shown
					// instead.
					dataset.clear();
					aChartView.invalidate();
					hintTextView.setVisibility(View.VISIBLE);
				}
			}		
		} catch (Exception e) {
			// Any exception is printed with its stack trace to standard output, and the chart
			// keeps its previous state.
			System.out.println("fragmentContent_Sleep setDataToAchart异常:"+e.toString());
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			String str = sw.toString();
			System.out.println("==========");
			System.out.println(str);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button_page_sleep_back:
			// Asks the handler to open the main page, with 0 as the message object.
			mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 0).sendToTarget();
			break;
		case R.id.Button_page_sleep_about:// Help
			new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
					.setTitleText(getResources().getString(R.string.Comm_Btn_Help))
					.setContentText(getResources().getString(R.string.page_sleep_tip_notice))
					.show();
			break;
		case R.id.button_Sleep_reflesh:
			getNetData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 睡眠+智能睡眠
	 * @param dayID：数组中对应的日期标识
	 * sleepStart、sleepEnd：设置时间段
	 * */
	public void smartSleep(int dayID,int sleepStart,int sleepEnd) {
		
		// Does nothing until the service flags the detail data as ready; the fields keep the
		// values set by setTrendData.
		if (!BluetoothLeService_Vidonn2.isAble_historyDetail_Steps_All)return;
		// Drops the end hour by one, so a 22-to-8 window is scanned only through hour 7; an end of
		// 0 stays 0.
		if (sleepEnd > 0) {
			sleepEnd--;
		}
		// Once a slot is flagged, its stored values are shown even if the window has changed
		// since.
		if (sleepTime_All[dayID][0] == 1) {// 已计算过，直接显示保存的结果
			if(stopDate==null){
				stopDate="";
			}
			// A start hour below the end hour means both fall on one date, so the stop date is
			// shown as the start date.
			if (sleepTime_All[dayID][1] < sleepTime_All[dayID][3]) {
				startDate=stopDate;	
			}
			textView_Date_Start.setText(""+startDate);
			textView_Date_Stop.setText(""+stopDate);
			// Shown as hour, ":", slot times 2, with no zero padding: hour 7, slot 4 gives "7:8".
			textView_Hour_Start.setText(sleepTime_All[dayID][1] + ":"+ sleepTime_All[dayID][2] * 2);
			textView_Hour_Stop.setText(sleepTime_All[dayID][3] + ":"+ sleepTime_All[dayID][4] * 2);
			textView_Sleep_Deep.setText((sleepTimeStand_All[dayID][2]) + "h");
			textView_Sleep_Mid.setText((sleepTimeStand_All[dayID][1]) + "h");
			textView_Sleep_Light.setText((sleepTimeStand_All[dayID][0]) + "h");
			// Repeats the no-record check made when the slot was first computed.
			if (sleepTimeStand_Nodata[dayID][1] > sleepTimeStand_Nodata[dayID][0]) {
				textView_Sleep_Deep.setText(getResources().getString(R.string.Tip_HeartRate_No_Recode));
				textView_Sleep_Mid.setText(getResources().getString(R.string.Tip_HeartRate_No_Recode));
				textView_Sleep_Light.setText(getResources().getString(R.string.Tip_HeartRate_No_Recode));
			}
			return;
		}
		// Thresholds compared with the step sum of one group.
		int stand_sleep = 40;// 判断为睡眠的基准值
		int stand_sleep_active = 8;// 活跃睡眠基准值
		int stand_sleep_mid = 4;// 中度睡眠基准值
		float sleep_deep = 0;// 深睡睡眠时间
		float sleep_mid = 0;// 中度睡眠时间
		float sleep_active = 0;// 活跃睡眠时间
		// Positions count as j*30+k, 30 two-minute slots per hour. Adjacent groups differ by 5, so
		// "< 6" means the directly following group, across an hour boundary too: slot 29, then
		// slot 4 of the next hour, gives 30+4-29 = 5.
		int wakeup_lasttime = 0;// 记录上次醒来的时间
		int wakeup_count = 0;// 醒来次数
		int inSleep_lasttime = 0;// 记录睡觉时间点
		int inSleep_count = 0;// 入睡次数
		int nodata_lasttime = 0;// 无数据时间点
		int no_data = 0;// 无数据次数
		int no_dataAll = 0;// 无数据时间个数
		int sleepTime_hour_end = 0;// 睡眠时长小时数
		if (sleepStart > sleepEnd) {
			sleepTime_hour_end = 24 - sleepStart + sleepEnd;
		} else {
			sleepTime_hour_end = sleepEnd - sleepStart;
		}
		/* 开始计算睡眠数据_______________ */
		boolean flag_get_sleep_start = false;// 本次是否找到入睡点
		// Slot 0 is never computed, so its cache flag stays 0 and its fields keep setTrendData's
		// values.
		if (dayID >= 1) {//没有前一天数据时不计算，避免越界
			try {
				// [0] and [1] hold the start hour and slot; [2] and [3] hold the hour and slot of
				// the last sleeping group.
				int[] sleepTime = new int[4];
				if (BluetoothLeService_Vidonn2.historyDetail_Steps_All != null) {
					if (sleepStart > sleepEnd) {// A天23:00-B天07:00为一个圈
						// -1 marks that no start was found in the overnight window.
						sleepTime[0] = -1;
						int lastDay = dayID - 1;// 前一天
						for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[lastDay].length; j++) {
							if (j >= sleepStart) {// 开始
								int temp_Steps = 0;// 每5个点合并一次
								int index_All = BluetoothLeService_Vidonn2.historyDetail_Steps_All[lastDay][j].length;
								for (int k = 0; k < index_All; k++) {
									// Samples where (k+1)%5 is not 0 are summed. At k = 4, 9, ...,
									// 29 the sum of the four before is judged and reset; that
									// fifth sample itself is not added. Each group spans five
									// samples, ten minutes, hence 0.1666 h per group.
									if ((k + 1) % 5 == 0) {
										// Here a sum of exactly 40 still counts as sleep; in the
										// current-day loop it does not.
										if (temp_Steps <= stand_sleep) {// 判断为睡眠
											// The third adjacent sleeping group marks the start,
											// moved back 14 slots (28 minutes). Example: j=23, k=9
											// gives hour 22, slot 25, shown as 22:50. In this loop
											// each further adjacent group records the start again.
											if ((j * 30 + k - inSleep_lasttime) < 6) {
												inSleep_count++;// 入睡连续次数加一
												if (inSleep_count > 2) {// 入睡开始时间记录
													sleepTime[0] = j;// 小时
													sleepTime[1] = k;// 分钟/2
													flag_get_sleep_start = true;// 找到入睡点
													if (k < 14) {
														sleepTime[0] = (j - 1);
														sleepTime[1] = k + 16;
													} else {
														sleepTime[1] = k - 14;
													}
												}
											} else {
												// A sleeping group that does not directly follow the
												// previous one starts over, clearing the counters
												// and the totals so far.
												inSleep_count = 0;
												flag_get_sleep_start = false;// 本次是否找到入睡点（调回未找到）
												sleep_deep = 0;
												sleep_mid = 0;
												sleep_active = 0;
												no_data = 0;
												no_dataAll = 0;
											}
											inSleep_lasttime = j * 30 + k;
											// A group sum above 8 counts as light, 5 to 8 as mid,
											// 1 to 4 as deep, and 0 is handled as missing data.
											if (temp_Steps > stand_sleep_active) {
												sleep_active += 0.1666f;
											} else if (temp_Steps > stand_sleep_mid) {
												sleep_mid += 0.1666f;
											} else if (temp_Steps == 0) {// 无数据时间
												// Adjacent zero groups form a run, and only its
												// first 16 groups add deep time. Example: a run of
												// 20 adds 16 × 0.1666 and leaves no_data at 19. The
												// next zero group after a break then removes 0.3332
												// and adds its own 0.1666.
												if ((j * 30 + k - nodata_lasttime) < 6) {
													no_data++;
													no_dataAll++;
													if (no_data <= 15) {
														sleep_deep += 0.1666f;
													}
												} else {
													if (no_data > 15) {
														sleep_deep -= 0.3332f;
													}
													no_data = 0;
													sleep_deep += 0.1666f;
												}
												nodata_lasttime = j * 30 + k;
											} else {
												sleep_deep += 0.1666f;
											}
										}
										temp_Steps = 0;
									} else {
										temp_Steps += BluetoothLeService_Vidonn2.historyDetail_Steps_All[lastDay][j][k][1];// 累加
									}
								}
								// After each hour of the earlier day with no start found, the
								// totals are cleared.
								if (flag_get_sleep_start == false) {// 证明这天没有深睡眠记录,清除本天睡眠数据
									sleep_deep = 0;
									sleep_mid = 0;
									sleep_active = 0;
									no_data = 0;
								}
							}
						}
					}// A天23:00-B天07:00为一个圈(睡眠记录)
					// (睡眠开始计算)
					if (BluetoothLeService_Vidonn2.historyDetail_Steps_All != null) {
						dayLoop:
						for (int j = 0; j < BluetoothLeService_Vidonn2.historyDetail_Steps_All[dayID].length; j++) {
							// A window within one day is scanned from its start hour, an overnight one from midnight.
							if (j <= sleepEnd && (sleepStart > sleepEnd || j >= sleepStart)) {
								int temp_Steps = 0;// 每5个点合并一次
								int index_All = BluetoothLeService_Vidonn2.historyDetail_Steps_All[dayID][j].length;
								for (int k = 0; k < index_All; k++) {
									if ((k + 1) % 5 == 0) {
										if (temp_Steps < stand_sleep) {// 判断为睡眠
											// The start is searched only until it is found. Later
											// sleeping groups still move the end and add to the
											// totals.
											if (!flag_get_sleep_start) {// 还没有入睡点
												System.out.println("记录活跃时间点=" + j + "差值=" + (j * 30 + k - inSleep_lasttime));
												if ((j * 30 + k - inSleep_lasttime) < 6) {
													inSleep_count++;// 入睡连续次数加一
													if (inSleep_count > 2) {// 入睡开始时间记录
														sleepTime[0] = j;// 小时
														sleepTime[1] = k;// 分钟/2
														flag_get_sleep_start = true;// 找到入睡点
														System.out.println("1记录活跃时间点=" + j + ":" + k);
														if (k < 14) {
															// Wraps hour 0 back to 23: j=0, k=9 gives 23:50.
															sleepTime[0] = (j + 23) % 24;
															sleepTime[1] = k + 16;
														} else {
															sleepTime[1] = k - 14;
														}
													}
												} else {// 说明之前的睡眠全部不要了
													inSleep_count = 0;
													flag_get_sleep_start = false;// 本次是否找到入睡点（调回未找到）
													sleep_deep = 0;
													sleep_mid = 0;
													sleep_active = 0;
													no_data = 0;
													no_dataAll = 0;
												}
												inSleep_lasttime = j * 30
														+ k;
											}
											// Updated on every sleeping group, so it ends at the
											// last one before the scan stops.
											sleepTime[2] = j;
											sleepTime[3] = k;

											if (temp_Steps > stand_sleep_active) {
												sleep_active += 0.1666f;
											} else if (temp_Steps > stand_sleep_mid) {
												sleep_mid += 0.1666f;
											} else if (temp_Steps == 0) {// 无数据时间
												if ((j * 30 + k - nodata_lasttime) < 6) {
													no_data++;
													no_dataAll++;
													if (no_data <= 15) {
														sleep_deep += 0.1666f;
													}
												} else {
													if (no_data > 15) {
														sleep_deep -= 0.3332f;
													}
													no_data = 0;
													sleep_deep += 0.1666f;
												}
												nodata_lasttime = j * 30 + k;
											} else {
												sleep_deep += 0.1666f;
											}
										} else {// 如果睡眠连续中断则结束检测
											// After a start is found, the third adjacent
											// non-sleeping group ends the whole scan through the
											// labelled break. A non-adjacent one resets the count.
											if ((j * 30 + k - wakeup_lasttime) < 6) {
												wakeup_count++;
												if (wakeup_count > 2&& flag_get_sleep_start) {
													break dayLoop;
												}
											} else {
												wakeup_count = 0;
											}
											wakeup_lasttime = j * 30 + k;
										}
										temp_Steps = 0;
									} else {
										temp_Steps += BluetoothLeService_Vidonn2.historyDetail_Steps_All[dayID][j][k][1];// 累加
									}
								}
							}
						}
						// If no start was found in an overnight window, the start is the window's
						// start hour with slot 0.
						if(sleepTime[0]==-1){
							sleepTime[0]=sleepStart;
						}
						sleepTime_All[dayID][1] = sleepTime[0];
						sleepTime_All[dayID][2] = sleepTime[1];
						sleepTime_All[dayID][3] = sleepTime[2];
						sleepTime_All[dayID][4] = sleepTime[3];
						// Rounds to one decimal: 1.666 becomes 16.66, rounds to 17, and gives 1.7.
						sleep_active = Math.round((sleep_active) * 10) / 10.0f;
						sleep_mid = Math.round((sleep_mid) * 10) / 10.0f;
						sleep_deep = Math.round((sleep_deep) * 10) / 10.0f;
						sleepTimeStand_All[dayID][0] = sleep_active;
						sleepTimeStand_All[dayID][1] = sleep_mid;
						sleepTimeStand_All[dayID][2] = sleep_deep;
						sleepTime_All[dayID][0] = 1;// 已计算标志
						if (sleepTime_All[dayID][1] < sleepTime_All[dayID][3]) {
							startDate=stopDate;	
						}
						// An end hour of 0, 1 or 2 is replaced by the reduced window end, for
						// example 7 for a window ending at 8. The end slot is kept.
						if (sleepTime_All[dayID][3] < 3) {// 不与凌晨3点以前计算
							sleepTime_All[dayID][3] = sleepEnd;// 结束时间
						}
						if(stopDate==null){
							stopDate="";
						}
						textView_Date_Start.setText(""+startDate);
						textView_Date_Stop.setText(""+stopDate);
						textView_Hour_Start.setText(sleepTime_All[dayID][1] + ":"+ sleepTime_All[dayID][2] * 2);
						textView_Hour_Stop.setText(sleepTime_All[dayID][3] + ":"+ sleepTime_All[dayID][4] * 2);

						textView_Sleep_Deep.setText((sleep_deep) + "h");
						textView_Sleep_Mid.setText((sleep_mid) + "h");
						textView_Sleep_Light.setText((sleep_active) + "h");
						int sleeptime = 0;// 总睡眠时间
						if (sleepTime_All[dayID][1] > sleepTime_All[dayID][3]) {// A天23:00-B天07:00为一个圈
							// Minutes from the hours and the stored 2-minute sample indexes. For example, 23/0
							// to 7/0 gives (24-23+7)*60 = 480, and 480*3/5 = 288.
							sleeptime = (24 - sleepTime_All[dayID][1] + sleepTime_All[dayID][3]) * 60
									- sleepTime_All[dayID][2] * 2
									+ sleepTime_All[dayID][4] * 2;
						} else {
							sleeptime = (sleepTime_All[dayID][3] - sleepTime_All[dayID][1]) * 60
									- sleepTime_All[dayID][2] * 2
									+ sleepTime_All[dayID][4] * 2;
						}
						// Each no-data group counts as 6 against the scaled length. A scaled
						// length of 288 is passed from 49 groups on (49 × 6 = 294), which shows
						// the no-record text.
						no_dataAll = no_dataAll * 6;
						sleeptime = sleeptime * 3 / 5;
						// Stored so that the cached path can repeat the same check.
						sleepTimeStand_Nodata[dayID][0] = sleeptime;
						sleepTimeStand_Nodata[dayID][1] = no_dataAll;
						if (no_dataAll > sleeptime) {
							textView_Sleep_Deep.setText(getResources().getString(R.string.Tip_HeartRate_No_Recode));
							textView_Sleep_Mid.setText(getResources().getString(R.string.Tip_HeartRate_No_Recode));
							textView_Sleep_Light.setText(getResources().getString(R.string.Tip_HeartRate_No_Recode));
						}	
					}
				}
			} catch (Exception e) {
				// If the exception comes before the flag is set, the slot stays uncomputed and the
				// next call tries again.
				System.out.println("smartSleep异常:"+e.toString());
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw, true));
				String str = sw.toString();
				System.out.println("==========");
				System.out.println(str);
			}
		}
		/* 睡眠计算结束 ______________ */
	}
	//获取网络数据
	public void  getNetData(){
		// While the spinner runs, further taps are ignored.
		if(!isReflash){
			if(MyAplication.netEnable){	
				isReflash=true;
				button_reflesh.startAnimation(animation);
				// The request goes through MainActivity's netManager with the user id; its result
				// is not handled in this fragment.
				if(main!=null)
					main.netManager.getSleepData(MyAplication.userID,null);
				// After 10 seconds the spinner stops and taps are accepted again, whether or not
				// data has arrived.
				mHandler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						animation.cancel();	
						isReflash=false;
					}
				}, 10000);				
			}else{
				// When offline, a message is shown and the spinner turns briefly for 500 ms
				// without setting isReflash.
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
