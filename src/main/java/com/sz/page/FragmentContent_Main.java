/*
 * Drives the app's home screen: a ViewPager with a step page and, once MyAplication.DevType is 10,
 * a second heart-rate page, plus a drop-down "more" menu and a heart-rate history list.
 * onCreateView finds the views, sets starting values before any listener is attached, then wires
 * the listeners and loads the history from the "HeartRateValue" preference. Outside code pushes
 * data in through the public setters and must call setMain and setHandler first, since storage
 * goes through main.dataManager and most taps are posted to mHandler as MainHandler messages. The
 * history is held twice in the same newest-first order: as list_TestHeartRate for the list adapter
 * and as heartRateValuesBuffer, the comma-separated "time=rate" string saved after every add or
 * delete.
 */
package com.sz.page;

import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn.activity.more.HelpActivity;
import com.sz.vidonn.activity.more.PersonalInfoActivity;
import com.sz.vidonn.activity.more.SuggestActivity;
import com.sz.vidonn.modle.SwitchButton;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.activity.share.ShareActivity;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.data.Data_HeartRate;
import com.sz.vidonn2.listadpater.HeartRateListAdpater;
import com.sz.vidonn2.module.MainStepView;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentContent_Main extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Delay in milliseconds between starting the first and the second scan wave in
	 * showWaveAnimation.
	 */
	private static final int ANIMATIONEACHOFFSET = 200;
	private View view;
	public ViewPagerAdapter adapter_Page;
	private MainStepView mainStepView;
	
	public RelativeLayout relativeLayout_more_opration;
	public RelativeLayout relativeLayout_more_opration_other;
	public RelativeLayout relativeLayout_main_bg;
	private RelativeLayout Layout_Main_Personal,Layout_Main_Sleep,Layout_Main_Friends,Layout_Main_Device,Layout_Main_More;
	private RelativeLayout contentLayout_Achart;
	private RelativeLayout animitionLayout;
	private LinearLayout layout_Main_OprationMenu;
	private RelativeLayout textView_More_Personal,textView_More_Sugges,textView_More_Help,textView_More_CheckVersion,textView_More_Exit;
	public TextView textView_Title,textView_Click_Update,textView_DevName,textView_Status,textView_Battery,textView_Version,textView_Battery_Icon,textView_Ble;
	public TextView textView_TopSpace;
	public TextView flag_dataTextView;
	public TextView flag_hearTextView;
	private ImageButton button_Main_Share;
	
	/**
	 * Index of the page last selected in viewPager_Data: 0 for the step page, 1 for the heart
	 * page.
	 */
	public int pageID=0;
	/**
	 * Holds the pager's pages. The same list object is handed to ViewPagerAdapter, so onResume can
	 * append the heart page here and only needs notifyDataSetChanged to show it.
	 */
	public List<View> lists_Page=new ArrayList<View>();
	private MainActivity main;
	/**
	 * Must be called before onCreateView, because initAction reads the stored history through
	 * main.dataManager; a null main there is caught and only shows the no-record tip.
	 */
	public void setMain(MainActivity m){
		main=m;
	}
	
	/**
	 * Order matters: initGetView creates the views and animations, initSetView checks the mode
	 * switches before initAction registers onCheckedChanged, so those starting checks send no
	 * command to the device.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frament_main, container, false);
		initGetView(view);
		initSetView();
		initAction();
		System.out.println("FragmentContent_1 onCreateView");
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("FragmentContent_1 onCreate");
		super.onCreate(savedInstanceState);
	}
	private Handler mHandler;
	/**
	 * The handler receives the MainHandler messages that clicks, menu toggles, page changes and
	 * onPause post; none of those paths check it for null.
	 */
	public void setHandler(Handler h){
		mHandler=h;
	}
	/**
	 * Views come from three trees: the fragment layout (view), the step page (mainDataView) and
	 * the heart page (mainHeartView). Both page trees are inflated without a parent because the
	 * pager adapter adds them later.
	 */
	private void initGetView(View view){
		viewPager_Data=(ViewPager) view.findViewById(R.id.page_main_data_ViewPager);
		hearRateBackButton=(ImageButton) view.findViewById(R.id.page_main_heartRate_back_Button);
		hearRateNoRecodeTextView=(TextView) view.findViewById(R.id.textView_Main_HeartRateTip);
		heartRateHistoryTextView=(TextView) view.findViewById(R.id.page_main_heart_rate_history);
		layout_Main_OprationMenu=(LinearLayout) view.findViewById(R.id.RelativeLayout_Main_OprationMenu);
		layout_Main_HeartRateList=(LinearLayout) view.findViewById(R.id.RelativeLayout_Main_HeartRateMenu);
		flag_dataTextView=(TextView) view.findViewById(R.id.textView_Main_Data_flag);
		flag_hearTextView=(TextView) view.findViewById(R.id.textView_Main_Heart_flag);
		
		//构建布局
		mainDataView=this.getActivity().getLayoutInflater().inflate(R.layout.frament_main_step, null);
		mainHeartView=this.getActivity().getLayoutInflater().inflate(R.layout.frament_main_heart, null);
		// Only the step page goes in at first; onResume appends mainHeartView when the device type
		// is 10.
		lists_Page.add(mainDataView);
		
		sportModeSwitchButton=(SwitchButton) mainHeartView.findViewById(R.id.page_heartRate_Sport_Switch);
		smartModeSwitchButton=(SwitchButton) mainHeartView.findViewById(R.id.page_heartRate_Smart_Switch);
		imageView_Heart=(TextView) mainHeartView.findViewById(R.id.imageView_frament_main_heart);
		heartRateSettingTextView=(TextView) mainHeartView.findViewById(R.id.textView_heartRate_Setting);
		layout_Main_HeartRateSetting=(LinearLayout) mainHeartView.findViewById(R.id.LinearLayout_Main_HeartRateSeeting);
		textView_heartrate_tip=(TextView) mainHeartView.findViewById(R.id.textView_frament_main_heart_tip);
		textView_clickTest=(TextView) mainHeartView.findViewById(R.id.textView_frament_main_heart_test_tip);
		
		contentLayout_Achart=(RelativeLayout) mainHeartView.findViewById(R.id.RelativeLayout_frament_main_heart_Achart);
		animitionLayout=(RelativeLayout) mainHeartView.findViewById(R.id.RelativeLayout_frament_main_heart_animition);
		
		relativeLayout_main_bg=(RelativeLayout) view.findViewById(R.id.RelativeLayout_page_main_top_bg);
		
		relativeLayout_more_opration=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_More_Opration);
		relativeLayout_more_opration_other=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_More_Opration_Other);
		textView_TopSpace=(TextView) view.findViewById(R.id.textView_page_main_top_spacefor4);
		textView_Title=(TextView) view.findViewById(R.id.textView_page_main_top_title);
		mainStepView=(MainStepView) mainDataView.findViewById(R.id.page_main_Step_roundProgressBar);
		textView_DevName=(TextView) mainDataView.findViewById(R.id.textView_Main_DevName);
		textView_Status=(TextView) mainDataView.findViewById(R.id.textView_Main_Status);
		textView_Battery=(TextView) mainDataView.findViewById(R.id.textView_Main_DevBattery);
		textView_Battery_Icon=(TextView) mainDataView.findViewById(R.id.textView_Main_DevBattery_Icon);
		textView_Ble=(TextView) mainDataView.findViewById(R.id.textView_Main_Ble_Status);
		imageView_Heart1=(TextView) mainDataView.findViewById(R.id.imageView1_frament_main_heart);
		
		button_Main_Share=(ImageButton) view.findViewById(R.id.page_main_right_share_button);
		
		Layout_Main_Personal=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_Data);
		Layout_Main_Sleep=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_Sleep);
		Layout_Main_Friends=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_Friends);
		Layout_Main_Device=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_Device);
		Layout_Main_More=(RelativeLayout) view.findViewById(R.id.RelativeLayout_Main_More);
		textView_More_Personal=(RelativeLayout) view.findViewById(R.id.textView_Main_More_Personal);
		textView_More_Sugges=(RelativeLayout) view.findViewById(R.id.textView_Main_More_Suggest);
		textView_More_Help=(RelativeLayout) view.findViewById(R.id.textView_Main_More_Help);
		textView_More_CheckVersion=(RelativeLayout) view.findViewById(R.id.textView_Main_More_CheckVersion);
		textView_More_Exit=(RelativeLayout) view.findViewById(R.id.textView_Main_More_Exit);
		textView_Click_Update=(TextView) view.findViewById(R.id.textView_Main_More_Click_Update);
		textView_Version=(TextView) view.findViewById(R.id.textView_Main_More_CurrentVersion);
		heartRateListView=(ListView) view.findViewById(R.id.listView_Main_HeartRate);
		
		// Slides a view down from one full own height above its place to its place over 600 ms;
		// used when opening the menu and the heart-rate list.
		mShowAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f,
				Animation.RELATIVE_TO_SELF,0.0f);
		mShowAction.setDuration(600);
		
		// The reverse of mShowAction: slides the view up out by its own height.
		mHiddenAction=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f);
		mHiddenAction.setDuration(600);
		
		
		// Fade in and fade out, used for the menu's backdrop and the heart-rate settings panel.
		mShowAction1=new AlphaAnimation(0.0f, 1.0f);
		mShowAction1.setDuration(600);
		
		mHiddenAction1=new AlphaAnimation(1.0f, 0.0f);
		mHiddenAction1.setDuration(600);
		
		// Spins the heart-test indicator about its centre. A repeat count of 30 means 31 turns of
		// 2000 ms, so an unanswered test ends on its own after about 62 s.
		rotateAnimation=new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f);
		rotateAnimation.setRepeatCount(30);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Runs after the last repeat and puts the page back to idle: clears flag_Testing,
			// restores the "click to test" prompt and hides the spinner.
			@Override
			public void onAnimationEnd(Animation animation) {
				flag_Testing=false;
				textView_clickTest.setText(getResources().getString(R.string.Tip_HeartRate_ClickTest));
				animitionLayout.setVisibility(View.GONE);
				animitionLayout.clearAnimation();
			}
		});
		
		// Each wave gets its own set, since an Animation keeps its start time and wave2 starts
		// later than wave1; sharing one instance would restart both.
		scan_aniSet1=getNewAnimationSet();
		scan_aniSet2=getNewAnimationSet();
		scan_aniSet_main=getMainAnimationSet();
		
		scan_wave1 = (ImageView) mainDataView.findViewById(R.id.scan_wave1);
		scan_wave2= (ImageView) mainDataView.findViewById(R.id.scan_wave2);
	}
	
	/**
	 * Builds the wave effect: shrink from full to half size about the centre while fading from 1.0
	 * to 0.1. The set's 600 ms duration is pushed down to both children, which also gives the
	 * alpha part its length.
	 */
	private AnimationSet getNewAnimationSet(){
		
		AnimationSet as=new AnimationSet(true);
		
		ScaleAnimation sa=new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 
				ScaleAnimation.RELATIVE_TO_SELF, 
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 
				0.5f);  
		sa.setDuration(600);
		sa.setRepeatCount(0); 
		
		AlphaAnimation aniAlp=new AlphaAnimation(1.0f, 0.1f);
		aniAlp.setRepeatCount(0);

		as.setDuration(600);
		as.addAnimation(sa);
		as.addAnimation(aniAlp); 

		return as;
	}
	
	/**
	 * The opposite of getNewAnimationSet for the step view: grows from half to full size while
	 * fading in from 0.1 to 1.0, over the same 600 ms.
	 */
	private AnimationSet getMainAnimationSet(){
		
		AnimationSet as=new AnimationSet(true);
		
		ScaleAnimation sa=new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, 
				ScaleAnimation.RELATIVE_TO_SELF, 
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 
				0.5f);  
		sa.setDuration(600);
		sa.setRepeatCount(0); 
		
		AlphaAnimation aniAlp=new AlphaAnimation(0.1f, 1.0f);
		aniAlp.setRepeatCount(0);

		as.setDuration(600);
		as.addAnimation(sa);
		as.addAnimation(aniAlp); 
		
		return as;
	}
	
	/**
	 * Timeline: at 0 ms wave1 shrinks and fades while the step view grows in; at 200 ms the
	 * handler starts wave2 with the same shrink; everything ends by 800 ms. Before onCreateView
	 * scan_wave1 is null and nothing happens.
	 */
	public void showWaveAnimation(){
		if(scan_wave1!=null){
			scan_wave1.startAnimation(scan_aniSet1);
			mainStepView.startAnimation(scan_aniSet_main);
			handler.sendEmptyMessageDelayed(1, ANIMATIONEACHOFFSET);
		}
	}
	
	/**
	 * Message 1 is only posted by showWaveAnimation, so this is where the delayed second wave
	 * starts.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				scan_wave2.startAnimation(scan_aniSet2);
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Starting state: the step circle shows zeros and the device name and app version come from
	 * MyAplication.
	 */
	private void initSetView(){
		mainStepView.setProgressSteps(0);
		mainStepView.setProgressDistance(0);
		mainStepView.setProgressCalories(0);
		textView_DevName.setText(""+MyAplication.UserCurrentSelcetDevName);
		textView_Version.setText(""+MyAplication.currentVersionName);
		
		//API 18以上显示顶部留白
		if(MyAplication.sdkVersion>18){
			textView_TopSpace.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
		}
		
		//如果手机不支持蓝牙4.0
		if(!MyAplication.IsSupportBluetooth4){
			// Below SDK 18 the status names the Android version as the cause; otherwise it names
			// missing Bluetooth 4.0 support.
			if(MyAplication.sdkVersion<18){
				textView_Status.setText(getResources().getString(R.string.Comm_Tip_Cue_Dev_Not_Support_AnroidVersion));
			}else{
				textView_Status.setText(getResources().getString(R.string.Comm_Tip_Cue_Dev_Not_Support_Bluetooth4));
			}
		}
		
		//设置心率模式
		if(MyAplication.DevType==10){
			// Config 1 checks the sport switch and 2 checks the smart switch; any other value
			// leaves both unchecked. These are the same mode values onCheckedChanged sends.
			if(MyAplication.personalData_A6_HeartRate_Config==1){
				sportModeSwitchButton.setChecked(true);
			}else if(MyAplication.personalData_A6_HeartRate_Config==2){
				smartModeSwitchButton.setChecked(true);
			}
		}
	}
	
	
	/**
	 * The pager that swaps the step and heart pages; also driven from onClick by the back button
	 * and the small heart icon.
	 */
	public ViewPager viewPager_Data;
	/**
	 * Wires every click target to onClick, attaches the pager adapter, loads the stored heart-rate
	 * history and installs the page listener that recolours the header.
	 */
	private void initAction(){
		mainStepView.setOnClickListener(this);
		Layout_Main_Personal.setOnClickListener(this);
		Layout_Main_Sleep.setOnClickListener(this);
		Layout_Main_Friends.setOnClickListener(this);
		Layout_Main_Device.setOnClickListener(this);
		Layout_Main_More.setOnClickListener(this);
		button_Main_Share.setOnClickListener(this);
		
		textView_More_Personal.setOnClickListener(this);
		textView_More_Sugges.setOnClickListener(this);
		textView_More_Help.setOnClickListener(this);
		textView_More_CheckVersion.setOnClickListener(this);
		textView_More_Exit.setOnClickListener(this);
		relativeLayout_more_opration_other.setOnClickListener(this);
		contentLayout_Achart.setOnClickListener(this);
		imageView_Heart1.setOnClickListener(this);
		hearRateBackButton.setOnClickListener(this);
		heartRateHistoryTextView.setOnClickListener(this);
		heartRateSettingTextView.setOnClickListener(this);
		sportModeSwitchButton.setOnCheckedChangeListener(this);
		smartModeSwitchButton.setOnCheckedChangeListener(this);
		
		// The adapter gets the lists_Page instance itself, not a copy of it.
		adapter_Page=new ViewPagerAdapter(lists_Page);
		viewPager_Data.setAdapter(adapter_Page);
		
		// color1 is the header colour for the step page and color2 for the heart page;
		// onPageScrolled blends between them.
		final int color1=getResources().getColor(R.color.new_color1_title);
		final int color2=getResources().getColor(R.color.new_color9_heart_bg);
		// The stored history, list and adapter are set up whatever the device type: onResume adds
		// the heart page when the type becomes 10 later.
		list_TestHeartRate=new ArrayList<Data_HeartRate>();
		heartRateListAdpater=new HeartRateListAdpater(getActivity());
		heartRateListView.setAdapter(heartRateListAdpater);
		
		heartRateListView.setOnItemLongClickListener(new HeartRateListItemClicListener());
		
		heartRateListAdpater.setData(list_TestHeartRate);
		try{
			// The buffer is rebuilt from the entries actually parsed, so it matches
			// list_TestHeartRate entry for entry.
			heartRateValuesBuffer=new StringBuffer();
			String dString=main.dataManager.sharedprefernces_Config.getString("HeartRateValue", null);
			// A null value means nothing was ever saved; then neither branch runs and the
			// no-record tip keeps its layout visibility.
			if(dString!=null){
				if(dString.length()>0){
					// Stored form is "time=rate" entries joined by commas, newest first, for
					// example "A=72,B=80" gives two rows with A=72 on top.
					String[] data=dString.split(",");
					if(data.length>0){
						hearRateNoRecodeTextView.setVisibility(View.GONE);
						for(int i=0;i<data.length;i++){
							Data_HeartRate data_HeartRate=new Data_HeartRate();
							// An entry without "=" makes temp[1] throw; the catch below then shows
							// the no-record tip, though rows already added stay in the list.
							String[] temp=data[i].split("=");
							data_HeartRate.setTime(temp[0]);
							data_HeartRate.setHearRate(temp[1]);
							list_TestHeartRate.add(data_HeartRate);
							if(i>0){
								heartRateValuesBuffer.append(","+data[i]);
							}else{
								heartRateValuesBuffer.append(data[i]);
								// Entry 0 is the newest, so its rate is what the heart page shows
								// on start.
								imageView_Heart.setText(temp[1]);
							}
							// The check runs after the entry is added, so at most 22 entries are
							// read: index 21 is kept and then the loop stops.
							if(i>20){
								break;
							}
						}
						heartRateListAdpater.notifyDataSetChanged();
					}else{
						hearRateNoRecodeTextView.setVisibility(View.VISIBLE);
					}
				
				}else{
					hearRateNoRecodeTextView.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception e){
			hearRateNoRecodeTextView.setVisibility(View.VISIBLE);
		}
		
		viewPager_Data.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Besides recording the page, selecting page 1 shows the heart-rate list and
				// history button through changeHeartRateListShow, and page 0 hides them again.
				pageID=position;
				changeHeartRateListShow(position);
				if(position==0){
					relativeLayout_main_bg.setBackgroundColor(color1);
					flag_dataTextView.setBackground(getResources().getDrawable(R.drawable.bg_shape_round_white_flag_select));
					flag_hearTextView.setBackground(getResources().getDrawable(R.drawable.bg_shape_round_white_flag_unselect));
					
				}else{
					relativeLayout_main_bg.setBackgroundColor(color2);
					flag_dataTextView.setBackground(getResources().getDrawable(R.drawable.bg_shape_round_white_flag_unselect));
					flag_hearTextView.setBackground(getResources().getDrawable(R.drawable.bg_shape_round_white_flag_select));
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// ArgbEvaluator blends each colour channel separately by positionOffset, from 0 at
				// the left page to 1 at the right page.
				ArgbEvaluator evaluator = new ArgbEvaluator();

				// With two pages the whole swipe reports position 0, so offset 0.5 gives the
				// colour halfway between color1 and color2; position 1 only occurs resting on the
				// heart page, where offset is 0 and the colour is color2.
				if(position==0){
					relativeLayout_main_bg.setBackgroundColor(color1);
					int evaluate=(Integer) evaluator.evaluate(positionOffset, color1, color2);
					relativeLayout_main_bg.setBackgroundColor(evaluate);
				}else{
					relativeLayout_main_bg.setBackgroundColor(color2);
					int evaluate=(Integer) evaluator.evaluate(positionOffset, color2, color1);
					relativeLayout_main_bg.setBackgroundColor(evaluate);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Shows a value and stops the spinner without adding it to the history.
	 */
	public void showHeartRate(String rate){
		imageView_Heart.setText(rate);
		setHeartRateTestAnimition(false);
	}
	/**
	 * A rate below 1 counts as no reading: the spinner stops and nothing is shown or stored. A
	 * valid rate becomes a new top row stamped with the current time and is saved.
	 */
	public void setHeartRate(int rate){
		try{
			setHeartRateTestAnimition(false);
			if(rate>=1){
				imageView_Heart.setText(""+rate);
				hearRateNoRecodeTextView.setVisibility(View.GONE);
				Data_HeartRate data_HeartRate=new Data_HeartRate();
				data_HeartRate.setTime(GetMonthtoDate());
				data_HeartRate.setHearRate(""+rate);
				list_TestHeartRate.add(0, data_HeartRate);
				heartRateListAdpater.notifyDataSetChanged();
				if(heartRateValuesBuffer==null){
					heartRateValuesBuffer=new StringBuffer();
				}
				
				// Cap of 20 rows. When a 21st is added the oldest row goes; the buffer still holds
				// the 20 older entries at this point, so cutting from its last comma drops that
				// same oldest entry before the new one is prepended.
				if(list_TestHeartRate.size()>20){
					list_TestHeartRate.remove(list_TestHeartRate.size()-1);
					int offset=heartRateValuesBuffer.lastIndexOf(",");
					heartRateValuesBuffer.delete(offset, heartRateValuesBuffer.length());
				}
				// A comma is added only when the buffer already has entries, so no trailing comma
				// appears: empty gives "C=90", and "A=72" gives "C=90,A=72".
				if(heartRateValuesBuffer.length()>0){
					heartRateValuesBuffer.insert(0, data_HeartRate.getTime()+"="+data_HeartRate.getHearRate()+",");
				}else{
					heartRateValuesBuffer.insert(0, data_HeartRate.getTime()+"="+data_HeartRate.getHearRate());
				}
				
				//保存数据
				main.dataManager.edit_Config.putString("HeartRateValue", heartRateValuesBuffer.toString());
	    		// commit writes the preference synchronously on the calling thread.
	    		main.dataManager.edit_Config.commit();
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("==========setHeartRate"+e.toString());
			e.printStackTrace();
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			String str = sw.toString();
			System.out.println("==========");
			System.out.println(str);
		}
	}
	
	/**
	 * Status 0 shows the bluetooth_able icon and any other value the bluetooth_enable icon. The
	 * null check lets this run before onCreateView.
	 */
	public void setBleStatus(int status){
		if(textView_Ble!=null){
			if(status==0){
				setBackground(textView_Ble, R.drawable.icon_page_personal_bluetooth_able);
			}else{
				setBackground(textView_Ble,R.drawable.icon_page_personal_bluetooth_enable);
			}
		}
	}
	
	/**
	 * id picks the field: 0 device name, 1 status, 2 battery, 3 version; other ids do nothing.
	 * Calls made before the views exist throw NullPointerException, which the catch swallows.
	 */
	public void setTextViewText(int id,String text){
		try{
			switch(id){
			case 0:
				textView_DevName.setText(text);
				break;
			case 1:
				textView_Status.setText(text);
				break;
			case 2:
				textView_Battery.setText(text);
				break;
			case 3:
				textView_Version.setText(text);
				break;
			}
			
		}catch(Exception e){
			System.out.println("setTextViewText\u951f\u5c4a\u5e38\u951f\u65a4\u62f7"+e.toString());
		}
	}
	
	/**
	 * A negative value leaves that figure unchanged, so setSteps(500, -1, -1) only updates the
	 * step count.
	 */
	public void setSteps(int steps,int distance,int calories){
		if(steps>-1){
			mainStepView.setProgressSteps(steps);
		}
		if(distance>-1){
			mainStepView.setProgressDistance(distance);
		}
		if(calories>-1){
			mainStepView.setProgressCalories(calories);
		}
	}
	
	public void setDate(String date){
		mainStepView.setDateString(date);
	}

	/**
	 * These four animations are shared by several views: the menu, the heart-rate list and the
	 * settings panel.
	 */
	private TranslateAnimation mShowAction,mHiddenAction;
	private AlphaAnimation mShowAction1,mHiddenAction1;
	/**
	 * Shows the views in viewLists in order; each page view is its own key, so isViewFromObject is
	 * an identity check.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		List<View> viewLists;
		public ViewPagerAdapter(List<View> lists) {
			viewLists=lists;
		}
		
		/**
		 * Swaps the backing list; callers must follow with notifyDataSetChanged for the pager to
		 * see a new count.
		 */
		public void setList(List<View> lists){
			viewLists=lists;
		}
		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(viewLists.get(position));
		}

		/**
		 * Adds the page view to the pager and returns that view as the key isViewFromObject
		 * compares against.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}

	}

	SweetAlertDialog deleDialog;
	public HeartRateListAdpater heartRateListAdpater;
	private AnimationSet scan_aniSet1;
	private ImageView scan_wave1;
	private ImageView scan_wave2;
	private AnimationSet scan_aniSet2;
	private AnimationSet scan_aniSet_main;
	private LinearLayout layout_Main_HeartRateList;
	private ListView heartRateListView;
	private ImageButton hearRateBackButton;
	private TextView hearRateNoRecodeTextView;
	/**
	 * Saved form of the history, always kept in the same order as list_TestHeartRate; setHeartRate
	 * and the delete dialog edit both together and rely on that match.
	 */
	private StringBuffer heartRateValuesBuffer;
	public TextView imageView_Heart;
	public TextView imageView_Heart1;
	private TextView heartRateHistoryTextView;
	public View mainDataView;
	public View mainHeartView;
	private SwitchButton sportModeSwitchButton,smartModeSwitchButton;
	private RotateAnimation rotateAnimation;
	public TextView textView_heartrate_tip;
	List<Data_HeartRate> list_TestHeartRate;
	/**
	 * True while a heart-rate test is running; blocks a second start and is cleared by a result,
	 * by setHeartRateTestAnimition(false) or by the spinner ending.
	 */
	private boolean flag_Testing=false;
	public TextView textView_clickTest;
	private LinearLayout layout_Main_HeartRateSetting;
	private TextView heartRateSettingTextView;
	/**
	 * A long press on a history row asks whether to delete that row.
	 */
	private class HeartRateListItemClicListener implements AdapterView.OnItemLongClickListener{
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final int p=position;
			
			showDialogDeleHeartRate(p);
			// Returning false leaves the long press unconsumed by this listener.
			return false;
		}
		
		
	}
	
	/**
	 * Leaving the screen with the menu open hides it at once without animation and posts the same
	 * close message (obj 2) as changeMenuShow.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(relativeLayout_more_opration.getVisibility()==View.VISIBLE){
			relativeLayout_more_opration.setVisibility(View.INVISIBLE);
			relativeLayout_more_opration_other.setVisibility(View.INVISIBLE);
			mHandler.obtainMessage(MainHandler.u2007_Open_Left_Menu, 2).sendToTarget();
		}
	}
	@Override
	public void onResume() {
		System.out.println("设备类型="+MyAplication.DevType);
		// Device type 10 is the only case that shows the heart page, its page dots and the small
		// heart shortcut on the step page.
		if(MyAplication.DevType==10){
			// The size check adds the heart page only once, however many times the fragment
			// resumes.
			if(lists_Page.size()<2){
				lists_Page.add(mainHeartView);
				adapter_Page.setList(lists_Page);
				adapter_Page.notifyDataSetChanged();
				textView_heartrate_tip.setVisibility(View.GONE);
			}
			flag_dataTextView.setVisibility(View.VISIBLE);
			flag_hearTextView.setVisibility(View.VISIBLE);
			imageView_Heart1.setVisibility(View.VISIBLE);
		}else{
			// The heart page, once added, is never removed; for other device types it stays and
			// shows a tip instead.
			if(lists_Page.size()>1){
				textView_heartrate_tip.setVisibility(View.VISIBLE);
			}
			imageView_Heart1.setVisibility(View.GONE);
			flag_dataTextView.setVisibility(View.GONE);
			flag_hearTextView.setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	/**
	 * show=true starts a test: it is refused with a toast while Bluetooth is busy or a test is
	 * already running; otherwise it shows "-/-", posts the start message and spins the indicator.
	 * show=false only stops the spin.
	 */
	public void setHeartRateTestAnimition(boolean show){
		if(show){
			
			if(main.bluetoothIsUsing){
				Toast.makeText(getActivity(), getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
				return;
			}
			if(flag_Testing){
				Toast.makeText(getActivity(), getResources().getString(R.string.Tip_HeartRate_Testing), Toast.LENGTH_SHORT).show();
				return;
			}
			imageView_Heart.setText("-/-");
			// The message carries the stored mode plus 10, so mode 1 sends 11 and mode 2 sends 12.
			mHandler.obtainMessage(MainHandler.u229_Set_Personal_A6_HeartRate, MyAplication.personalData_A6_HeartRate_Config+10).sendToTarget();
			animitionLayout.setVisibility(View.VISIBLE);
			animitionLayout.startAnimation(rotateAnimation);
			textView_clickTest.setText(getResources().getString(R.string.Tip_HeartRate_Testing));
		}else{
			animitionLayout.clearAnimation();
		}
		// Reached only when no early return fired, so a refused start leaves flag_Testing as it
		// was.
		flag_Testing=show;
	}
	
	/**
	 * Toggles the drop-down menu and its backdrop, posting obj 1 to the handler on open and 2 on
	 * close.
	 */
	public void changeMenuShow(){
		if(relativeLayout_more_opration.getVisibility()==View.VISIBLE){
			relativeLayout_more_opration.startAnimation(mHiddenAction);
			// The hide animation still plays after setVisibility, because a parent keeps drawing a
			// child that has an animation attached until it ends.
			relativeLayout_more_opration.setVisibility(View.INVISIBLE);
			relativeLayout_more_opration_other.startAnimation(mHiddenAction1);
			relativeLayout_more_opration_other.setVisibility(View.INVISIBLE);
			mHandler.obtainMessage(MainHandler.u2007_Open_Left_Menu, 2).sendToTarget();
		}else{
			relativeLayout_more_opration.startAnimation(mShowAction);
			relativeLayout_more_opration.setVisibility(View.VISIBLE);
			relativeLayout_more_opration_other.startAnimation(mShowAction1);
			relativeLayout_more_opration_other.setVisibility(View.VISIBLE);
			mHandler.obtainMessage(MainHandler.u2007_Open_Left_Menu, 1).sendToTarget();
		}
	}
	
	/**
	 * Called with the selected page index: 0 restores the normal header, title, share button and
	 * menu bar; any other value shows the heart-rate list, back button and history link in their
	 * place.
	 */
	public void changeHeartRateListShow(int type){
		if(type==0){
			layout_Main_HeartRateList.startAnimation(mHiddenAction);
			layout_Main_HeartRateList.setVisibility(View.GONE);
			hearRateBackButton.setVisibility(View.GONE);
			heartRateHistoryTextView.setVisibility(View.GONE);
			button_Main_Share.setVisibility(View.VISIBLE);
			layout_Main_OprationMenu.setVisibility(View.VISIBLE);
			textView_Title.setText(getResources().getString(R.string.Tip_app_name));
			
			mHandler.obtainMessage(MainHandler.u2007_Open_Left_Menu, 2).sendToTarget();
		}else{
			layout_Main_HeartRateList.startAnimation(mShowAction);
			layout_Main_HeartRateList.setVisibility(View.VISIBLE);
			hearRateBackButton.setVisibility(View.VISIBLE);
			heartRateHistoryTextView.setVisibility(View.VISIBLE);
			button_Main_Share.setVisibility(View.GONE);
			layout_Main_OprationMenu.setVisibility(View.GONE);
			textView_Title.setText(getResources().getString(R.string.Tip_HeartRate_Title));
			
			mHandler.obtainMessage(MainHandler.u2007_Open_Left_Menu, 1).sendToTarget();
		}
	}
	
	/**
	 * Routes every click target set in initAction. Most cases just post a MainHandler message with
	 * an obj value (for example u2009_Open_MainPage with 1, 2, 3, 5 or 11); any exception is
	 * printed and dropped.
	 */
	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			// The step circle and the data entry both post page 1.
			case R.id.page_main_Step_roundProgressBar:
				mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 1).sendToTarget();
				break;
			case R.id.RelativeLayout_Main_Data:
				mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 1).sendToTarget();
				break;
			case R.id.RelativeLayout_Main_Sleep:
				mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 2).sendToTarget();
				break;
			case R.id.RelativeLayout_Main_Friends:
				mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 3).sendToTarget();
				break;
			case R.id.RelativeLayout_Main_Device:
				mHandler.obtainMessage(MainHandler.u2007_Open_Left_Menu, 0).sendToTarget();
				break;
			case R.id.RelativeLayout_Main_More:
				changeMenuShow();
				break;
			case R.id.page_main_right_share_button:
				
				Intent intent_ShareActivity = new Intent(getActivity(), ShareActivity.class);
				startActivity(intent_ShareActivity);
				
				break;
			// Tapping the backdrop closes the menu only if it is open; it never opens it.
			case R.id.RelativeLayout_Main_More_Opration_Other:
				if(relativeLayout_more_opration.getVisibility()==View.VISIBLE){
					changeMenuShow();
				} 
				break;
				
			case R.id.textView_Main_More_Personal:
				
				Intent intent_PersonalInfo = new Intent(getActivity(), PersonalInfoActivity.class);
				getActivity().startActivity(intent_PersonalInfo);
				getActivity().overridePendingTransition(R.anim.enteranim_r_l, R.anim.exitanim_r_l);
				
				break;
				
			case R.id.textView_Main_More_Suggest:
				
				Intent intent_Suggest = new Intent(getActivity(), SuggestActivity.class);
				getActivity().startActivity(intent_Suggest);
				getActivity().overridePendingTransition(R.anim.enteranim_r_l, R.anim.exitanim_r_l);
				
				break;
				
			case R.id.textView_Main_More_CheckVersion:
				
				mHandler.obtainMessage(MainHandler.u20010_Check_Version).sendToTarget();
				break;
				
			case R.id.textView_Main_More_Help:
				
				Intent intent_Help = new Intent(getActivity(), HelpActivity.class);
				getActivity().startActivity(intent_Help);
				getActivity().overridePendingTransition(R.anim.enteranim_r_l, R.anim.exitanim_r_l);
				
				break;
				
			case R.id.textView_Main_More_Exit:
				mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 11).sendToTarget();
				break;
			// Going back to page 0 runs onPageSelected, which hides the heart-rate list again.
			case R.id.page_main_heartRate_back_Button:
				viewPager_Data.setCurrentItem(0);
				break;
			case R.id.RelativeLayout_frament_main_heart_Achart:
				// A test only starts when mConnectionState equals 2; any other state shows the
				// not-connected toast.
				if(BluetoothLeService_Vidonn2.mConnectionState!=2){
					Toast.makeText(getActivity(), getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
				}else{
					//测心率
					setHeartRateTestAnimition(true);
				}
				break;
			// This shortcut is only visible for device type 10, when the heart page exists as page
			// 1.
			case R.id.imageView1_frament_main_heart:
				viewPager_Data.setCurrentItem(1);
				break;
			case R.id.page_main_heart_rate_history:
				mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 5).sendToTarget();
				break;
			// Toggles the mode panel; the label reads ">>" while it is open and the menu-set text
			// while it is closed.
			case R.id.textView_heartRate_Setting:
				if(layout_Main_HeartRateSetting.getVisibility()==View.GONE){
					heartRateSettingTextView.setText(">>");
					layout_Main_HeartRateSetting.startAnimation(mShowAction1);
					layout_Main_HeartRateSetting.setVisibility(View.VISIBLE);
				}else{
					heartRateSettingTextView.setText(getResources().getString(R.string.Comm_Tip_Menu_Set));
					layout_Main_HeartRateSetting.startAnimation(mHiddenAction1);
					layout_Main_HeartRateSetting.setVisibility(View.GONE);
				}
				break;
				
			}
		}catch(Exception e){
			System.out.println("onClick\u951f\u5c4a\u5e38\u951f\u65a4\u62f7"+e.toString());
		}
	}
	
	/**
	 * Below API 16 View.setBackground does not exist, so the older setBackgroundDrawable is used
	 * there; failures are ignored.
	 */
	public void setBackground(View v,int id){
		try{
			if (MyAplication.sdkVersion < 16) {
				v.setBackgroundDrawable(getResources().getDrawable(id));
			} else {
				v.setBackground(getResources().getDrawable(id));
			}
		}catch(Exception e){}
	}
	private void setBackground(View v,BitmapDrawable img){
		try{
			if (MyAplication.sdkVersion < 16) {
				v.setBackgroundDrawable(img);
			} else {
				v.setBackground(img);
			}
		}catch(Exception e){}
	}

	/**
	 * Returns a full timestamp to the second. It is the time key in the stored history, so a
	 * pattern containing a comma or '=' would break the parsing in initAction and the deletion in
	 * showDialogDeleHeartRate.
	 */
	public String GetMonthtoDate() {

		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String bh = sDateFormat.format(ca.getTime());
		return bh;
	}
	
	/**
	 * Opens a share chooser for one image at a fixed path under DCIM; the file's existence is not
	 * checked before sharing.
	 */
	public void shareImg(){
		
		Intent intent = new Intent(Intent.ACTION_SEND);   
        intent.setType("image/*");   
        File dirFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/11.jpg"); 
        Uri uri = Uri.fromFile(dirFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);  
      
        intent.putExtra(Intent.EXTRA_SUBJECT, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7");  
        intent.putExtra(Intent.EXTRA_TEXT, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u4f7f\u951f\u65a4\u62f7\u552f\u951f\u65a4\u62f7\u951f\u8857\u4f19\u62f7");      
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7"));  
    }
	
	/**
	 * Builds one text share intent per activity that handles ACTION_SEND text/plain, each pinned
	 * to that activity's package. The first becomes the chooser's base intent and the rest go in
	 * EXTRA_INITIAL_INTENTS; with no matching activity nothing is shown.
	 */
	public void shareMsg(){
        Intent it = new Intent(Intent.ACTION_SEND);  
        it.setType("text/plain");  
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(it,  
                0);  
        if (!resInfo.isEmpty()) {  
            List<Intent> targetedShareIntents = new ArrayList<Intent>();  
            for (ResolveInfo info : resInfo) {  
                Intent targeted = new Intent(Intent.ACTION_SEND);  
                targeted.setType("text/plain");  
                targeted.putExtra(android.content.Intent.EXTRA_TITLE, "biaoti");
                ActivityInfo activityInfo = info.activityInfo;
                targeted.putExtra(Intent.EXTRA_TEXT, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
                targeted.setPackage(activityInfo.packageName); 
                targetedShareIntents.add(targeted);  
            }  
            // remove(0) takes the first target out so it is not also listed among the initial
            // intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),  
                    "Select app to share");  
            if (chooserIntent == null) {  
                return;  
            }  
            chooserIntent.putExtra(  
                    Intent.EXTRA_INITIAL_INTENTS,  
                    targetedShareIntents.toArray(new Parcelable[] {}));  
  
            try {  
                startActivity(chooserIntent);  
            } catch (ActivityNotFoundException ex) {  
                Toast.makeText(getActivity(),  
                        "Can't find share component to share",  
                        Toast.LENGTH_SHORT).show();  
            }  
        }  
	}
	
	/**
	 * Set just before one switch changes the other from code; the next callback clears it and
	 * returns without sending a command.
	 */
	boolean isAutoChange=false;
	/**
	 * Runs for both mode switches. Without a connection (state 2) it only shows a toast; otherwise
	 * it closes the settings panel and sends the chosen mode, keeping at most one switch on.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if(BluetoothLeService_Vidonn2.mConnectionState!=2){
			Toast.makeText(getActivity(), getString(R.string.Main_Tip_Dev_Not_Connect), Toast.LENGTH_SHORT).show();
		}else{
			layout_Main_HeartRateSetting.startAnimation(mHiddenAction1);
			layout_Main_HeartRateSetting.setVisibility(View.GONE);
			heartRateSettingTextView.setText(getResources().getString(R.string.Comm_Tip_Menu_Set));
			switch(buttonView.getId()){
			case R.id.page_heartRate_Sport_Switch:
				//忽略由代码切换另一开关引起的回调
				if(isAutoChange){
					isAutoChange=false;
					return;
				}
				if(isChecked){
					
					// Turning sport on while smart is on unchecks smart from code, then sends mode
					// 1.
					if(smartModeSwitchButton.isChecked()){
						isAutoChange=true;
						smartModeSwitchButton.setChecked(false);
					}
					mHandler.obtainMessage(MainHandler.u229_Set_Personal_A6_HeartRate, 1).sendToTarget();
					Toast.makeText(getActivity(), getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
				}else{
					// Turning sport off checks smart if it is not already on, and sends mode 2
					// instead.
					if(!smartModeSwitchButton.isChecked()){
						isAutoChange=true;
						smartModeSwitchButton.setChecked(true);
					}
					mHandler.obtainMessage(MainHandler.u229_Set_Personal_A6_HeartRate, 2).sendToTarget();
					Toast.makeText(getActivity(), getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.page_heartRate_Smart_Switch:
				if(isAutoChange){
					isAutoChange=false;
					return;
				}
				if(isChecked){
					if(sportModeSwitchButton.isChecked()){
						isAutoChange=true;
						sportModeSwitchButton.setChecked(false);
					}
					mHandler.obtainMessage(MainHandler.u229_Set_Personal_A6_HeartRate, 2).sendToTarget();
					Toast.makeText(getActivity(), getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
				}else{
					// Turning smart off sends 0 and leaves sport as it is, so both switches can
					// end up off.
					mHandler.obtainMessage(MainHandler.u229_Set_Personal_A6_HeartRate, 0).sendToTarget();
					Toast.makeText(getActivity(), getResources().getString(R.string.MyBracelet_OtherSettings_Task_Process), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	}
	
	/**
	 * Asks for confirmation before deleting a row; on confirm it removes the row's "time=rate"
	 * text and one adjacent comma from the buffer, saves, then removes the row from the list.
	 */
	private void showDialogDeleHeartRate(final int positon){
		 if(deleDialog!=null){
			 deleDialog=null;
     	}
     	deleDialog=new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
     	
     	
     	deleDialog.setTitleText(getResources().getString(R.string.Friends_Msg_Btn_Item_Dele)+"?");
     	deleDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
     	deleDialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));
     	deleDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				
				//删除心率数据
				String oldChar=list_TestHeartRate.get(positon).getTime()+"="+list_TestHeartRate.get(positon).getHearRate();
				// indexOf takes the first match, so the to-the-second time key is what tells equal
				// rates apart; the buffer must be in list order for the comma handling below to
				// pick the right neighbour.
				int offset=heartRateValuesBuffer.indexOf(oldChar);
				// The top row takes the comma after it when others follow: "A=72,B=80" becomes
				// "B=80"; as the only row it is cut alone and the buffer becomes empty.
				if(positon==0){
					if(list_TestHeartRate.size()>1){
						heartRateValuesBuffer.delete(offset, oldChar.length()+offset+1);
					}else{
						heartRateValuesBuffer.delete(offset, oldChar.length()+offset);
					}
				}else if(positon==list_TestHeartRate.size()-1){
					// The last of several rows takes the comma before it: "A=72,B=80" becomes "A=72".
					heartRateValuesBuffer.delete(offset-1, oldChar.length()+offset);
				}else{
					// A middle row takes the comma after it: "A=72,B=80,C=90" minus B becomes
					// "A=72,C=90".
					heartRateValuesBuffer.delete(offset, oldChar.length()+offset+1);
				}
				
				main.dataManager.edit_Config.putString("HeartRateValue", heartRateValuesBuffer.toString());
	    		main.dataManager.edit_Config.commit();
				
				// The list row is removed only after the buffer edit, because oldChar was read
				// from the list by the same position.
				list_TestHeartRate.remove(positon);
				heartRateListAdpater.notifyDataSetChanged();
				
				// An empty history brings back the no-record tip.
				if(list_TestHeartRate.size()<1){
					hearRateNoRecodeTextView.setVisibility(View.VISIBLE);
				}
				sDialog.dismiss();
			}
		});
     	
     	deleDialog.show();
	}
}
