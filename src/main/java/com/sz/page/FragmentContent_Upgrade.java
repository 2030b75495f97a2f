/*
 * Shows a firmware upgrade page whose buttons drive the Bluetooth LE service and whose status text
 * follows the shared download state in MyAplication. onCreateView inflates the layout, looks up
 * the views, makes this fragment the click listener and then calls startUpgrader, which reports
 * the download state and posts download or update messages to the injected Handler. The tool
 * dialog opens from a button, or by itself for one device type. It either launches an installed
 * helper app or copies an APK from the assets into the cache and opens it with the package
 * installer, then ends the process.
 */
package com.sz.page;

import android.app.Fragment;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.module.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FragmentContent_Upgrade extends Fragment implements View.OnClickListener 
{
	/**
	 * Must be set through setHandler before the view is created, because startUpgrader posts to it
	 * without a null check.
	 */
	private Handler mHandler;
	private View view;
	/**
	 * May stay null; each click branch that uses it checks for null first.
	 */
	private BluetoothLeService_Vidonn2 mBluetoothLeService_Vidonn2;
    public Button button_Reset, button_Pupport, button_Connect, button_Manual_Auto;
    public LinearLayout oprationLayout;
    public RoundProgressBar updateFirmwareRoundProgressBar;
	public TextView statusTextView, updateFirmwareConnectStatusTextView;
	private ImageButton button_About;
    public boolean isResetDev = false;
	
	public void setHandler(Handler h)
	{
		this.mHandler	= h;
	}
	
	public void setBle(BluetoothLeService_Vidonn2 ble)
	{
		this.mBluetoothLeService_Vidonn2	= ble;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view	= inflater.inflate(R.layout.frament_upgrader, container, false);
		initGetView(view);
		initSetView();
		initAction();
		// Runs on every view creation, so coming back to this page reports the download state
		// again and may post the download or update message again.
		startUpgrader();
		return view;
	}
	
	private void initGetView(View view)
	{
        oprationLayout  = (LinearLayout)view.findViewById(R.id.page_upgrade_main_opration_LinearLayout1);
        button_About    = (ImageButton) view.findViewById(R.id.Button_page_upgrade_about);
		updateFirmwareRoundProgressBar  = (RoundProgressBar) view.findViewById(R.id.page_upgrade_main_connect_status_roundProgressBar);
		updateFirmwareConnectStatusTextView = (TextView)view.findViewById(R.id.page_upgrade_main_connect_connect_status_textView);
		statusTextView  = (TextView) view.findViewById(R.id.page_upgrade_main_connect_status_textView);
		TextView textView_TopSpace = (TextView) view.findViewById(R.id.textView_page_main_top_spacefor4);
		// The spacer shows only when sdkVersion is above 18; at exactly 18 it is hidden.
		if(MyAplication.sdkVersion > 18)
			textView_TopSpace.setVisibility(View.VISIBLE);
		else
			textView_TopSpace.setVisibility(View.GONE);
		button_Connect  = (Button) view.findViewById(R.id.page_upgrade_connectcontrol_button);
		button_Reset    = (Button) view.findViewById(R.id.page_upgrade_reset_button);
		button_Manual_Auto = (Button) view.findViewById(R.id.page_upgrade_Auto_button);
		button_Pupport  = (Button) view.findViewById(R.id.page_upgrade_support_button);
	}
	
	private void initSetView()
	{
		
	}
	
	private void initAction()
	{
        button_About.setOnClickListener(this);
		button_Connect.setOnClickListener(this);
		button_Reset.setOnClickListener(this);
		button_Manual_Auto.setOnClickListener(this);
		button_Pupport.setOnClickListener(this);
	}

    public void startUpgrader()
    {
        if(statusTextView != null)
        {
            // For DevType 20 the tool dialog opens by itself one second after the page appears.
            // A page removed by then opens none.
            if(MyAplication.DevType == 20)
            {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded())
                            startTools();
                    }
                }, 1000);
            }
            // The value picks the branch. For 2, two lines are appended and u216_Update_Firmware
            // is posted. For -1, the text is replaced. Any other value shows the downloading text,
            // and only 0 also posts u219_Down_Firmware, so a value of 1 just shows the text and
            // waits.
            if(MyAplication.Firmware_Update_Process == 2)
            {
                // append keeps the text already in the view, so the new lines follow any earlier
                // status.
                statusTextView.append("\n" + getResources().getString(R.string.page_FirmwareUpdate_DownloadOK));
                mHandler.obtainMessage(MainHandler.u216_Update_Firmware).sendToTarget();
                statusTextView.append("\n"+getResources().getString(R.string.MyBracelet_OtherSettings_ResetTip));
            }else if(MyAplication.Firmware_Update_Process == -1)
            {
                statusTextView.setText(getResources().getString(R.string.page_FirmwareUpdate_DownloadFail));
            }else{
                statusTextView.setText(getResources().getString(R.string.page_FirmwareUpdate_IsDownloading));
                if(MyAplication.Firmware_Update_Process == 0)
                    mHandler.obtainMessage(MainHandler.u219_Down_Firmware).sendToTarget();
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.Button_page_upgrade_about:
                SweetAlertDialog aboutAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                aboutAlertDialog.setTitleText(getResources().getString(R.string.Comm_Btn_Help));
                aboutAlertDialog.setContentText(getResources().getString(R.string.page_FirmwareUpdate_process));
                aboutAlertDialog.setContentGravity(Gravity.CENTER_HORIZONTAL);
                aboutAlertDialog.show();
                break;
			case R.id.page_upgrade_support_button:
				startTools();
				break;
			case R.id.page_upgrade_connectcontrol_button:
				// Only the two settled states act; any other connection state leaves both the
				// label and the link unchanged.
				if(BluetoothLeService_Vidonn2.mConnectionState == BluetoothProfile.STATE_CONNECTED)
				{
					button_Connect.setText(getResources().getString(R.string.page_FirmwareUpdate_disconnect));
					if(mBluetoothLeService_Vidonn2 != null)
						mBluetoothLeService_Vidonn2.disconnect(true);
				}
				else if(BluetoothLeService_Vidonn2.mConnectionState == BluetoothProfile.STATE_DISCONNECTED)
				{
					button_Connect.setText(getResources().getString(R.string.page_FirmwareUpdate_connect));
					if(mBluetoothLeService_Vidonn2 != null)
						mBluetoothLeService_Vidonn2.connect_Scan(MyAplication.UserCurrentSelcetDevAddr);
				}
				break;
			case R.id.page_upgrade_reset_button:
				if(mBluetoothLeService_Vidonn2 != null)
					mBluetoothLeService_Vidonn2.resetDev();
				break;
		}
	}

    private void startTools(){
        final SweetAlertDialog enSureToolUpgradeDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        enSureToolUpgradeDialog.setTitleText(getActivity().getResources().getString(R.string.page_FirmwareUpdate_Support));
        enSureToolUpgradeDialog.setCancelText(getActivity().getResources().getString(R.string.Comm_Btn_Cancel));
        enSureToolUpgradeDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                enSureToolUpgradeDialog.dismiss();
                try{
                    // checkApp returns true only when it has started the helper; in every other
                    // case the bundled copy is installed instead.
                    if(!checkApp(getActivity()))
                    {
                        copyApkFromAssets(getActivity(), "tool.reapk");
                        // The process ends right after the activity start is requested, so the
                        // installer or helper runs on its own because of FLAG_ACTIVITY_NEW_TASK.
                        System.exit(0);
                    }else
                        System.exit(0);
                }catch (Exception e){}
            }
        });
        enSureToolUpgradeDialog.show();
    }

	private boolean hasSDCard()
	{
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED gives true; a read-only mount or any other state gives false.
		if(status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
    private boolean copyApkFromAssets(Context context, String fileName)
    {
        boolean  copyIsFinish  = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File cacheDir = getActivity().getCacheDir();
            // The path is built by string concatenation, so filePath_newapp must carry its own
            // leading separator.
            File file = new File(cacheDir.getAbsolutePath() + MyAplication.filePath_newapp);

            if(!file.exists())
            {
                file.mkdirs();
            }
            // Walks from the target folder up to, but not including, the cache folder and marks
            // each level executable for everyone, so that a process other than this app can reach
            // the file inside.
            for(File dir = file; dir != null && dir.getPath().length() > cacheDir.getPath().length(); dir = dir.getParentFile())
            {
                dir.setExecutable(true, false);
            }
            // The copy is always named tool.apk, whatever asset name was passed in.
            File file1 = new File(file, "tool.apk");
            if(!file1.exists())
            {
                file1.createNewFile();
            }
            file1.createNewFile();
            // Opening the stream truncates an existing file, so an older copy is fully replaced.
            FileOutputStream fos = new FileOutputStream(file1);

            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at the end of the asset. For example, a 2500-byte asset is copied in
            // chunks of 1024, 1024 and 452 bytes.
            while ((i = is.read(temp)) > 0)
            {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            // Made readable by everyone so the installer, running outside this app, can open it.
            file1.setReadable(true, false);
            // Becomes true once the bytes are written, whatever happens at the installer launch.
            // An IOException before this point leaves it false.
            copyIsFinish = true;

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Points the view action at the file path with the APK MIME type, so the package
            // installer handles it.
            intent.setDataAndType(Uri.parse("file://" + file1.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        return copyIsFinish;
    }
    //根据包名启动应用
    private boolean startApp(Context context, String packageName)
    {
        boolean isStartSuccess = false;
        String launcherClassName = null;
        // The same intent serves first as the launcher query and then, once a component is set, as
        // the launch request.
        Intent intent = new Intent(Intent.ACTION_MAIN,null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listInfos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : listInfos)
        {
            // The first launcher activity of the matching package wins; any later ones are
            // ignored.
            if (packageName.equals(info.activityInfo.packageName))
            {
                launcherClassName = info.activityInfo.name ;
                break;
            }
        }
        // A package with no launcher activity is not started, and the method returns false.
        if (launcherClassName != null && launcherClassName.length() > 0)
        {
            intent.setComponent(new ComponentName(packageName, launcherClassName));
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isStartSuccess = true;
        }
        return isStartSuccess;
    }
    //根据包名，检查是否安装，且版本是否满足0x0d及以上
    private boolean checkApp(Context context)
    {
        boolean  isStartSuccess = false;
        String packageName  = "com.vidonn.airupgrade";
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and stops at the first with the wanted name.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for(int i = 0; i < packageInfoList.size(); i++)
        {
            PackageInfo packageInfo = packageInfoList.get(i);
            if(packageName.equals(packageInfo.packageName))
            {
                // An installed helper with versionCode below 0x0D counts as absent, so the caller
                // installs the bundled copy.
                if(packageInfo.versionCode < 0x0D)
                    break;
                isStartSuccess = startApp(context, packageName);
                break;
            }
        }
        return isStartSuccess;
    }
}
