/*
 * Shows one day's heart rate as a time chart with reference lines, day totals and age-based heart
 * rate zones, for the seven days held in MyAplication.standyDate and WeekData_HeartRate.
 * onCreateView binds the views, sets up the renderer and draws the newest day (index 6), then
 * plays a grow-in animation. The date buttons and setData redraw through setDataToAchart. The
 * dataset, renderer and series are fields shared by every redraw; the chart view reads them
 * directly, so each redraw rebuilds them in place and invalidates. setHandler and setMain must be
 * called first, because the back button uses mHandler and the server requests use main.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentContent_HeartRate extends Fragment implements View.OnClickListener{
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	public void setMain(MainActivity main){
		this.main = main;
	}
	private MainActivity main;
	private Handler mHandler;

	private View view;
	private boolean isInitView = false;

	private RelativeLayout contentLayout_Achart;
	private TextView hintTextView;

	private TextView textView_All_Steps;// 显示数据列表
	private TextView textView_All_Distance;// 显示数据列表
	private TextView textView_All_Calories;// 显示数据列表

	public TextView textView_TopSpace;// 顶部空余文本

	private ImageButton button_Back;

	private RotateAnimation animation;   

	private Button date_BackButton,date_NextButton;//切换日期
	private TextView textView_Date;//显示日期数据
	private TextView heartRateAreaTextView1;
	private TextView heartRateAreaTextView2;
	private TextView heartRateAreaTextView3;

	/**
	 * Duration in milliseconds of the chart's grow-in scale.
	 */
	private static final int ANIMATIONEACHOFFSET = 500;
	private AnimationSet animationSet_In;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.frament_data_heartrate, container, false);
		initGetView(view);
		initSetView();
		initAction();

		showWaveAnimation();

		return view;
	}


	/**
	 * 初始化控件
	 * @param view
	 */
	private void initGetView(View view) {
		animation = new RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF,0.5f);  
		LinearInterpolator lin = new LinearInterpolator();  
		animation.setInterpolator(lin);  
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(true);
		animation.setDuration(1000);


		contentLayout_Achart = (RelativeLayout) view.findViewById(R.id.RelativeLayout_page_data_Context_Achart);

		hintTextView = (TextView) view.findViewById(R.id.textView_page_data_Context_Achart);

		textView_TopSpace = (TextView) view.findViewById(R.id.textView_page_main_top_spacefor4);

		button_Back = (ImageButton) view.findViewById(R.id.Button_page_data_back);

		date_BackButton = (Button) view.findViewById(R.id.Button_page_date_back);
		date_NextButton = (Button) view.findViewById(R.id.Button_page_date_next);
		textView_Date = (TextView) view.findViewById(R.id.textView_Data_Date);

		textView_All_Steps = (TextView) view.findViewById(R.id.textView_Data_HeartRate_Top);
		textView_All_Distance = (TextView) view.findViewById(R.id.textView_Data_HeartRate_Distance);
		textView_All_Calories = (TextView) view.findViewById(R.id.textView_Data_HeartRate_Calories);

		heartRateAreaTextView1 =(TextView) view.findViewById(R.id.textView_Tip_HeartRate_area1);
		heartRateAreaTextView2 =(TextView) view.findViewById(R.id.textView_Tip_HeartRate_area2);
		heartRateAreaTextView3 =(TextView) view.findViewById(R.id.textView_Tip_HeartRate_area3);

		// A view made anew (the page added again) gets its own chart view in its own container.
		aChartView = null;
		// Gates setDataToAchart, which does nothing until the views here are bound.
		isInitView = true;

		animationSet_In = getNewAnimationSet();

	}


	/**
	 * 初始化View
	 */
	private void initSetView(){
		inintAchart();
		// This call creates aChartView the first time and adds it to its container.
		setDataToAchart(MyAplication.standyDate[6]);

		try{

			if(MyAplication.sdkVersion > 18){
				textView_TopSpace.setVisibility(View.VISIBLE);
			}else{
				textView_TopSpace.setVisibility(View.GONE);
			}

			// Stays 20 when the birthday is missing or cannot be parsed.
			int age = 20;
			try {
				// A yyyy-MM-dd birthday becomes a yyyyMMdd integer. Subtracting it from the newest
				// day's yyyyMMdd and dividing by 10000 gives whole years, because a month-day not
				// yet reached borrows one from the year part.
				age = Integer.parseInt(MyAplication.userInfo.getBirthday().replace("-", ""));
				age = (MyAplication.standyDate[6] - age)/10000;

			} catch (Exception e) {}
			// From here age holds 220 minus the age as the maximum heart rate, and the zones are
			// 50, 60 and 70 percent of it. Age 30 gives 190 and bounds 95, 114 and 133; the
			// default of 20 gives 100, 120 and 140.
			age = 220- age;
			int stand1 = age*5/10;
			int stand2 = age*6/10;
			int stand3 = age*7/10;

			heartRateAreaTextView1.setText(stand1+"-"+stand2+")bmp");
			heartRateAreaTextView2.setText(stand2+"-"+stand3+")bmp");
			heartRateAreaTextView3.setText(">"+stand3+")bmp");

		}catch(Exception e){
			System.out.println("data initSetView" + e.toString() );
		}

	}

	/**
	 * 生成动画
	 * @return
	 */
	private AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		// Scales only Y, from 10 percent to full height, pivoting on the bottom edge so the chart
		// grows upward.
		ScaleAnimation sa = new ScaleAnimation(1, 1, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		sa.setDuration(ANIMATIONEACHOFFSET);
		sa.setRepeatCount(0);

		as.setDuration(ANIMATIONEACHOFFSET);
		as.addAnimation(sa);
		return as;
	}


	public void showWaveAnimation(){
		if(contentLayout_Achart != null){
			contentLayout_Achart.startAnimation(animationSet_In);
		}
	}


	/**
	 * 初始化数据
	 */
	public void setData(){
		setDataToAchart(MyAplication.standyDate[6]);
	}


	/**
	 * 绑定动作
	 */
	private void initAction() {
		button_Back.setOnClickListener(this);
		date_BackButton.setOnClickListener(this);
		date_NextButton.setOnClickListener(this);
	}



	/**
	 * 用于显示心率的波型图
	 */

	private GraphicalView aChartView;//图表
	/**
	 * Shared with the chart view, which reads them again on each draw.
	 */
	XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();   
	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); 

	Date date = new Date();
	Date date1 = new Date();

	TimeSeries series1 = new TimeSeries("");
	TimeSeries series2 = new TimeSeries("");
	TimeSeries series3 = new TimeSeries("");



	XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
	XYSeriesRenderer xyRenderer1 = new XYSeriesRenderer();

	public void inintAchart() {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(getResources().getColor(R.color.transparent));
		renderer.setMarginsColor(getResources().getColor(R.color.transparent));

		renderer.setAxisTitleTextSize(30);
		renderer.setLabelsTextSize(30);

		renderer.setLegendTextSize(30);

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		// No automatic Y labels; only the text labels added here and in setRenderer are drawn.
		renderer.setYLabels(0);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);

		renderer.setShowAxes(false);

		renderer.addYTextLabel(40, "40");
		renderer.addYTextLabel(70, "70");
		renderer.addYTextLabel(100, "100");


		xyRenderer.setColor(Color.RED);
		xyRenderer.setLineWidth(2);

		xyRenderer1.setColor(Color.WHITE);
		xyRenderer1.setLineWidth(1);

		// Reference lines span hour 0 to hour 23 of the current day; the other fields of these
		// dates keep the time they were created.
		date.setHours(0);
		date1.setHours(23);

		series1.add(date,40);
		series1.add(date1,40);

		series2.add(date,70);
		series2.add(date1,70);

		series3.add(date,100);
		series3.add(date1,100);
	}

	//设置显示的渲染器
	int heartRateMax = 0;
	int heartRateMax_Old = 0;

	/**
	 * Rescales the Y axis to the day's peak found by setDataToAchart: labels and white reference
	 * lines at 40, the midpoint and the peak, with 10 of headroom. A peak of 120 gives a midpoint
	 * of 80 and an axis top of 130. The series are cleared and refilled because the dataset holds
	 * these same objects.
	 */
	private void setRenderer(){
		renderer.clearYTextLabels();
		heartRateMax_Old = (heartRateMax + 40)/2;
		renderer.addYTextLabel(40, "40");
		renderer.addYTextLabel(heartRateMax, heartRateMax+"");
		renderer.addYTextLabel(heartRateMax_Old, heartRateMax_Old+"");
		renderer.setYAxisMax(heartRateMax + 10);

		series1.clear();
		series2.clear();
		series3.clear();

		series1.add(date,40);
		series1.add(date1,40);

		series2.add(date,heartRateMax_Old);
		series2.add(date1,heartRateMax_Old);

		series3.add(date,heartRateMax);
		series3.add(date1,heartRateMax);


		heartRateMax_Old = heartRateMax;
	}



	/**
	 * 把yyyyMMdd格式的整数日期转为yyyy-MM-dd字符串
	 * @param date
	 */
	private String GetMonthtoDate (int date){
		// Splits the integer by division, so month 3 and day 7 come out padded as 03 and 07; the
		// year is not padded.
		int year = date/10000;
		int mon = date/100 - year*100;
		int day = date - year*10000-mon*100;
		String monthString   =  mon+"";
		String dayString   =  day+"";
		if(mon<10){
			monthString   =  "0"+mon;
		}
		if(day<10){
			dayString   =  "0"+day;
		}
		String bh =  year+"-"+monthString+"-"+dayString;
		return bh;
	}



	/**
	 * Fills short gaps in the stored samples of all seven days in place. Slots 4 to 9 of each hour
	 * hold six samples. A run of one to three zeros followed by a non-zero sample is replaced by a
	 * straight line from the previous non-zero value (60 at the start of each day) to that sample.
	 * Longer runs stay zero, and the zero count carries over hour boundaries.
	 */
	public void complementHeartRate(){
		for(int index =0;index<7;index++){
			int interruptCount = 0;
			int lastValue = 60;
			for(int i=0;i<24;i++){
				int[] hourData = MyAplication.WeekData_HeartRate[index][i];
				for(int j=4;j<10;j++){
					if(hourData[j]==0){
						interruptCount++;
					}else{
						if(interruptCount>0&&interruptCount<4){
							for(int j2 =0;j2<interruptCount;j2++){
								float value = hourData[j]-lastValue;
								// j2 counts back from the non-zero sample: with last 60, next 100
								// and three zeros, j2 = 0, 1, 2 give 90, 80 and 70.
								value = lastValue + value*(interruptCount-j2)/(interruptCount+1);

								// Offset 0 to 5 of the filled slot within hour i, that is slot j -
								// 1 - j2 minus the slot base of 4.
								int minuteTemp = j - j2 - 5;
								if(minuteTemp>-1){
									MyAplication.WeekData_HeartRate[index][i][minuteTemp+4] = (int) value;
								}else{
									int iTemp = i-1;
									if(iTemp>-1){
										// An offset of -1 to -3 lands in slots 9 to 7 of the
										// previous hour. A gap before hour 0 is dropped.
										minuteTemp = minuteTemp+10;
										MyAplication.WeekData_HeartRate[index][iTemp][minuteTemp] = (int) value;
									}
								}
							}
						}
						lastValue = hourData[j];
						interruptCount = 0;
					}
				}
			}
		}
	}


	/**
	 * Position of the shown day in standyDate, 0 to 6. The date buttons move it, and
	 * setDataToAchart sets it when it finds the day.
	 */
	int date_Index = 6;
	/**
	 * Lets the newest day be requested from the server only once per fragment instance, even when
	 * local data exists.
	 */
	boolean flag_todayGetData = true;
	/**
	 * 准备数据并画图
	 * @param dateInt
	 */
	public  void setDataToAchart(int dateInt) {
		// Redraws the chart for a yyyyMMdd day. Does nothing before the views are bound or while
		// the week data is null. A day not in standyDate shows the hint and returns.
		if(isInitView&&MyAplication.WeekData_HeartRate!=null){
			try{
				if (hintTextView != null) {
					if (aChartView != null) {
						aChartView.invalidate();
					}

					String dateString = GetMonthtoDate(dateInt);
					textView_Date.setText(dateString);

					// Rebuilt from empty on each call; every series added must be paired with one
					// renderer in the same order.
					dataset.clear();
					renderer.removeAllRenderers();
					hintTextView.setVisibility(View.INVISIBLE);

					int index = -1;
					for(int i=0;i<MyAplication.WeekData_HeartRate.length;i++){
						if(dateInt==MyAplication.standyDate[i]){
							index = i;
							date_Index = i;
							break;
						}
					}
					if(index==-1){
						aChartView.invalidate();
						hintTextView.setVisibility(View.VISIBLE);
						return;
					}

					// Three reference series come first, all drawn with the thin white renderer;
					// setRenderer fills their points later.
					dataset.addSeries(series1);
					dataset.addSeries(series2);
					dataset.addSeries(series3);

					renderer.addSeriesRenderer(xyRenderer1);
					renderer.addSeriesRenderer(xyRenderer1);
					renderer.addSeriesRenderer(xyRenderer1);

					// flag_break is 0 before any sample, 1 inside a run of non-zero samples and 2
					// after a zero. Each run becomes its own red series, so the line breaks at
					// gaps.
					int flag_break = 0;
					heartRateMax = 0;
					int flag_init = 0;
					TimeSeries series = new TimeSeries("");

					int fat_minute = 0;
					int sport_minute = 0;
					int peak_step = 0;

					for(int i=0;i<24;i++){
						int[] hourData = MyAplication.WeekData_HeartRate[index][i];
						// A non-zero slot 0 marks an hour with data. Slots 1 to 3 are summed into
						// the three totals shown below the chart.
						if(hourData[0]!=0){
							flag_init++;

							fat_minute += hourData[1];
							sport_minute+= hourData[2];
							peak_step +=hourData[3];

							for(int j=4;j<10;j++){
								int heartRate = hourData[j];
								if(heartRateMax<heartRate){
									heartRateMax = heartRate;
								}
								if(heartRate==0){
									if(flag_break==1){
										dataset.addSeries(series);
										renderer.addSeriesRenderer(xyRenderer);
									}

									flag_break = 2;
								}else{
									if(flag_break==2){
										series =new  TimeSeries("");
									}
									flag_break = 1;

									Date date = new Date();
									date.setHours(i);
									// Slot j is plotted at minute j*10-30 of hour i, so slot 4 is
									// minute 10 and slot 6 is minute 30.
									date.setMinutes(j*10-30);
									series.add(date, heartRate);
								}

							}
						}else if(flag_break==1){
							// An unrecorded hour ends the open run, as a zero sample does.
							dataset.addSeries(series);
							renderer.addSeriesRenderer(xyRenderer);
							flag_break = 2;
						}
					}
					// The day has no recorded hour, so its detail is asked for from the server.
					if(flag_init==0){
						//向服务器申请数据
						main.netManager.getHeartRateData_Detail(MyAplication.userID, dateString);
					}else{
						if(dateInt == MyAplication.standyDate[6]&&flag_todayGetData){
							flag_todayGetData = false;
							//向服务器申请数据
							main.netManager.getHeartRateData_Detail(MyAplication.userID, dateString);
						}
					}


					// Runs after the loop so heartRateMax covers every sample of the day.
					setRenderer();

					renderer.addSeriesRenderer(xyRenderer);
					// The last series built is appended here, at the same position as the renderer
					// added just before it.
					dataset.addSeries(series);

					// The chart view is created once per page view. Later calls mutate the same dataset and
					// renderer and only invalidate.
					if(aChartView == null){
						aChartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer,"HH:mm");
						contentLayout_Achart.addView(aChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					aChartView.invalidate();


					// The totals of hourData slots 1, 2 and 3 go to the views held in the
					// Distance, Calories and Steps fields.
					textView_All_Distance.setText(fat_minute+"");
					textView_All_Calories.setText(sport_minute+"");
					textView_All_Steps.setText(peak_step+"");




				}
			} catch (Exception e) {
				// Any exception while drawing is printed with its stack trace to standard output,
				// and the chart keeps whatever state it had reached.
				System.out.println("初始化图表异常" + e.toString() );
				e.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				e.printStackTrace(pw);
				pw.flush();
				sw.flush(); 
				String str = sw.toString();
				System.out.println("==========");
				System.out.println(str);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.Button_page_data_back:
			// Asks the handler given through setHandler to switch back to the main page.
			mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 0).sendToTarget();

			break;
		case R.id.Button_page_date_back:
			// The date buttons step within indexes 0 to 6 and redraw; a press at either end is
			// ignored.
			if(date_Index>0){
				date_Index--;
				setDataToAchart(MyAplication.standyDate[date_Index]);
			}
			break;
		case R.id.Button_page_date_next:
			if(date_Index<6){
				date_Index++;
				setDataToAchart(MyAplication.standyDate[date_Index]);
			}
			break;
		}
	}




}
