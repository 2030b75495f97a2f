/*
 * Downloads either an app package or a firmware image over HTTP into a per-type folder and reports
 * the outcome. The constructor picks the folder, checks storage and, when it passes, builds a
 * progress dialog. showDownloadDialog starts a thread that streams the file to disk and posts
 * progress and result messages to mHandler. For type 1 the handler installs the package; for type
 * 2 it records the result in MyAplication.Firmware_Update_Process and sends the action_Down_Status
 * broadcast. setApkUrl must be called before showDownloadDialog, since the thread builds its URL
 * from apkUrl.
 */
package com.sz.vidonn2.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.NetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Updateversion {
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 下载出错 */
	private static final int DOWN_ERROR = 3;

	private Context mContext;

	/**
	 * Sent when a firmware download ends, after Firmware_Update_Process is set to 2 on success or
	 * -1 on failure.
	 */
	public static String action_Down_Status="ACTION_Down_Firmware_Status";
	/**
	 * Static, so all instances share the paths and the last constructor to run decides where the
	 * thread writes.
	 */
	private static String savePath = "";
	private static String saveFileName = "";
	/**
	 * Static and set before the thread starts, cleared only when the handler gets DOWN_OVER or
	 * DOWN_ERROR, so calls during a running download, from any instance, start nothing.
	 */
	public static boolean isDownload=false;
	
	/* 进度条 */
	private static ProgressBar mProgress;

	private Dialog downloadDialog;
	private static AlertDialog.Builder builder;
	/* 记录进度条数量 */
	private int progress;
	/* 下载线程 */
	private Thread downLoadThread;

	/**
	 * 1 selects the app package in the cache folder, 2 the firmware image on external storage.
	 */
	private int downloadType = 1;
    private String apkName="update.apk";
    private String firmwareVersionName="firmware.bin";
	// 是否允许更新
	private boolean isNeedUpdate = true;
	// 是否取消下载
	private boolean interceptFlag = false;
	// 下载地址
	private String apkUrl = null;

	// 下载文件夹
	private File dirFile;

	public Updateversion(Context context, int downloadType) {
		this.mContext = context;
		this.downloadType = downloadType;

		// 判断SD卡是否存在目录
		if (hasSDCard()) {
			NetManager.isSDcard = true;

			// 判断应用版本号
			if (MyAplication.APPVersionCode == 0) {
				if (downloadType == 1) {
					dirFile = new File(mContext.getCacheDir()
							+ MyAplication.filePath_newapp);
				} else if (downloadType == 2) {
					dirFile = new File(Environment.getExternalStorageDirectory()
							+ MyAplication.filePath_firmware);
				}
			} else {
				if (downloadType == 1) {
					dirFile = new File(mContext.getCacheDir()
							+ MyAplication.filePath_newapp1);
				} else if (downloadType == 2) {
					dirFile = new File(Environment.getExternalStorageDirectory()
							+ MyAplication.filePath_firmware1);
				}
			}

			// Below a reading of 10 from NetManager.readAvailableSize the download is refused:
			// isNeedUpdate becomes false, so showDownloadDialog does nothing, and no dialog is
			// built.
			if (NetManager.readAvailableSize() < 10) {
				isNeedUpdate = false;
				Toast.makeText(context,context.getResources().getString(R.string.Friends_Msg_Tip_New_Version_Memory_Not_Enough),Toast.LENGTH_SHORT).show();
			} else {
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				savePath = dirFile + "/";

				LayoutInflater inflater = LayoutInflater.from(mContext);
				View v = inflater.inflate(R.layout.layout_progress_downnewapp,null);
				mProgress = (ProgressBar) v.findViewById(R.id.progress);

				builder = new AlertDialog.Builder(mContext);

				if (downloadType == 1) {
					saveFileName = dirFile + "/" + apkName;
					builder.setTitle(mContext.getResources().getString(
							R.string.Friends_Msg_Tip_New_Version_Update_Title));
				} else if (downloadType == 2) {
					// Firmware state starts at 0; its dialog is built but never shown, as only
					// type 1 touches it.
					MyAplication.Firmware_Update_Process=0;
					saveFileName = dirFile + "/" + firmwareVersionName;
				}
				builder.setView(v);

				downloadDialog = builder.create();
			}
		} else {
			isNeedUpdate = false;
			Toast.makeText(context,context.getResources().getString(R.string.Friends_Msg_Tip_New_Version_Memory_Not_Enough),Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置APK下载地址
	 * 
	 * @param url
	 */
	public void setApkUrl(String url) {
		this.apkUrl = url;
	}

	/**
	 * 显示更新程序对话框，供主程序调用
	 */
	public void showDownloadDialog() {
		// 如果需要更新
		if (isNeedUpdate) {
			if (downloadType == 1) {
				downloadDialog.show();
			}
			downloadApk();  //调用执行下载
		}
	}

	private void downloadApk() {
		if (!isDownload) {
			isDownload=true;
			downLoadThread = new Thread(mdownApkRunnable);
			downLoadThread.start();
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// The app's own folder: no other app can swap the file; the installer may only read it.
		apkfile.setReadable(true, false);
		MainActivity.setTraversable(dirFile, mContext.getCacheDir().getAbsoluteFile());
		Intent i = new Intent();
		// NEW_TASK lets startActivity run from a Context that is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");

		mContext.startActivity(i);
		if (downloadType == 1) {
			downloadDialog.dismiss();
		}
	}

	/**
	 * Built with the no-argument constructor, this handler runs on the looper of the thread that
	 * creates the object, so dialog, toast and broadcast calls happen there rather than on the
	 * download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				if (downloadType == 1) {
					mProgress.setProgress(progress);
				}
				break;
			// 下载完成
			case DOWN_OVER:
				isDownload=false;
				if (downloadType == 1) {
					installApk();
				} else {
					MyAplication.Firmware_Update_Process=2;
					Intent intent = new Intent(action_Down_Status);
					mContext.sendBroadcast(intent);
				}
				break;
			case DOWN_ERROR:
				isDownload=false;
				if (downloadType != 1) {
					MyAplication.Firmware_Update_Process=-1;
					Intent intent = new Intent(action_Down_Status);
					mContext.sendBroadcast(intent);
				} else {
					downloadDialog.dismiss();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.Comm_Tip_Load_Failed), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}

				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				if (ApkFile.exists()) {
					ApkFile.delete();
				}

                file.createNewFile();
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];

				// Reads 1 KB at a time; progress is the byte count over the content length as a
				// percentage, e.g. 51200 of 102400 bytes gives 50. A read of 0 or less posts
				// DOWN_OVER and leaves the loop before writing.
				do {
					int numread = is.read(buf);
					count += numread;
					// 计算进度条当前位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度条
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 取消下载时停止

				fos.close();
				is.close();
			} catch (Exception e) {
				mHandler.sendEmptyMessage(DOWN_ERROR);
				e.printStackTrace();
			}
		}
	};
}
