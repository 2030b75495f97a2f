/*
 * Routes clicks on the main screen's side-menu rows to the device settings screens or to a rebind
 * confirmation. Each screen opens with a right-to-left enter animation and no exit animation. The
 * sleep and silent screens first get the main activity's handler through a static setter so they
 * can post back to it. Confirming the rebind dialog sends u212_Select_Dev to that same handler.
 */
package com.sz.vidonn2.activity.main.function;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn.activity.device.AlarmClickSettingActivity;
import com.sz.vidonn.activity.device.OtherSettinsActivity;
import com.sz.vidonn.activity.device.SilentSettingActivity;
import com.sz.vidonn.activity.device.SleepSettingActivity;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;

public class MainOnClickListener implements View.OnClickListener {

    private MainActivity main;

    public MainOnClickListener(MainActivity main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // A garbage collection is requested before every click is handled, whichever row was hit.
        System.gc();
        switch (v.getId()) {
        case R.id.left_menu_AlarmClockSet_RelativeLayout:// 闹钟设置
            // Alarm settings open only when Bluetooth 4 support is flagged; otherwise a short
            // toast reports that the device lacks it and nothing opens.
            if (!MyAplication.IsSupportBluetooth4) {
                Toast.makeText(
                        main,
                        main.getResources().getString(
                                R.string.Comm_Tip_Cue_Dev_Not_Support_Bluetooth4),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent_MyBracelet = new Intent(main,
                        AlarmClickSettingActivity.class);
                main.startActivity(intent_MyBracelet);
                main.overridePendingTransition(R.anim.enteranim_r_l,
                        R.anim.exitanim_none);
            }

            break;

        case R.id.left_menu_Sleep_RelativeLayout:// 睡眠设置
            // The handler is handed over before startActivity, so it is already in place when the
            // sleep screen is launched.
            SleepSettingActivity.setHandler(main.mHandler);
            Intent intent_MyBracelet = new Intent(main,
                    SleepSettingActivity.class);
            main.startActivity(intent_MyBracelet);
            main.overridePendingTransition(R.anim.enteranim_r_l,
                    R.anim.exitanim_none);
            break;

        case R.id.left_menu_Silent_RelativeLayout:// 免打扰设置
            // Silent settings react only when DevType is non-zero; with 0 the click is ignored
            // silently, with no toast.
            if (MyAplication.DevType != 0) {
                SilentSettingActivity.setHandler(main.mHandler);
                Intent intent_MyBracelet1 = new Intent(main,
                        SilentSettingActivity.class);
                main.startActivity(intent_MyBracelet1);
                main.overridePendingTransition(R.anim.enteranim_r_l,
                        R.anim.exitanim_none);
            }

            break;

        case R.id.left_menu_Other_Settings_RelativeLayout:// 其它设置
            // Same DevType gate as the silent row: a DevType of 0 leaves this click without
            // effect.
            if (MyAplication.DevType != 0) {
                Intent intent_MyBracelet2 = new Intent(main,
                        OtherSettinsActivity.class);
                main.startActivity(intent_MyBracelet2);
                main.overridePendingTransition(R.anim.enteranim_r_l,
                        R.anim.exitanim_none);
            }
            break;

        case R.id.left_menu_Dev_Select_Bracelet_RelativeLayout:// 换绑手环
            // Rebinding asks first; the dialog is final so the confirm callback can reach it and
            // dismiss it.
            final SweetAlertDialog enSureSelectDialog = new SweetAlertDialog(
                    main, SweetAlertDialog.NORMAL_TYPE);
            enSureSelectDialog.setTitleText(main.getResources().getString(
                    R.string.MyBracelet_Tip_EnsureSelectBracelet));
            enSureSelectDialog.setCancelText(main.getResources().getString(
                    R.string.Comm_Btn_Cancel));
            enSureSelectDialog
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            enSureSelectDialog.dismiss();
                            // Confirming only posts u212_Select_Dev to the main handler; pressing
                            // cancel closes the dialog without sending any message.
                            main.mHandler.obtainMessage(MainHandler.u212_Select_Dev).sendToTarget();

                        }
                    });
            enSureSelectDialog.show();
            break;

        // Clicks from any other view id fall through here and do nothing.
        default:
            break;
        }
    }

}
