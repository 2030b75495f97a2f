/*
 * Offers three help links that each open inside an embedded WebView, or shows a fixed about text
 * when MyAplication reports no network. The link addresses are chosen once in onCreate from
 * APPVersionCode and the device language. pageId tracks whether the link list or a web page is on
 * screen. Both the back button and the system back key use pageId to either return to the list or
 * close the screen.
 */
package com.sz.vidonn.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;

import java.util.Locale;

public class HelpActivity extends Activity implements OnClickListener {
	private TextView btTextView1;
	private TextView btTextView2;
	private TextView btTextView3;

	private ImageButton backButton;
	private TextView contextTextView;
	private WebView webView;
	private LinearLayout buttonLayout;	//按钮布局
	private String urlExplain1;
	private String urlExplain2;
	private String urlExplain3;
	/**
	 * 0 means the link list is shown; 1, 2 or 3 records which of the three links the WebView is
	 * showing.
	 */
	private int pageId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_help);

		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		if(MyAplication.sdkVersion > 18){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
		}

		buttonLayout = (LinearLayout) findViewById(R.id.activity_more_help_button_relativeLayout);
		backButton =  (ImageButton) findViewById(R.id.activity_more_help_back_button);
		contextTextView = (TextView) findViewById(R.id.page_more_help_context_textView);
		webView = (WebView) findViewById(R.id.page_more_help_context_webView);

		// This about text is what the user sees when there is no network.
		contextTextView.setText(getResources().getString(R.string.Help_About) + getResources().getString(R.string.Help_About_Addr));
		Locale locale = getResources().getConfiguration().locale;
		// The language code comes from the current resource configuration, and each check below
		// uses contains("zh").
		String LanguageType = locale.getLanguage();
		//网页信息
		if(MyAplication.APPVersionCode == 0){
			if(LanguageType.contains("zh")){
				urlExplain1 = getResources().getString(R.string.Url_Explain1_cn);
				urlExplain2 = getResources().getString(R.string.Url_Explain2_cn);
				urlExplain3 = getResources().getString(R.string.Url_Explain3_cn);
			}else{
				urlExplain1 = getResources().getString(R.string.Url_Explain1_en);
				urlExplain2 = getResources().getString(R.string.Url_Explain2_en);
				urlExplain3 = getResources().getString(R.string.Url_Explain3_en);
			}
		}else if (MyAplication.APPVersionCode == 2) {
			urlExplain1 = getResources().getString(R.string.Url_Explain12_en);
			urlExplain2 = getResources().getString(R.string.Url_Explain22_en);
			urlExplain3 = getResources().getString(R.string.Url_Explain32_en);
		}else{
			if(LanguageType.contains("zh")){
				urlExplain1 = getResources().getString(R.string.Url_Explain11_cn);
				urlExplain2 = getResources().getString(R.string.Url_Explain21_cn);
				urlExplain3 = getResources().getString(R.string.Url_Explain31_cn);
			}else{
				urlExplain1 = getResources().getString(R.string.Url_Explain11_en);
				urlExplain2 = getResources().getString(R.string.Url_Explain21_en);
				urlExplain3 = getResources().getString(R.string.Url_Explain31_en);
			}
		}

		//有网络显示，无网络时只显示默认信息
		if(MyAplication.netEnable){
			contextTextView.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
		}else{
			contextTextView.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
		}

		btTextView1 = (TextView) findViewById(R.id.activity_more_help_Explain_textView);
		btTextView2 = (TextView) findViewById(R.id.activity_more_help_FAQ_textView);
		btTextView3 = (TextView) findViewById(R.id.activity_more_help_Privacy_textView);

		backButton.setOnClickListener(this);
		btTextView1.setOnClickListener(this);
		btTextView2.setOnClickListener(this);
		btTextView3.setOnClickListener(this);

		// LOAD_NO_CACHE makes every load go to the network instead of reusing a stored copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	//不使用缓存
		webView.setWebViewClient(new WebViewClient(){
			// Loading the URL in the same view keeps followed links inside this screen rather than
			// passing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// onDestroy runs however the screen closes, so the flag is cleared on every path out.
		MainActivity.isOpenMoreChild = false;	//用以同步同一时间只能有一个界面打开
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_more_help_back_button:
			// From a web page, back only hides the WebView and shows the list again; the loaded
			// page is left in the hidden view until another link replaces it.
			if (pageId == 0) {
				this.finish();
				overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
			}else {
				pageId = 0;
				webView.setVisibility(View.GONE);
				buttonLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.activity_more_help_Explain_textView:
			// Each link loads its address, swaps the list for the WebView and records which page
			// is open.
			webView.loadUrl(urlExplain1);//加在具体地址链接
			buttonLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			pageId = 1;
			break;
		case R.id.activity_more_help_FAQ_textView:
			webView.loadUrl(urlExplain2);//加在具体地址链接
			buttonLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			pageId = 2;
			break;
		case R.id.activity_more_help_Privacy_textView:
			webView.loadUrl(urlExplain3);//加在具体地址链接
			buttonLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			pageId = 3;
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same logic as the back button; super.onBackPressed is not called, so on a web page the
		// key does not close the activity.
		if (pageId == 0) {
			this.finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		}else {
			pageId = 0;
			webView.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
		}	
	}
}
