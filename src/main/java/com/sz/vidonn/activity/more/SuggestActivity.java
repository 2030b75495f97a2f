/*
 * Shows a feedback web page in a WebView whose address depends on APPVersionCode and the stored
 * language. The back button and the back key both close it with the same exit animation. onDestroy
 * clears MainActivity.isOpenMoreChild. An inner NetAsyncTask subclass turns a server reply into a
 * success toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.net.MyXmlPullParser;
import com.sz.vidonn2.net.NetAsyncTask;

public class SuggestActivity extends Activity implements OnClickListener {
	private ImageButton backButton;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_suggest);
		
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		if(MyAplication.sdkVersion > 18){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			textView_TopSpace.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
		}
		
	    backButton = (ImageButton) findViewById(R.id.activity_more_suggest_back_button);	
	    backButton.setOnClickListener(this);
	    
	    webView = (WebView) findViewById(R.id.page_more_suggest_context_webView);//加在具体地址链接
	    // Code 2 always uses Url_Suggest_in. Otherwise MyAplication.LanguageType picks the Chinese
	    // or the English page; unlike HelpActivity, this reads the stored language rather than the
	    // current locale.
	    if(MyAplication.APPVersionCode == 2){
	    	webView.loadUrl(getResources().getString(R.string.Url_Suggest_in));
	    }else if (MyAplication.LanguageType.contains("zh")) {
	    	webView.loadUrl(getResources().getString(R.string.Url_Suggest_cn));
		}else {
			webView.loadUrl(getResources().getString(R.string.Url_Suggest_en));
		}
	    
	    
	    
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	//不使用缓存
		webView.setWebViewClient(new WebViewClient(){
			// Followed links load in this same view instead of leaving the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing this flag allows another child screen to be opened later.
		MainActivity.isOpenMoreChild = false;	//用以同步同一时间只能有一个界面打开
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_more_suggest_back_button:
			this.finish();
			overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.exitanim_none, R.anim.exitanim_l_r);
		super.onBackPressed();
	}

	/**
	 * The empty pre-execute and progress hooks leave nothing visible while the request runs.
	 */
	public class UserLoginNetAsyncTask extends NetAsyncTask{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(String result) {
			MyXmlPullParser parser = new MyXmlPullParser();
			try {
				String s = parser.ParserUserLogin(result);
				if(s.equals("true") != true)	//发送请求成功
					return;
				Toast.makeText(SuggestActivity.this,getResources().getString(R.string.More_Suggest_Tip_Send_Success), Toast.LENGTH_LONG).show();
			} catch (Exception e) {

			}
		}
	}
}
