/*
 * Registration screen: checks that four fields are filled and the password was typed the same
 * twice. It then posts nickname, login and password to the registration URL on a background
 * NetAsyncTask. onPostExecute parses the reply; on success it saves the login to preferences and
 * opens the personal info screen. Otherwise it turns known error codes in the reply into toasts.
 * The progress dialog shown before the request is dismissed on each path through onPostExecute.
 */
package com.sz.vidonn2.activity.regist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.setpersoninfo.SetPersonInfoActivity;
import com.sz.vidonn2.net.AESXmlStr;
import com.sz.vidonn2.net.MyXmlPullParser;
import com.sz.vidonn2.net.NetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private Button backButton, registerButton;

    private EditText idEditText, emailEditText, passwordEditText,
            passwordrepeatEditText;

    /**
     * Trimmed values captured on each register click; onPostExecute reads the edit texts again
     * instead of these fields.
     */
    private String userID, userEmail, userPW, userPWRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_step_register);

        TextView textView_TopSpace = (TextView) findViewById(R.id.textView_page_main_top_spacefor4);
        // Above SDK 18 the status bar is made translucent and the top spacer view is shown;
        // otherwise the spacer is hidden.
        if (MyAplication.sdkVersion > 18) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            textView_TopSpace.setVisibility(View.VISIBLE);
        } else {
            textView_TopSpace.setVisibility(View.GONE);
        }

        backButton = (Button) findViewById(R.id.reg_Button_back);
        registerButton = (Button) findViewById(R.id.reg_Button_Register);
        idEditText = (EditText) findViewById(R.id.reg_editText_UserID);
        emailEditText = (EditText) findViewById(R.id.reg_editText_UserEmail);
        passwordEditText = (EditText) findViewById(R.id.reg_editText_UserPW);
        passwordrepeatEditText = (EditText) findViewById(R.id.reg_editText_UserPW_Repeat);

        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reg_Button_back:
            finish();
            break;
        case R.id.reg_Button_Register:
            userID = idEditText.getText().toString().trim();
            userEmail = emailEditText.getText().toString().trim();
            userPW = passwordEditText.getText().toString().trim();
            userPWRepeat = passwordrepeatEditText.getText().toString().trim();

            // Values are trimmed first, so input made only of spaces counts as empty and stops the
            // request.
            if (userID.equals("") || userEmail.equals("") || userPW.equals("")
                    || userPWRepeat.equals("")) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.Reg_Tip_CompleteInfo),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Exact, case-sensitive comparison of the trimmed passwords; a mismatch returns before
            // any dialog or request.
            if (!userPW.equals(userPWRepeat)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.Reg_Tip_PasswordNotSame),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Shown before the request starts, and onPostExecute dismisses it on success, failure
            // and exception alike.
            progressDialog = ProgressDialog.show(RegistActivity.this, "", getResources().getString(R.string.Reg_Tip_IsRegisting));

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("Nicname", userID));
            param.add(new BasicNameValuePair("LoginID", userEmail));
            param.add(new BasicNameValuePair("Password", userPW));
            // The same fixed verCode value is sent with every registration request.
            param.add(new BasicNameValuePair("verCode", "VD2013"));// 校验码

            UserRegNetAsyncTask userRegNetAsyncTask = new UserRegNetAsyncTask();
            // AESXmlStr carries the URL from resources, an empty string and the parameter list
            // into the task.
            AESXmlStr xs = new AESXmlStr(getResources().getString(R.string.Url_UseReguserUrl), "", param);
            userRegNetAsyncTask.execute(xs);

            break;
        }
    }

    public class UserRegNetAsyncTask extends NetAsyncTask {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            MyXmlPullParser parser = new MyXmlPullParser();
            String state;

            try {
                state = parser.ParserUserLogin(result);
                // The parsed state is trimmed and compared to true. A null state throws on trim
                // and lands in the catch, which reports failure.
                if (state.trim().equals("true")) {
                    String id = emailEditText.getText().toString().trim();
                    String pw = passwordEditText.getText().toString().trim();
                    String name = idEditText.getText().toString().trim();

                    // The email field is passed as the user id, so the stored UserID is the login
                    // email and the nickname goes under Nicname.
                    saveConfig(id, pw, name);
                    // 注册成功，跳转到设置个人信息界面
                    Toast.makeText(RegistActivity.this,
                            getResources().getString(R.string.Reg_Tip_Regist_OK),
                            Toast.LENGTH_LONG).show();
                    Intent i = new Intent(RegistActivity.this, SetPersonInfoActivity.class);
                    startActivity(i);
                    // Finishing takes the registration screen off the back stack, so back from the
                    // personal info screen does not return here.
                    RegistActivity.this.finish();
                } else {
                    // Codes are found by a substring test on the raw reply, 12202 checked before
                    // 12203. Any other reply gets the generic failure message.
                    if (result.contains("12202")) {
                        Toast.makeText(RegistActivity.this,
                            getResources().getString(R.string.Reg_Tip_Account_MustBeEmail),
                            Toast.LENGTH_LONG).show();
                    } else if (result.contains("12203")) {
                        Toast.makeText(RegistActivity.this,
                            getResources().getString(R.string.Reg_Tip_Account_IsUsed),
                            Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegistActivity.this,
                                getResources().getString(R.string.Reg_Tip_Regist_Fail),
                                Toast.LENGTH_LONG).show();
                    }

                }
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(RegistActivity.this,
                        getResources().getString(R.string.Reg_Tip_Regist_Fail),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Writes to the private Vidonn2.0_Config preferences; commit stores the values synchronously
     * before returning.
     */
    private void saveConfig(String iUserID, String iUserPW, String iUserName) {
        SharedPreferences sp = getSharedPreferences("Vidonn2.0_Config", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("UserID", iUserID);
        edit.putString("UserPW", iUserPW);
        edit.putString("Nicname", iUserName);
        // 存储数据
        System.out.println("UserID=" + iUserID);
        edit.commit();
    }
}
