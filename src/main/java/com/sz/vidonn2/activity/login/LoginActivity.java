/*
 * Runs the sign-in screen. On each resume it reads saved credentials from a private preferences
 * file and then continues, offers a switch to third-party login, or starts that login, depending
 * on flags in MyAplication; otherwise it waits for an account and password. Every server call goes
 * through UserLoginNetAsyncTask, and its numeric request type picks the branch in onPostExecute: 1
 * password login, 2 profile fetch, 3 third-party login, 4 token upload. A successful login saves
 * the credentials and calls loginOK_Next, which opens device selection or the main screen once a
 * weight is stored, and otherwise fetches the profile and tries again. The click handler, the
 * third-party callbacks and the task callbacks all share the preferences editor, the user fields
 * and the IsLogining flag.
 */
package com.sz.vidonn2.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.bind.SelectDevActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.regist.RegistActivity;
import com.sz.vidonn2.activity.setpersoninfo.SetPersonInfoActivity;
import com.sz.vidonn2.data.UserInfoData;
import com.sz.vidonn2.net.AESXmlStr;
import com.sz.vidonn2.net.MyXmlPullParser;
import com.sz.vidonn2.net.NetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText idEditText, pwEditText;
    private Button button_Login, qqLoginStatusButton;
    private TextView textView_Regist, textView_Forgetpassword;
    private RelativeLayout otherLoginFragmentLayout;
    /**
     * These hold the credentials in use. They are filled from the edit fields on click, from
     * preferences in initLogin, or from the third-party login reply, and loginOK_Next passes
     * UserID to the profile request.
     */
    private String UserID, UserPW;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedprefernces_Config;
    /**
     * One editor is reused for every write, and each group of puts ends with commit, so the values
     * are stored before the next screen starts.
     */
    private SharedPreferences.Editor edit_Config;
    /**
     * Set in onCreate from the BLE system feature and copied to preferences; loginOK_Next opens
     * device selection only when this is true.
     */
    private boolean IsSupportBluetooth4 = false;
    private boolean IsLoginOK = false;
    /**
     * Blocks repeated password-login submissions; it is cleared at the start of every
     * onPostExecute, whatever the request type.
     */
    private boolean IsLogining = false;

    /**
     * Set when third-party login starts and reset on the next onResume.
     */
    private boolean IsOtherLogining = false;
    public int startTypeID = 0;//0默认,1切换QQ进行激活登录,2刷新数据去同步手表

    // 第三方登录
    private String APP_ID = "YOUR_QQ_APP_ID";
    private String SCOPE = "all";
    private String otherLogin_QQ_Access_token = "";
    private String otherLogin_Openid = "";
    private String otherLogin_Name = "Vidonn";
    private String otherLogin_Sex = "0";
    private String otherLogin_Icon_Url = "";
    private String expires_in = "";
    /**
     * Absolute expiry time in milliseconds since the epoch, computed in otherLoginAuthOK from a
     * lifetime given in seconds.
     */
    private long otherLogin_QQ_Expires_long = 0;
    private boolean isQQLogin = false;

    /**
     * Builds the view, wires the three clickable views and records Bluetooth LE support. Stored
     * credentials are checked in onResume, which runs after this method.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_step_login);

        TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
        // Above SDK 18 the status bar is made translucent and the spacer view is shown so content
        // stays below it; otherwise the spacer is removed.
        if (MyAplication.sdkVersion > 18) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            textView_TopSpace.setVisibility(View.VISIBLE);
        } else {
            textView_TopSpace.setVisibility(View.GONE);
        }

        button_Login = (Button) findViewById(R.id.login_button_login);
        textView_Regist = (TextView) findViewById(R.id.login_textView_regist);
        textView_Forgetpassword = (TextView) findViewById(R.id.login_textView_forgetpassword);
        otherLoginFragmentLayout = (RelativeLayout) findViewById(R.id.login_OtherLogin_fragment_RelativeLayout);
        idEditText = (EditText) findViewById(R.id.login_editText_id);
        pwEditText = (EditText) findViewById(R.id.login_editText_pw);

        // Every read and write in this class uses this one file name and mode.
        sharedprefernces_Config = getSharedPreferences("Vidonn2.0_Config", MODE_PRIVATE);
        edit_Config = sharedprefernces_Config.edit();

        button_Login.setOnClickListener(this);
        textView_Regist.setOnClickListener(this);
        textView_Forgetpassword.setOnClickListener(this);

        // Both branches save the flag to preferences so it can be read back later; the toast
        // appears only when LE is missing.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, this.getResources().getString(R.string.Comm_Tip_Cue_Dev_Not_Support_Bluetooth4), Toast.LENGTH_SHORT).show();
            IsSupportBluetooth4 = false;
            edit_Config.putBoolean("IsSupportBluetooth4", false);
            edit_Config.commit();
        } else {
            IsSupportBluetooth4 = true;
            edit_Config.putBoolean("IsSupportBluetooth4", true);
            edit_Config.commit();
        }
    }

    protected void onResume() {
        // When this static flag is true, the activity finishes and the process exits without
        // reaching super.onResume.
        if (SetPersonInfoActivity.exitAPP) {
            /*
             * 如果设置了问题的信息页面返回登录页 则退出APP
			 */
            this.finish();
            System.exit(0);

        } else {
            // initLogin runs on every resume, so coming back from registration or third-party
            // login re-checks the stored credentials; it may open another screen or show a dialog.
            initLogin();
            if (IsOtherLogining) {
                IsOtherLogining = false;
            }

            super.onResume();
        }
    }


    /**
     * Type 0 keeps the last-sync date and hour. Any other type resets both, in memory and in
     * preferences, to the fixed values below. initLogin passes 0 when the stored and incoming
     * third-party ids match, and 1 or 2 when switching or when the token has expired.
     */
    private void setStartOtherloginView(int type) {
        if (type != 0) {
            /**
             * 清楚步数日期
             */
            MyAplication.X6_dev_Data_LastSync_Date = 20001010;
            MyAplication.X6_dev_Data_LastSync_Hour = 0;

            edit_Config.putInt("X6_dev_Data_LastSync_Date", 20001010);
            edit_Config.putInt("X6_dev_Data_LastSync_Hour", 0);
            edit_Config.commit();

        }
        IsOtherLogining = true;
        com.sz.vidonn2.otherlogin.OtherLoginClient.login(this);
    }


    @Override
    public void onBackPressed() {

        // Dismisses a visible progress dialog before the screen closes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onBackPressed();
    }

    protected void onDestroy() {
        super.onDestroy();


    }

    public void onClick(View v) {

        // With no network, every click is blocked by the same toast, including register and
        // forgot-password.
        if (!isNetworkConnected()) {
            //判断网络 提示？
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Comm_Tip_NetWork_NotConnect), Toast.LENGTH_LONG).show();
        } else {
            switch (v.getId()) {
                case R.id.login_button_login:


                    UserID = idEditText.getText().toString();
                    UserPW = pwEditText.getText().toString();
                    // The empty checks come first, and a request starts only when both fields hold
                    // at least one character.
                    if (UserID.length() < 1) {
                        Toast.makeText(this, this.getResources().getString(R.string.Login_Tip_AccountCanNotEmpty), Toast.LENGTH_SHORT).show();
                    } else if (UserPW.length() < 1) {
                        Toast.makeText(this, this.getResources().getString(R.string.Login_Tip_PasswordCannotEmpty), Toast.LENGTH_SHORT).show();
                    } else { //点击登录
                        // IsLogining stays true until onPostExecute runs, so taps while a request
                        // is in flight are ignored.
                        if (!IsLogining) {//避免多次请求登录
                            IsLogining = true;

                            //loading
                            progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.Login_Tip_Logining));
                            //网络解析 UserID,UserPW,
                            //参数添加
                            List<NameValuePair> param = new ArrayList<NameValuePair>();
                            // Form fields for the login endpoint: appid and MobileIMEI both carry
                            // the app version code, and verCode is a fixed string.
                            param.add(new BasicNameValuePair("LoginID", UserID));
                            param.add(new BasicNameValuePair("Password", UserPW));
                            param.add(new BasicNameValuePair("appid", "" + MyAplication.APPVersionCode));
                            param.add(new BasicNameValuePair("MobileIMEI", "" + MyAplication.APPVersionCode));
                            param.add(new BasicNameValuePair("verCode", "VD2013"));

                            // Request type 1 makes onPostExecute parse a login reply. AESXmlStr
                            // bundles the URL, an empty second argument and the parameters for the
                            // task.
                            UserLoginNetAsyncTask userLoginNetAsyncTask = new UserLoginNetAsyncTask(1);
                            AESXmlStr xs = new AESXmlStr(this.getResources().getString(R.string.Url_UserLoginUrl), "", param);
                              /*传入执行参数，
                                                                         * 返回值和onPreExecute,doInBackground,onProgressUpdate,
                                                                         * onPostExecute的参数有关*/
                            userLoginNetAsyncTask.execute(xs);
                        }


                    }

                    break;
                case R.id.login_textView_regist:
                    // 进入注册页面
                    Intent i = new Intent(this, RegistActivity.class);
                    startActivity(i);

                    break;
                case R.id.login_textView_forgetpassword:
                    // 进入忘记密码页面
                    Intent intent2 = new Intent(this, GetPasswordActivity.class);
                    startActivity(intent2);

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 第三方授权返回: 保存openid, token和有效期
     *
     * @param openid     第三方ID
     * @param token      access_token
     * @param expires    expires_in, 秒
     */
    public void otherLoginAuthOK(String openid, String token, String expires) {
        otherLogin_Openid = openid;
        otherLogin_QQ_Access_token = token;
        expires_in = expires;
        // expires is in seconds and is parsed with Long.parseLong, which throws
        // NumberFormatException for non-numeric text. Example: "3600" puts the expiry 3,600,000 ms
        // after the current time.
        otherLogin_QQ_Expires_long = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
        edit_Config.putString("otherLogin_QQ_Openid", otherLogin_Openid);
        // initLogin reads this expiry back under the key spelled otherLogin_QQ_Axpires_long, so
        // the two must change together.
        edit_Config.putLong("otherLogin_QQ_Axpires_long", otherLogin_QQ_Expires_long);
        edit_Config.commit();
    }

    /**
     * @param id   第三方ID
     * @param Name 昵称
     * @param Sex  性别
     */
    public void otherLoginOK(String id, String Name, String Sex) {
        // Keeps the profile fields in memory and posts them to the third-party login endpoint with
        // request type 3. That reply supplies the account id and password that are saved next.
        otherLogin_Openid = id;
        otherLogin_Name = Name;
        otherLogin_Sex = Sex;
        //第三方登录成功,向服务器提交信息,获取用户名和密码，
        List<NameValuePair> param = new ArrayList<NameValuePair>();


        param.add(new BasicNameValuePair("ThirdId", otherLogin_Openid));
        param.add(new BasicNameValuePair("ThirdName", otherLogin_Name));
        param.add(new BasicNameValuePair("Thirdsex", otherLogin_Sex));
        param.add(new BasicNameValuePair("ThridSource", "1"));
        param.add(new BasicNameValuePair("verCode", "VD2013"));

        UserLoginNetAsyncTask userLoginNetAsyncTask = new UserLoginNetAsyncTask(3);
        AESXmlStr xs = new AESXmlStr(this.getResources().getString(R.string.Url_OtherLogin), "", param);
                                /*传入执行参数，
		                         * 返回值和onPreExecute,doInBackground,onProgressUpdate,
		                         * onPostExecute的参数有关*/
        userLoginNetAsyncTask.execute(xs);

    }


    /**
     * 登录成功调用此保存配置
     *
     * @param UserID
     * @param UserPW
     */
    private void saveConfig(String UserID, String UserPW) {

        // Failed logins pass empty strings here to clear the saved account, so the next initLogin
        // takes its no-credentials branch.
        edit_Config.putString("UserID", UserID);
        edit_Config.putString("UserPW", UserPW);

        edit_Config.commit();

    }

    /**
     * 返回指定的key值
     *
     * @param key
     * @return
     */
    private String getConfig(String key) {
        // A missing key returns an empty string rather than null, which is why callers compare
        // with equals("").
        return sharedprefernces_Config.getString(key, "");
    }

    /**
     * True only when an active network exists and reports itself available; with no active network
     * the result is false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Request type 2: onPostExecute parses the reply into UserInfoData and decides where to go
     * next.
     */
    public void getUserInfoFromNet(String userid) {
        // 从网络新拉去用户资料
        String url = this.getResources().getString(
                R.string.Url_GetUserInfo);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("LoginID", userid));
        param.add(new BasicNameValuePair("verCode", "VD2013"));
        AESXmlStr xs = new AESXmlStr(url, "", param);
        UserLoginNetAsyncTask userLoginNetAsyncTask = new UserLoginNetAsyncTask(2);
        userLoginNetAsyncTask.execute(xs);

    }

    /**
     * 登录后判断跳转到哪个页面
     */
    public void loginOK_Next() {

        // A null default separates a missing key from an empty one, but missing, empty and blank
        // all lead to a profile fetch. Example: Uweight "60" with no stored device address and LE
        // support opens SelectDevActivity; with a stored address it opens MainActivity.
        String userWeight = sharedprefernces_Config.getString("Uweight", null);
        if (userWeight != null) {
            if (!userWeight.trim().equals("")) {
                if (getConfig("UserCurrentSelcetDevAddr").equals("") && IsSupportBluetooth4) {
                    Intent i = new Intent(this, SelectDevActivity.class);
                    startActivity(i);
                    this.finish();

                } else {
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    this.finish();
                }

            } else {
                // The profile fetch ends in onPostExecute case 2, which stores Uweight and calls
                // loginOK_Next again when the server's weight is not blank.
                getUserInfoFromNet(UserID);
            }
        } else {
            getUserInfoFromNet(UserID);
        }
    }

    private void initLogin() {
        UserID = getConfig("UserID");
        UserPW = getConfig("UserPW");
        // An earlier login is assumed only when both the stored id and the stored password are
        // non-empty.
        if (!UserID.equals("") && !UserPW.equals("")) {

            otherLogin_Openid = sharedprefernces_Config.getString("otherLogin_QQ_Openid", "");
            // When the flag is set: no stored third-party id asks to switch (type 1); a stored id
            // equal to the incoming one refreshes without clearing the sync values (type 0); a
            // different id asks to switch (type 2). Cancel in either dialog continues with the
            // stored account.
            if (MyAplication.isQQOpenAPP) {
                if (otherLogin_Openid.equals("")) {
                    // 提示切换

                    AlertDialog.Builder vidonnToQQLoginDialog = new AlertDialog.Builder(this);
                    // The dialog cannot be cancelled, so one of its two buttons must be chosen.
                    vidonnToQQLoginDialog.setCancelable(false);
                    vidonnToQQLoginDialog.setMessage("当前号码与QQ号码不一致是否需要切换");
                    vidonnToQQLoginDialog.setPositiveButton("切换", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            startTypeID = 1;
                            setStartOtherloginView(1);
                        }
                    });
                    vidonnToQQLoginDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            loginOK_Next();
                        }
                    });
                    vidonnToQQLoginDialog.show();

                } else {
                    if (otherLogin_Openid.equals(MyAplication.qqInputOpenID)) {

                        startTypeID = 2;
                        setStartOtherloginView(0);

                    } else {
                        // 提示切换
                        AlertDialog.Builder vidonnToQQLoginDialog = new AlertDialog.Builder(this);
                        vidonnToQQLoginDialog.setCancelable(false);
                        vidonnToQQLoginDialog.setMessage("当前号码与QQ号码不一致是否需要切换");
                        vidonnToQQLoginDialog.setPositiveButton("切换", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                startTypeID = 1;
                                setStartOtherloginView(2);
                            }
                        });
                        vidonnToQQLoginDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                loginOK_Next();
                            }
                        });
                        vidonnToQQLoginDialog.show();
                    }
                }

            } else {
                // When the flag is not set, a stored third-party id with a past expiry restarts
                // third-party login; a missing expiry reads as 0 and counts as past. Otherwise
                // login continues.
                if (!otherLogin_Openid.equals("")) {
                    long otherLogin_QQ_Expires_long = sharedprefernces_Config.getLong("otherLogin_QQ_Axpires_long", 0);
                    if (otherLogin_QQ_Expires_long < System.currentTimeMillis()) {
                        //过期,需要刷新token
                        System.out.println("token过期");
                        startTypeID = 1;
                        setStartOtherloginView(1);
                    } else {
                        loginOK_Next();
                    }
                } else {
                    loginOK_Next();
                }

            }

        } else {

            // With no stored credentials, only this flag starts third-party login automatically;
            // otherwise the screen waits for input.
            if (MyAplication.isQQOpenAPP) {
                //如果最开始就是QQ登录的 这里就写死跳转到第三方登录
                startTypeID = 1;
                setStartOtherloginView(1);
            }

        }
    }

    /**
     * Sends the third-party id and token with request type 4; onPostExecute does nothing with the
     * reply.
     */
    private void updateToken(String openID, String token) {

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        param.add(new BasicNameValuePair("ThirdId", openID));
        param.add(new BasicNameValuePair("ThridSource", "1"));
        param.add(new BasicNameValuePair("access_token", token));

        UserLoginNetAsyncTask userLoginNetAsyncTask = new UserLoginNetAsyncTask(4);
        AESXmlStr xs = new AESXmlStr(this.getResources().getString(R.string.Url_SetQQ_Token), "", param);
                         /*传入执行参数，
                         * 返回值和onPreExecute,doInBackground,onProgressUpdate,
                         * onPostExecute的参数有关*/
        userLoginNetAsyncTask.execute(xs);


    }


    public class UserLoginNetAsyncTask extends NetAsyncTask {
        /**
         * Per the callers in this class, 3 is third-party login and 4 is the token upload.
         */
        private int requestTypeID = 0;//1为正常登录,2为：获取用户信息

        public UserLoginNetAsyncTask(int id) {
            this.requestTypeID = id;
        }


        @Override
        protected void onPreExecute() {
            // 这里面可以放一些异步操作的开始标志。比如开启progressdialog

        }

        protected void onProgressUpdate(Integer... progress) {
            //这里可以知道当前的进度，使用者可以根据自己加载的内容，对这里的操作加以解释，实现一个进度条。
        }


        @Override
        protected void onPostExecute(String result) {

            MyXmlPullParser parser = new MyXmlPullParser();
            // Cleared before parsing, so a failed or throwing parse still allows another tap.
            IsLogining = false;
            switch (requestTypeID) {
                case 1:
                    //翻译用户返回结果
                    try {
                        // Success requires the login parser to return "true"; anything else goes
                        // to the error branches, which test the raw result text.
                        if (parser.ParserUserLogin(result).equals("true")) {

                            //保存登录结果和登录帐号密码
                            if (UserID != null && UserPW != null) {
                                saveConfig(UserID, UserPW);
                                // Clears any stored third-party id, so a later initLogin treats
                                // the account as a password login.
                                edit_Config.putString("otherLogin_QQ_Openid", "");
                                edit_Config.commit();

                            }
                            IsLoginOK = true;
                            loginOK_Next();
                        } else {
                            // Every failure clears the saved credentials and shows one message:
                            // result "-3" shows the network message, text containing 10019 the
                            // password message, text containing 10004 the no-user message, and
                            // anything else the generic failure.
                            if (result.equals("-3")) {

                                IsLoginOK = false;
                                saveConfig("", "");

                                Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Comm_Tip_NetWork_Enable), Toast.LENGTH_LONG).show();

                            } else if (result.contains("10019")) {

                                progressDialog.dismiss();

                                IsLoginOK = false;
                                saveConfig("", "");
                                Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_PasswordError), Toast.LENGTH_LONG).show();

                            } else if (result.contains("10004")) {

                                IsLoginOK = false;
                                saveConfig("", "");

                                Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_No_User), Toast.LENGTH_LONG).show();
                            } else {

                                IsLoginOK = false;
                                saveConfig("", "");

                                Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_LoginFalse), Toast.LENGTH_LONG).show();

                            }

                        }
                        // Also dismissed on success, after loginOK_Next may already have started
                        // another activity and finished this one.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // Any exception from parsing or navigation ends here and shows the generic
                        // failure message.
                        IsLogining = false;

                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_LoginFalse), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 2:
                    try {
                        // A profile with a non-blank weight is saved field by field and login
                        // continues. A null or blank weight opens SetPersonInfoActivity without
                        // finishing this screen, so coming back resumes here.
                        UserInfoData userinfo = parser.ParserUserIndo(result);
                        if (userinfo != null) {
                            if (userinfo.getWeight() != null) {
                                if (!userinfo.getWeight().trim().equals("")) {


                                    edit_Config.putString("Email", userinfo.getEmail());
                                    edit_Config.putString("Mobile", userinfo.getMobile());
                                    edit_Config.putString("Nicname", userinfo.getName());
                                    edit_Config.putString("UheadImg", userinfo.getHeadImgUrl());
                                    edit_Config.putString("UserScore", userinfo.getScore());
                                    edit_Config.putString("UserLevel", userinfo.getLevel());
                                    edit_Config.putString("UserLevelEn", userinfo.getLevelEn());
                                    edit_Config.putString("Introduce", userinfo.getIntroduce());
                                    edit_Config.putString("Usex", userinfo.getSex());
                                    edit_Config.putString("Birthday", userinfo.getBirthday());
                                    edit_Config.putString("Uheight", userinfo.getHeight());
                                    edit_Config.putString("Uweight", userinfo.getWeight());
                                    edit_Config.putString("DeviceID", userinfo.getDeviceID());
                                    edit_Config.putString("Createdate", userinfo.getCreateDate());
                                    edit_Config.putString("LastLogindate", userinfo.getLastLoginDate());
                                    edit_Config.putString("LoginCount", userinfo.getLoginCount());
                                    // Committed before loginOK_Next, so its Uweight read sees the
                                    // new value and does not fetch the profile again.
                                    edit_Config.commit();


                                    loginOK_Next();
                                } else {
                                    Intent i = new Intent(LoginActivity.this, SetPersonInfoActivity.class);
                                    startActivity(i);
                                }
                            } else {
                                Intent i = new Intent(LoginActivity.this, SetPersonInfoActivity.class);
                                startActivity(i);
                            }

                        } else {
                            Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_LoginFalse), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        IsLogining = false;
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_LoginFalse), Toast.LENGTH_LONG).show();

                    }
                    break;
                case 3:
                    try {
                        IsLogining = false;
                        // The reply parses to text of the form id-password, split at the first
                        // '-'. Example: "123-abc" gives UserID "123" and UserPW "abc"; with no
                        // '-', indexOf returns -1, substring throws, and the catch shows the
                        // failure toast.
                        String state = parser.ParserOtherLogin(result);

                        if (state != null) {

                            MyAplication.OtherloginID = 1;

                            int offset = state.indexOf("-");
                            UserID = state.substring(0, offset); //返回1-username

                            UserPW = state.substring(offset + 1, state.length());

                            // Disables the form while it shows the received id; the password field
                            // gets fixed text, not the received password.
                            button_Login.setEnabled(false);
                            textView_Regist.setEnabled(false);
                            idEditText.setEnabled(false);
                            pwEditText.setEnabled(false);

                            idEditText.setText(UserID + "");
                            pwEditText.setText("vidonn");
                            //存入OtherID和昵称出生
                            saveConfig(UserID, UserPW);
                            // Saves the third-party marker, name, sex and a default goal of 10000
                            // in one commit, together with the credentials already put.
                            edit_Config.putInt("OtherloginID", MyAplication.OtherloginID);
                            edit_Config.putString("Nicname", otherLogin_Name);
                            edit_Config.putString("Usex", otherLogin_Sex);
                            edit_Config.putString("goal", "10000");

                            edit_Config.commit();

                            IsLoginOK = true;
                            // The token upload and loginOK_Next both start at once, and the token
                            // reply is never examined.
                            updateToken(otherLogin_Openid, otherLogin_QQ_Access_token);
                            loginOK_Next();
                        } else {
                            Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_LoginFalse), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        IsLogining = false;
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.Login_Tip_LoginFalse), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 4:

                    break;


            }


        }


    }

    ;
}
