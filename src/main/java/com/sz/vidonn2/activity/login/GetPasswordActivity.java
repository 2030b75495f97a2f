/*
 * Runs a two-step password reset screen. While the set-password layout is hidden, the send button
 * posts the entered login id and the email template strings to the send-email URL. A reply
 * containing "10002" reveals the layout. While the layout is visible, the same button checks the
 * fields and posts the login id, new password and emailed code to the update URL, and a "10002"
 * reply finishes the activity. Each request shows a progress dialog that onPostExecute dismisses,
 * and requestTypeID tells it which reply it holds.
 */
package com.sz.vidonn2.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.net.AESXmlStr;
import com.sz.vidonn2.net.NetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPasswordActivity extends Activity implements OnClickListener {

	
	/**
	 * Its visibility is the screen's only step state. It decides which request the send button
	 * makes and what back does.
	 */
	private RelativeLayout setNewPasswordLayout;
	private Button backButton;
	private TextView sendButton;
	
	private EditText emailEditText, newPWEditText, rePWEditText,emailCodeEditText;

	/**
	 * Loaded from string resources in onCreate and sent under the SendPerson, SendTitle and
	 * SendContent parameters.
	 */
	private String SendPerson, SendTitle,SendContent;

	private String email;

	private String UserPW,UserPWRE;
	private String EmailCode;

	/**
	 * Set only when a request starts, so it can be null when back or onPostExecute dismisses it.
	 * The surrounding try blocks absorb that.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpassword);
		
		
		
		TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
		// On SDK versions above 18 the status bar is made translucent and the spacer view is
		// shown, so content sits below the bar. On older versions the spacer is removed.
		if(MyAplication.sdkVersion>18){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			textView_TopSpace.setVisibility(View.VISIBLE);
		}else{
			textView_TopSpace.setVisibility(View.GONE);
		}
		
		setNewPasswordLayout = (RelativeLayout) findViewById(R.id.relativeLayout_page_setpassword);
		backButton = (Button) findViewById(R.id.activity_getpassword_back_Button);
		sendButton = (TextView) findViewById(R.id.activity_getpassword_save_Button);

		emailEditText = (EditText) findViewById(R.id.activity_getpassword_editText_id);
		newPWEditText = (EditText) findViewById(R.id.activity_setpassword_editText_newpassword);
		rePWEditText = (EditText) findViewById(R.id.activity_setpassword_editText_repassword);
		emailCodeEditText = (EditText) findViewById(R.id.activity_setpassword_editText_emailcode);

		SendPerson = getResources().getString(R.string.Password_Email_Person);
		SendTitle = getResources().getString(R.string.Password_Email_Title);
		SendContent = getResources().getString(R.string.Password_Email_Content);
		

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		// This check runs before the switch and applies to every button but back.
		if(!isNetworkConnected() && v.getId() != R.id.activity_getpassword_back_Button){
			// Back stays usable offline, so the user can always leave the screen.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.Comm_Tip_NetWork_NotConnect), Toast.LENGTH_LONG).show();
			return;
		}
		switch (v.getId()) {
		case R.id.activity_getpassword_back_Button:
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// Back from the code step returns to the email step instead of closing the screen.
			if(setNewPasswordLayout.getVisibility()==View.VISIBLE){
				setNewPasswordLayout.setVisibility(View.INVISIBLE);
			}else{
				finish();
			}
			break;
		case R.id.activity_getpassword_save_Button:
			if(setNewPasswordLayout.getVisibility()==View.VISIBLE){
				email = emailEditText.getText().toString();
				UserPW = newPWEditText.getText().toString();
				UserPWRE = rePWEditText.getText().toString();
				EmailCode = emailCodeEditText.getText().toString();
				// Checks run in order: email, password, matching repeat, then code. Only the first
				// failure is shown, and no request is sent until all of them pass.
				if (email.length() < 1) {
					Toast.makeText(this, getResources().getString(R.string.Reg_Tip_CompleteInfo), Toast.LENGTH_SHORT).show();
				} else if (UserPW.length() < 1) {
					Toast.makeText(this, getResources().getString(R.string.Reg_Tip_CompleteInfo), Toast.LENGTH_SHORT).show();
				}else if (!UserPW.equals(UserPWRE)) {
					try {
						if(!UserPW.equals(UserPWRE)){
							Toast.makeText(this, getResources().getString(R.string.Reg_Tip_PasswordNotSame), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(this, getResources().getString(R.string.Reg_Tip_PasswordNotSame), Toast.LENGTH_SHORT).show();
					}
				}else if(EmailCode.length() < 1){
					Toast.makeText(this, getResources().getString(R.string.Reg_Tip_CompleteInfo), Toast.LENGTH_SHORT).show();
				}else {
					// The dialog is created before the request, so onPostExecute has one to
					// dismiss.
					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Comm_Tip_IsLoading));
					updatePassword(email,UserPW,EmailCode);
				}
			}else{
				email = emailEditText.getText().toString();
				if (email.length() < 1) {
					Toast.makeText(this, getResources().getString(R.string.Reg_Tip_CompleteInfo), Toast.LENGTH_SHORT).show();
				}else{
					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.Comm_Tip_IsLoading));
					forgetPasswordSendEmail(email,SendPerson, SendTitle,SendContent);
				}
			}
			
			
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 判断网络，网络不可用时返回false，可用时返回true
	 * @return true 网络可用
	 */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
    
    
	/**
	 * Step one: sends the login id, app version code, the three template strings and the fixed
	 * verCode. Request type 1 routes the reply to the send-email branch of onPostExecute.
	 */
	private void forgetPasswordSendEmail(String LoginId, String SendPerson,String SendTitle,String SendContent ) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginId", LoginId));
		param.add(new BasicNameValuePair("AppID", MyAplication.APPVersionCode+""));
		param.add(new BasicNameValuePair("SendPerson", SendPerson));
		param.add(new BasicNameValuePair("SendTitle", SendTitle));
		param.add(new BasicNameValuePair("SendContent", SendContent));
		param.add(new BasicNameValuePair("verCode", "VD2013"));
		UserLoginNetAsyncTask userLoginNetAsyncTask = new UserLoginNetAsyncTask(1);
		AESXmlStr xs = new AESXmlStr(getResources().getString(R.string.Url_Forgetpassword_SendEmail), "",param);
		userLoginNetAsyncTask.execute(xs);
	}
	/**
	 * Step two: sends the login id, new password, emailed code and fixed verCode. Request type 2
	 * routes the reply to the update branch.
	 */
	private void updatePassword(String LoginId, String Password,String EmailCode) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("LoginId", LoginId));
		param.add(new BasicNameValuePair("Password", Password));
		param.add(new BasicNameValuePair("EmailCode", EmailCode));
		param.add(new BasicNameValuePair("verCode", "VD2013"));
		UserLoginNetAsyncTask userLoginNetAsyncTask = new UserLoginNetAsyncTask(2);
		AESXmlStr xs = new AESXmlStr(getResources().getString(R.string.Url_Forgetpassword_Update), "",param);
		userLoginNetAsyncTask.execute(xs);
	}
	
	public class UserLoginNetAsyncTask extends NetAsyncTask {
		/**
		 * A value of 1 marks the send-email reply and 2 the update reply. Any other value makes
		 * onPostExecute only dismiss the dialog.
		 */
		private int requestTypeID = 0;

		public UserLoginNetAsyncTask(int id) {
			requestTypeID = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			switch (requestTypeID) {
			case 1:
				try {
					// A null result throws here and reaches the catch, which shows the error toast
					// but leaves the layout as it was.
					if(result.contains("10002")){
						 setNewPasswordLayout.setVisibility(View.VISIBLE);
						 Toast.makeText(GetPasswordActivity.this, getResources().getString(R.string.Password_GetEmailCode), Toast.LENGTH_LONG).show();
					}else{
						 Toast.makeText(GetPasswordActivity.this, getResources().getString(R.string.Password_GetEmailCodeError), Toast.LENGTH_LONG).show();
						 // Hiding the layout keeps the user on the email step, so they can ask for
						 // a code again.
						 setNewPasswordLayout.setVisibility(View.INVISIBLE);
					}
					
				} catch (Exception e) {
					 Toast.makeText(GetPasswordActivity.this, getResources().getString(R.string.Password_GetEmailCodeError), Toast.LENGTH_LONG).show();
				}
				
				break;

			case 2:
				try {
					if(result.contains("10002")){
						Toast.makeText(GetPasswordActivity.this, getResources().getString(R.string.Password_SetOK), Toast.LENGTH_LONG).show();
						// Success closes the screen. A failure leaves the fields filled so the
						// user can try again.
						finish();
					}else{
						Toast.makeText(GetPasswordActivity.this, getResources().getString(R.string.Password_SetError), Toast.LENGTH_LONG).show();
						
					}
				} catch (Exception e) {
					Toast.makeText(GetPasswordActivity.this, getResources().getString(R.string.Password_SetError), Toast.LENGTH_LONG).show();
				}
				
				break;

			default:
				break;
			}

		}
	}
}
