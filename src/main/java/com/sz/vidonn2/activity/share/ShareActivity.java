/*
 * Builds a share screen for one day's activity totals and offers them to other apps through the
 * system share sheet. onCreate fills a summary layout with steps, distance and calories from the
 * shared MyAplication and MainActivity statics, then changeView uses two delayed posts to capture
 * that screen as a bitmap, save it to a file, and swap in an editor layout. That editor shows the
 * captured image beside prefilled text. onClick then sends the text, plus the saved file unless
 * the user removed the image, and onDestroy clears pending posts and the static bitmap.
 */
package com.sz.vidonn2.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Root container: it holds the summary first, and shareContext later replaces its children
	 * with shareContextLayout.
	 */
	private RelativeLayout mainLayout;//主页面
	private RelativeLayout shareContextLayout;
	private TextView showpage_date_TextView,
					showpage_step_TextView,
					showpage_distance_TextView,
					showpage_calorie_TextView,
					
					showpage_history_step_TextView,
					showpage_history_distance_TextView,
					showpage_history_calorie_TextView;
	
	private EditText inputEditText;
	private ImageButton cancelButton;
	private TextView deletImgButton,shareButton;
	
	private RelativeLayout contextLayout,imgLayout;
	private ImageView shareImageView,fullImageView,pinImageView;
	public boolean isInWechatShare = false;
	/**
	 * Written by takeScreenShot and read by the share click, so it only points at a saved image
	 * after the first delayed step has run.
	 */
	private File shareImgFile;
	
	/**
	 * Cleared when the user deletes the image or the capture fails; from then on, sharing sends
	 * text only.
	 */
	private boolean isShareImg = true;
	private String shareImgPath = "",
					date = "";
	/**
	 * Static so the captured bitmap outlives the post that creates it; onDestroy recycles it and
	 * sets it back to null.
	 */
	public static Bitmap shareImg = null;
	
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			int what=msg.what;
			super.handleMessage(msg);
		};
	};
	/**
	 * The first 500 ms delay lets the summary page be drawn before it is captured, and the next
	 * 800 ms passes before the editor replaces it. Both posts go through mHandler so onDestroy can
	 * cancel them.
	 */
	private void changeView(){
		mHandler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				shareImg = takeScreenShot();
				mHandler.postDelayed(new Runnable() {				
					@Override
					public void run() {				
						shareContext();
					}
				}, 800);
			}
		}, 500);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any capture or view swap still pending, so they cannot run after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		if(shareImg != null){
			shareImg.recycle();
			shareImg = null;
		}
		// Resets the shared flag in MainActivity so the share screen can be opened again.
		MainActivity.isOpenShare = false;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.page_share_show_img);
		
		initGetView();
		initSetView();
		initAction();
		changeView();
    }
	@Override
	public void onBackPressed() {
		// The first back press only closes the full-screen preview; a second one leaves the
		// screen.
		if(fullImageView.getVisibility() == View.VISIBLE){
			fullImageView.setVisibility(View.GONE);
		}else{
			finish();
			super.onBackPressed();
		}
    }
	
	private void initGetView(){
		mainLayout = (RelativeLayout)findViewById(R.id.activity_share_main_Layout);	
		// Inflated with no parent and kept detached until shareContext adds it to mainLayout; its
		// child views can still be looked up now.
		shareContextLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.page_share_context, null);
		TextView textView_TopSpace1 = (TextView)findViewById(R.id.textView_page_main_top_spacefor41),
				 textView_TopSpace = (TextView)shareContextLayout.findViewById(R.id.textView_page_main_top_spacefor4);
		// On API level 19 and above the status bar turns translucent, so the spacer views are
		// shown to keep content clear of it; below that they are removed.
		if(MyAplication.sdkVersion>18){//19
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,   
			     WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//Android4.4以上
			textView_TopSpace.setVisibility(View.VISIBLE);
			textView_TopSpace1.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
			textView_TopSpace1.setVisibility(View.GONE);
		}
		showpage_date_TextView = (TextView)findViewById(R.id.page_share_show_img_date_textView);
		showpage_step_TextView = (TextView)findViewById(R.id.page_share_show_steps_textView);
		showpage_distance_TextView = (TextView)findViewById(R.id.page_share_show_distance_textView);
		showpage_calorie_TextView = (TextView)findViewById(R.id.page_share_show_calorie_textView);
		
		showpage_history_step_TextView = (TextView)findViewById(R.id.page_share_show_history_steps_textView);
		showpage_history_distance_TextView = (TextView)findViewById(R.id.page_share_show_history_distance_textView);
		showpage_history_calorie_TextView = (TextView)findViewById(R.id.page_share_show_history_calorie_textView);
		
		contextLayout = (RelativeLayout)shareContextLayout.findViewById(R.id.activity_share_context_RelativeLayout);	
		imgLayout = (RelativeLayout)shareContextLayout.findViewById(R.id.activity_share_img_RelativeLayout);
		inputEditText = (EditText)shareContextLayout.findViewById(R.id.activity_share_page_context_context_editText);
		cancelButton = (ImageButton)shareContextLayout.findViewById(R.id.activity_share_back_button);
		shareButton = (TextView)shareContextLayout.findViewById(R.id.activity_share_page_context_share_button);
		deletImgButton = (TextView)shareContextLayout.findViewById(R.id.activity_share_page_context_deletimg_button);
		shareImageView = (ImageView)shareContextLayout.findViewById(R.id.activity_share_page_context_img_ImageView);
		fullImageView = (ImageView)shareContextLayout.findViewById(R.id.activity_share_fullscreen_imageView);
		pinImageView = (ImageView)shareContextLayout.findViewById(R.id.imageView1);
	}
	private void initSetView(){
		String steps = "0",
				distance = "0",
				calorie = "0";
		int maxSteps = 0;
		// If no week data is loaded, every figure stays "0" and date stays empty, so the prefilled
		// text begins with a space.
		if(MyAplication.dev_Data_AWeek_Steps != null){
			// sum the 24 hourly step counts of the selected day
			for(int i = 0;i < 24; i++){
				maxSteps += MyAplication.dev_Data_AWeek_Steps[MainActivity.index_Data_TrendImage][i];
			}			
			// Integer arithmetic that truncates: for height 170 and 10000 steps, 1700000 / 241
			// gives 7053; for weight 60 that gives 423180 / 800 = 528 calories.
			int useDis = MyAplication.userHeight * (maxSteps) / 241,
					useCalorie = MyAplication.userWeight * useDis / 800;
			steps = "" + (maxSteps);
			distance = "" + useDis;
			calorie = "" + useCalorie;
			
			// Only a strictly higher step count replaces the stored best, and distance and
			// calories are stored with it. On a tie the older record stays.
			if(MainActivity.historyBest_Step < maxSteps){
				MainActivity.historyBest_Step = maxSteps;
				MainActivity.historyBest_Distance = useDis;
				MainActivity.historyBest_calorie = useCalorie;
			}
			date = MyAplication.currentTime[0] + "-"+ MyAplication.currentTime[1] + "-"+ MyAplication.currentTime[2];
		}
		showpage_step_TextView.setText(""+steps);
		showpage_distance_TextView.setText(""+distance);
		showpage_calorie_TextView.setText(""+calorie);
		
		showpage_history_step_TextView.setText(""+MainActivity.historyBest_Step);
		showpage_history_distance_TextView.setText(""+MainActivity.historyBest_Distance);
		showpage_history_calorie_TextView.setText(""+MainActivity.historyBest_calorie);
		
		inputEditText.setText(date + " "+getResources().getString(R.string.Share_Notify_first_1) + " "+
				steps + " "+getResources().getString(R.string.Share_Notify_second_1) + " "+
				calorie +" "+ getResources().getString(R.string.Share_Notify_last_1));
		// The header shows the current clock time, not the date of the day whose steps were
		// summed.
		Date today=new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(today);
		System.out.println(time);
		showpage_date_TextView.setText(time);// 获取时间
	}
	private void initAction(){
		// The fullscreen image view gets no listener here, so its onClick case is reached only if
		// a listener is set on it elsewhere.
		shareContextLayout.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		contextLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deletImgButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.activity_share_page_context_share_button:
			// After the user deletes the image, null is passed so shareImg falls back to plain
			// text even though the file may still exist.
			if(isShareImg){
				shareImg(inputEditText.getText().toString(), shareImgFile);
			}else{
				shareImg(inputEditText.getText().toString(), null);
			}			
			finish();
		case R.id.activity_share_back_button:
			finish();
			break;
		case R.id.activity_share_context_RelativeLayout:
		case R.id.activity_share_fullscreen_imageView:
			fullImageView.setVisibility(View.GONE);
			break;			
		// Tapping the thumbnail toggles the full-size preview on and off.
		case R.id.activity_share_page_context_img_ImageView:
			if(fullImageView.getVisibility() == View.VISIBLE){
				fullImageView.setVisibility(View.GONE);
			}else{
				fullImageView.setVisibility(View.VISIBLE);
			}			
			break;
		case R.id.activity_share_page_context_deletimg_button:
			// Hides the image section and the pin and switches to text-only sharing; this cannot
			// be undone on this screen.
			isShareImg = false;
			imgLayout.setVisibility(View.GONE);
			deletImgButton.setVisibility(View.GONE);
			pinImageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	public void shareImg(String str, File file) {       
		Intent share = new Intent(Intent.ACTION_SEND);
		Uri uri;
		// A null, missing or empty file sends text only, as text/plain.
		if(file != null && file.length() > 0){
			share.setType("image/*");
			uri = Uri.fromFile(file);
			share.putExtra(Intent.EXTRA_STREAM, uri);
		}else{			
			share.setType("text/plain");
		}
	       share.putExtra(Intent.EXTRA_TEXT, "" + str);
	       // NEW_TASK is set on the send intent itself; the chooser built around it is what
	       // startActivity launches.
	       share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       startActivity(Intent.createChooser(share, getResources().getString(R.string.Share_Tip_Share_ImgAndText)));
	}
	
	private void shareContext(){
		mainLayout.removeAllViews();
		mainLayout.addView(shareContextLayout);
		// Two drawables wrap the same bitmap so each view gets its own drawable object. A null
		// capture leads to a text-only share.
		if(shareImg != null){
			BitmapDrawable bd1 = new BitmapDrawable(shareImg);
			BitmapDrawable bd2 = new BitmapDrawable(shareImg);
			shareImageView.setBackground(bd1);
			fullImageView.setBackground(bd2);
		}else{
			isShareImg = false;
			imgLayout.setVisibility(View.GONE);
			deletImgButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when external storage is mounted for reading and writing; in every other state the
	 * app cache directory is used.
	 */
	public boolean hasSDCard() {  
		return Environment.MEDIA_MOUNTED.equals(Environment 
				.getExternalStorageState());  
	} 
	
	
	//截屏
    private Bitmap takeScreenShot() {    
        Bitmap bitmap = null;
    	try{    		
	    	// APPVersionCode picks which folder name from MyAplication to use, and hasSDCard picks
	    	// external storage or the cache directory. Either way, the file is named shareImg.jpg.
	    	if(MyAplication.APPVersionCode == 0){
	    		if(hasSDCard()){
	            	shareImgFile = new File(Environment.getExternalStorageDirectory()
	        				+ MyAplication.filePath_img+ "/shareImg.jpg"); 
	            }else{
	            	shareImgFile = new File(getCacheDir().getAbsolutePath() + MyAplication.filePath_img+ "/shareImg.jpg");
	            }  
	    	}else{
	    		if(hasSDCard()){
	    			shareImgFile = new File(Environment.getExternalStorageDirectory()
	    					+ MyAplication.filePath_img1+ "/shareImg.jpg"); 
	    		}else{
	    			shareImgFile = new File(getCacheDir().getAbsolutePath() + MyAplication.filePath_img1+ "/shareImg.jpg");
	    		}
	    	}
	    	// String form of the chosen file, later cut at its last separator to find the folder
	    	// to create.
	    	shareImgPath = "" + shareImgFile; 
	    	// 利用Bitmap对象创建视图  
			View view = getWindow().getDecorView();// 获取DecoreView
			// 设置是否可以获取视图截图  
			view.setDrawingCacheEnabled(true);  
			// 调用下面这个方法才能获取到有效的Bitmap对象  
			view.buildDrawingCache();  
			// 获取Bitmap对象  
			bitmap = view.getDrawingCache();  
			Rect frame = new Rect();  
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
			int statusBarHeight = frame.top;  
			int width = getWindowManager().getDefaultDisplay().getWidth();  
			int height = getWindowManager().getDefaultDisplay().getHeight();  
			// 除去状态栏
			try {    
				// Crops the status bar only when the captured height exceeds the reported display
				// height. Otherwise the bitmap from the drawing cache is returned and saved
				// uncropped.
				if(bitmap.getHeight() > height){
					bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height- statusBarHeight);  
					view.destroyDrawingCache(); 
				}
			} catch (Exception e) {    
			}
			saveBitmapToFile(bitmap, shareImgPath);
    	}catch(Exception e){
    		bitmap = null;
    	}
    	  
        return bitmap;
    } 
    /**
     * 将图片以PNG格式保存到文件
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filePathName) {
    	BufferedOutputStream os = null;
    	try {
    		File file = new File(filePathName);
    		// 获取文件的路径,不包含文件名
    		int end = filePathName.lastIndexOf(File.separator);
    		String _filePath = filePathName.substring(0, end);
    		// 如果文件夹不存在,则创建
    		File filePath = new File(_filePath);
    		if (!filePath.exists()) {
    			filePath.mkdirs();
    		}
    		// 创建目标文件,存在则不处理
    		file.createNewFile();
    		// 创建文件输出流
    		os = new BufferedOutputStream(new FileOutputStream(file));
    		// PNG is lossless, so the quality value of 100 does not change the output.
    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    	} catch (IOException e) {
    		// Write errors are only printed, so the caller is never told and may later share an
    		// empty or partial file.
    		e.printStackTrace();

    	} finally {
    		if (os != null) {// 关闭文件输出流
    			try {
    				os.close();
    			} catch (IOException e) {
    			}
    		}
    	}
    }
}
