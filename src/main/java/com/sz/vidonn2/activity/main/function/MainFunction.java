/*
 * Sets up the main screen's slide animations and a log directory, and appends timestamped debug
 * text to per-type daily log files. The constructor picks the directory and keeps it in the static
 * dirFile, which writeLogtoFile writes under. getCurrentTime builds the six-field date and time
 * array that log names and entry headers read from MyAplication.currentTime.
 */
package com.sz.vidonn2.activity.main.function;

import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class MainFunction
{
	/**
	 * Log file name prefixes, indexed by the logID passed to writeLogtoFile; an index outside 0 to
	 * 5 throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] logName = new String[]
	{
			"DevResourceLog", "DevSwitchLog", "PostLog", "GetLog", "MsgGetLog","MsgPushLog"
	};

	public static File dirFile;

	public static boolean isDebug = true;

	public Animation exitAnim_R2L;
	public Animation enterAnim_R2L;
	public Animation enterAnim_L2R;
	public Animation exitAnim_L2R;

	private MainActivity main;
	private boolean isSDcard = true;

	public MainFunction(MainActivity main)
	{
		this.main = main;
		enterAnim_R2L = AnimationUtils.loadAnimation(this.main, R.anim.enteranim_r_l);
		enterAnim_L2R = AnimationUtils.loadAnimation(this.main, R.anim.enteranim_l_r);
		exitAnim_R2L = AnimationUtils.loadAnimation(this.main, R.anim.exitanim_r_l);
		exitAnim_L2R = AnimationUtils.loadAnimation(this.main, R.anim.exitanim_l_r);

		// Version code 0 uses filePath_log and any other value uses filePath_log1. Either path is
		// appended to external storage when it is mounted, and to the app cache directory when it
		// is not.
		if (MyAplication.APPVersionCode == 0)
		{
			if (hasSDCard())
			{
				isSDcard = true;
				dirFile = new File(Environment.getExternalStorageDirectory() + MyAplication.filePath_log);
			}
			else
			{
				isSDcard = false;
				dirFile = new File(main.getCacheDir().getAbsolutePath() + MyAplication.filePath_log);
			}
		}
		else
		{
			if (hasSDCard())
			{
				isSDcard = true;
				dirFile = new File(Environment.getExternalStorageDirectory() + MyAplication.filePath_log1);
			}
			else
			{
				isSDcard = false;
				dirFile = new File(main.getCacheDir().getAbsolutePath() + MyAplication.filePath_log1);
			}
		}

		if (!dirFile.exists())
		{
			dirFile.mkdirs();
		}

	}

	// SDcard是否正常
	public boolean hasSDCard()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static void writeLogtoFile(int logID, String strWriteBuf)
	{
		if (isDebug)
		{
			// currentTime is refreshed here only when no user is loaded; otherwise the value
			// already held in MyAplication is used.
			if (MyAplication.userInfo == null)
			{
				MyAplication.currentTime = getCurrentTime();
			}

			// Fields are not zero-padded, so month 5 and day 7 give a name ending in -5-7.txt, one
			// file per log type per day.
			String filePath = logName[logID] + "_" + MyAplication.currentTime[0] + "-" + MyAplication.currentTime[1]+ "-" + MyAplication.currentTime[2] + ".txt";

			File myFile = new File(dirFile, filePath);
			String strWriteBuf_time_temp = "\n\n" + MyAplication.currentTime[3] + ":" + MyAplication.currentTime[4] + ":" + MyAplication.currentTime[5]
					+ "(系统时间)-------------\n";

			strWriteBuf = strWriteBuf_time_temp + strWriteBuf;

			FileWriter filerWriter = null;
			try
			{
				// Append mode: each call adds an entry after the earlier ones in the same day's
				// file.
				filerWriter = new FileWriter(myFile, true);
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);

				bufWriter.write(strWriteBuf);
				bufWriter.newLine();
				bufWriter.close();
				filerWriter.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
				try
				{
					if (filerWriter != null)
						filerWriter.close();	// a failed write keeps no open file
				}
				catch (IOException e1)
				{
				}
			}
		}
	}

	public static int[] getCurrentTime()
	{
		int[] date = new int[6];
		Calendar ca = Calendar.getInstance();
		ca.get(Calendar.HOUR_OF_DAY);
		date[0] = ca.get(Calendar.YEAR);
		date[1] = ca.get(Calendar.MONTH) + 1;
		date[2] = ca.get(Calendar.DATE);

		// HOUR runs 0 to 11; adding 12 for PM gives a 24-hour value, so 3 PM becomes 3 + 12 = 15.
		date[3] = ca.get(Calendar.HOUR);
		date[4] = ca.get(Calendar.MINUTE);
		date[5] = ca.get(Calendar.SECOND);

		int ap = ca.get(Calendar.AM_PM); // 0指AM, 1是PM
		if (ap == 1 && date[3] < 12)
		{
			date[3] = date[3] + 12;
		}

		return date;
	}
}
